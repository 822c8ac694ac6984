// Stand-in (stubs/) for the Bukkit API class of the same name; the hanging is an item frame or a
// painting.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class HangingBreakEvent extends Event implements Cancellable {
    public enum RemoveCause { ENTITY, EXPLOSION, OBSTRUCTION, PHYSICS, DEFAULT }

    private boolean cancelled;
    private final Entity hanging;
    private final RemoveCause cause;

    public HangingBreakEvent(Entity hanging, RemoveCause cause) {
        this.hanging = hanging;
        this.cause = cause;
    }

    public Entity getEntity() {
        return hanging;
    }

    public RemoveCause getCause() {
        return cause;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
