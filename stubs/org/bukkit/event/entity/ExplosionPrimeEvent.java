// Stand-in (stubs/) for the Bukkit API class of the same name.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * Radius and fire are fixed here, while Bukkit's event also has setRadius and setFire.
 */
public class ExplosionPrimeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    private final float radius;
    private final boolean fire;

    public ExplosionPrimeEvent(Entity what, float radius, boolean fire) {
        super(what);
        this.radius = radius;
        this.fire = fire;
    }

    public float getRadius() {
        return radius;
    }

    public boolean getFire() {
        return fire;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
