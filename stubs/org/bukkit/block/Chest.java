// Stand-in (stubs/) for the Bukkit API type of the same name: the state of a chest block.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {
    public Chest(Block block) {
        super(block);
    }

    public Inventory getBlockInventory() {
        return block.inventory();
    }
}
