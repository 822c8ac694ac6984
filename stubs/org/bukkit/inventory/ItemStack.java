// Stand-in (stubs/) for the Bukkit API class of the same name: an item by type id, amount and
// damage. It saves to YAML as a map of id, amount and damage.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

/**
 * Unlike Bukkit, type, amount and damage have no setters, and equals, hashCode and serialize
 * ignore meta.
 */
public class ItemStack {
    private final int type;
    private final int amount;
    private final short damage;
    private ItemMeta meta;

    public ItemStack(int type) {
        this(type, 1, (short) 0);
    }

    public ItemStack(Material type) {
        this(type.getId());
    }

    public ItemStack(int type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
    }

    /**
     * The data byte is ignored, where Bukkit keeps it as material data.
     */
    public ItemStack(int type, int amount, short damage, Byte data) {
        this(type, amount, damage);
    }

    public int getTypeId() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** Potions (373) and fireworks (401) have meta of their own kind. */
    public ItemMeta getItemMeta() {
        // Bukkit returns a copy of set meta, but this returns the object itself.
        if (meta != null) {
            return meta;
        }
        return type == 373 ? new PotionMeta() : type == 401 ? new FireworkMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("==", "ItemStack");
        map.put("id", type);
        map.put("amount", amount);
        map.put("damage", (int) damage);
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        return new ItemStack(((Number) map.get("id")).intValue(), ((Number) map.get("amount")).intValue(),
                ((Number) map.get("damage")).shortValue());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemStack)) {
            return false;
        }
        ItemStack i = (ItemStack) o;
        return i.type == type && i.amount == amount && i.damage == damage;
    }

    @Override
    public int hashCode() {
        return (type * 31 + amount) * 31 + damage;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + (damage != 0 ? ":" + damage : "") + " x " + amount + "}";
    }
}
