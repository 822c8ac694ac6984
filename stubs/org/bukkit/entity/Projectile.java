// Stand-in (stubs/) for the Bukkit API type of the same name. The stand-in does not move it.
package org.bukkit.entity;

public class Projectile extends Entity {
    private LivingEntity shooter;
    private boolean bounce;

    public LivingEntity getShooter() {
        return shooter;
    }

    public void setShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }

    public void setBounce(boolean bounce) {
        this.bounce = bounce;
    }
}
