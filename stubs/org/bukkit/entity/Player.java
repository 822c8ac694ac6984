// Stand-in (stubs/) for the Bukkit API type of the same name: a named player with op or a set of
// permissions, a game mode and the item in hand. CraftPlayer is the server's side of it.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final boolean op;
    /** The permissions of a player that is not op. */
    public final Set<String> permissions = new HashSet<String>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private ItemStack itemInHand;

    protected Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        itemInHand = item;
    }

    public abstract void openInventory(Inventory inventory);

    @Override
    public String toString() {
        return name;
    }
}
