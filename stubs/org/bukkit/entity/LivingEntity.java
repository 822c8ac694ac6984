// Stand-in (stubs/) for the Bukkit API type of the same name: health, equipment, custom name and
// potion effects. At no health a mob dies and goes.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private double health = 20;
    private double maxHealth = 20;
    private String customName;
    private boolean customNameVisible;
    private final EntityEquipment equipment = new EntityEquipment();
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<PotionEffectType, PotionEffect>();

    public double getHealth() {
        return health;
    }

    /** As on Bukkit, health beyond the maximum is refused. */
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth);
        }
        this.health = health;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
        health = Math.min(health, maxHealth);
    }

    public void damage(double amount) {
        health = Math.max(0, health - amount);
        System.out.println("[world] " + this + " takes " + amount + " damage, health " + health);
        if (health == 0) {
            die();
        }
    }

    /** A mob that dies goes from the world; a player respawns. */
    protected void die() {
        remove();
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && health > 0;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
        System.out.println("[world] " + this + " is named \"" + String.valueOf(name).replaceAll("\u00a7.", "") + "\"");
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        // The stand-in despawns nothing by distance.
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        effects.put(effect.getType(), effect);
        System.out.println("[world] " + this + " gets " + effect);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public void setFireTicks(int ticks) {
        // The stand-in burns nothing.
    }

    /** Spawns the projectile at the eye, shot by this entity. */
    public <T extends Projectile> T launchProjectile(Class<? extends T> c) {
        T p = getWorld().spawn(getEyeLocation(), c);
        p.setShooter(this);
        return p;
    }
}
