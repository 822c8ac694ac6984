/*
 * Bukkit event announcing that a pack of living entities spawned in a named dungeon. getEntities
 * returns the same array reference passed to the constructor.
 */
package dungeons.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PackSpawnedEvent extends Event {

	private final LivingEntity[] pack;
	private final String dungeon;
	private static final HandlerList handlerList = new HandlerList();

	public PackSpawnedEvent(String dungeonName, LivingEntity[] p) {

		this.pack = p;
		this.dungeon = dungeonName;
	}

	public static HandlerList getHandlerList() {

		return handlerList;
	}

	public HandlerList getHandlers() {

		return handlerList;
	}

	public String getDungeonName() {

		return this.dungeon;
	}

	public LivingEntity[] getEntities() {

		return this.pack;
	}
}
