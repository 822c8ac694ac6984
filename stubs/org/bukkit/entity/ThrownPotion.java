// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class ThrownPotion extends Projectile {
    private ItemStack item;

    public void setItem(ItemStack item) {
        this.item = item;
    }
}
