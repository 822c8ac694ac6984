// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.inventory.meta;

public class ItemMeta {
}
