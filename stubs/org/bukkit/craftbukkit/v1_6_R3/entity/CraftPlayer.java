// Stand-in (stubs/) for the server's player class, which VisualEffects reaches by reflection: its
// handle holds the connection to the player's client. It prints and keeps what the player is told,
// keeps the window the player has open, and respawns the player after death.
package org.bukkit.craftbukkit.v1_6_R3.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_6_R3.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;

public class CraftPlayer extends Player {
    private final EntityPlayer handle;
    public final List<String> messages = new ArrayList<String>();
    private Inventory window;

    public CraftPlayer(String name, boolean op) {
        super(name, op);
        handle = new EntityPlayer(name);
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + getName() + "] " + message.replaceAll("\u00a7.", ""));
    }

    public void openInventory(Inventory inventory) {
        window = inventory;
        System.out.println("[" + getName() + "] opens the window \"" + inventory.getName() + "\"");
    }

    /** The window the player has open, or null. */
    public Inventory getWindow() {
        return window;
    }

    public void closeInventory() {
        if (window != null) {
            Inventory closed = window;
            window = null;
            System.out.println("[" + getName() + "] closes the window \"" + closed.getName() + "\"");
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    /** Dies, then respawns at the spawn of the world it died in, or where the respawn event says. */
    @Override
    protected void die() {
        System.out.println("[world] " + this + " died");
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(this, getWorld().getSpawnLocation());
        Bukkit.getPluginManager().callEvent(respawn);
        setHealth(getMaxHealth());
        teleport(respawn.getRespawnLocation());
    }
}
