// Stand-in (stubs/) for the Bukkit API type of the same name: what a mob wears and holds.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;
    private ItemStack hand;

    public ItemStack getHelmet() {
        return helmet;
    }

    public void setHelmet(ItemStack item) {
        helmet = item;
    }

    public ItemStack getChestplate() {
        return chestplate;
    }

    public void setChestplate(ItemStack item) {
        chestplate = item;
    }

    public ItemStack getLeggings() {
        return leggings;
    }

    public void setLeggings(ItemStack item) {
        leggings = item;
    }

    public ItemStack getBoots() {
        return boots;
    }

    public void setBoots(ItemStack item) {
        boots = item;
    }

    public ItemStack getItemInHand() {
        return hand;
    }

    public void setItemInHand(ItemStack item) {
        hand = item;
    }

    /** The stand-in drops nothing, so the chances are not kept. */
    public void setHelmetDropChance(float chance) {
    }

    public void setChestplateDropChance(float chance) {
    }

    public void setLeggingsDropChance(float chance) {
    }

    public void setBootsDropChance(float chance) {
    }

    public void setItemInHandDropChance(float chance) {
    }
}
