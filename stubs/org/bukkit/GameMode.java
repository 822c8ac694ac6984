// Stand-in (stubs/) for the Bukkit API enum of the same name.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE }
