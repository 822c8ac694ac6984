// Stand-in (stubs/) for the Bukkit API interface of the same name.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
