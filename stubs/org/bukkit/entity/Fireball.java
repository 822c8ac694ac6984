// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public class Fireball extends Projectile {
    public void setDirection(Vector direction) {
        // The stand-in moves no projectile.
    }

    public void setYield(float yield) {
        // The stand-in does not fly the fireball, so it never explodes by itself.
    }

    public void setIsIncendiary(boolean incendiary) {
        // The stand-in makes no fire.
    }
}
