package dungeons.events;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Base of the cancellable events of one dungeon. The subclasses share this handler list.
 */
public abstract class LokiDungeonsEvent extends Event implements Cancellable {

	private static final HandlerList handlerList = new HandlerList();
	private boolean cancelled = false;

	public static HandlerList getHandlerList() {

		return handlerList;
	}

	public HandlerList getHandlers() {

		return handlerList;
	}

	public boolean isCancelled() {

		return this.cancelled;
	}

	public void setCancelled(boolean cancel) {

		this.cancelled = cancel;
	}

	public abstract String getDungeonName();
}
