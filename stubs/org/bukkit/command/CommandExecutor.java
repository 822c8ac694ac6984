// Stand-in (stubs/) for the Bukkit API interface of the same name.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
