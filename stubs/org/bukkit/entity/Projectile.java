// Stand-in (stubs/) for the Bukkit API type of the same name. The stand-in does not move it.
package org.bukkit.entity;

public class Projectile extends Entity {
    private LivingEntity shooter;

    public LivingEntity getShooter() {
        return shooter;
    }

    public void setShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }

    public void setBounce(boolean bounce) {
        // The stand-in moves no projectile, so nothing bounces.
    }
}
