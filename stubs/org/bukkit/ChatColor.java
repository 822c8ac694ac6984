// Stand-in (stubs/) for the Bukkit API enum of the same name: the colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), BOLD('l'), ITALIC('o'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
