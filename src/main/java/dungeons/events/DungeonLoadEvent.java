package dungeons.events;

/**
 * Fired before a dungeon loads. Cancelling keeps it unloaded.
 */
public class DungeonLoadEvent extends LokiDungeonsEvent {

	private final String dungeonName;

	public DungeonLoadEvent(String dungeonName) {

		this.dungeonName = dungeonName;
	}

	@Override
	public String getDungeonName() {

		return this.dungeonName;
	}
}
