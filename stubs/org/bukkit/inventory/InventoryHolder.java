// Stand-in (stubs/) for the Bukkit API interface of the same name.
package org.bukkit.inventory;

public interface InventoryHolder {
}
