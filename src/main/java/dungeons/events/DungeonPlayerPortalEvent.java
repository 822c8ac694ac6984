package dungeons.events;

import org.bukkit.entity.Player;

/**
 * Fired when a player enters a dungeon's entry zone or exit zone. Cancelling keeps the player
 * where it is.
 */
public class DungeonPlayerPortalEvent extends LokiDungeonsEvent {

	private final Player player;
	private final String dungeonName;
	private final boolean exit;
	private final boolean loaded;

	/**
	 * exit tells whether the portal leads out of the dungeon, loaded whether the dungeon was
	 * loaded when the player entered the portal.
	 */
	public DungeonPlayerPortalEvent(Player player, String dungeonName, boolean exit, boolean loaded) {

		this.player = player;
		this.dungeonName = dungeonName;
		this.exit = exit;
		this.loaded = loaded;
	}

	@Override
	public String getDungeonName() {

		return this.dungeonName;
	}

	public Player getPlayer() {

		return this.player;
	}

	public boolean isExit() {

		return this.exit;
	}

	public boolean isLoaded() {

		return this.loaded;
	}
}
