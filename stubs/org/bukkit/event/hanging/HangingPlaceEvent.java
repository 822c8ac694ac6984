// Stand-in (stubs/) for the Bukkit API class of the same name.
package org.bukkit.event.hanging;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, this stub carries no hanging entity and no block face, only the player
 * and block.
 */
public class HangingPlaceEvent extends Event implements Cancellable {
    private boolean cancelled;
    private final Player player;
    private final Block block;

    public HangingPlaceEvent(Player player, Block block) {
        this.player = player;
        this.block = block;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
