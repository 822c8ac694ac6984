// Stand-in (stubs/) for the Bukkit API class of the same name: the stand-in fires no teleport
// events, so only the causes the plug-in names are here.
package org.bukkit.event.player;

public final class PlayerTeleportEvent {
    public enum TeleportCause { COMMAND, PLUGIN, NETHER_PORTAL }

    private PlayerTeleportEvent() {
    }
}
