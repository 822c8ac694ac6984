package dungeons.events;

import org.bukkit.entity.LivingEntity;

/**
 * Fired when a boss's entity is spawned. Cancelling removes the entity; the health a listener sets
 * is the health the boss gets.
 */
public class BossSpawnEvent extends LokiDungeonsEvent {

	private final LivingEntity entity;
	private final String dungeonName;
	private final String bossName;
	private int health;

	public BossSpawnEvent(LivingEntity entity, String dungeonName, int health, String boss_name) {

		this.entity = entity;
		this.dungeonName = dungeonName;
		this.health = health;
		this.bossName = boss_name;
	}

	@Override
	public String getDungeonName() {

		return this.dungeonName;
	}

	public LivingEntity getEntity() {

		return this.entity;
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
