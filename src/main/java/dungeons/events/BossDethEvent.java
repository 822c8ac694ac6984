/*
 * Event data for a boss death, holding the boss and dungeon names. Listeners can set a health
 * value, starting at 0, and a revive message.
 */
package dungeons.events;

public class BossDethEvent extends LokiDungeonsEvent {

	private int health;
	private final String bossName;
	private final String dungeonName;
	private String noDeth = null;

	public BossDethEvent(String boss_name, String dungeonName) {

		this.bossName = boss_name;
		this.dungeonName = dungeonName;
		this.health = 0;
	}

	@Override
	public String getDungeonName() {

		return this.dungeonName;
	}

	public String getReviveMessage() {

		return this.noDeth;
	}

	/**
	 * An empty message is stored as null, so getReviveMessage returns either null or a non-empty
	 * text.
	 */
	public void setReviveMessage(String msg) {

		if (msg.length() == 0) {
			this.noDeth = null;
		} else {
			this.noDeth = msg;
		}

	}

	public String getBossName() {

		return this.bossName;
	}

	public int getHealth() {

		return this.health;
	}

	public void setHealth(int health) {

		this.health = health;
	}
}
