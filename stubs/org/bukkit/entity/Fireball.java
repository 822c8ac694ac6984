// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public class Fireball extends Projectile {
    private Vector direction;
    private float yield;
    private boolean incendiary;

    public void setDirection(Vector direction) {
        this.direction = direction;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}
