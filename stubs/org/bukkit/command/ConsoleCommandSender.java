// Stand-in (stubs/) for the Bukkit API type of the same name: the server's console, which holds
// every permission and prints what it is told.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) {
        System.out.println("[console] " + message.replaceAll("\u00a7.", ""));
    }

    public String getName() {
        return "CONSOLE";
    }

    public boolean hasPermission(String name) {
        return true;
    }
}
