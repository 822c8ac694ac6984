package dungeons.events;

import org.bukkit.entity.EntityType;

/**
 * Fired before a pack spawns. Pack.spawn reads the amount, type, name and maximum health back from
 * the event, so listeners may change them; cancelling spawns nothing.
 */
public class PackSpawnEvent extends LokiDungeonsEvent {

	private final String dungeonName;
	private int amount;
	private EntityType packType;
	private String name;
	private int maxHealth;
	private final int x;
	private final int y;
	private final int z;

	public PackSpawnEvent(String dungeonName, int amount, EntityType packType, String name, int maxHealth, int x, int y, int z) {

		this.dungeonName = dungeonName;
		this.amount = amount;
		this.packType = packType;
		this.name = name;
		this.maxHealth = maxHealth;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String getDungeonName() {

		return this.dungeonName;
	}

	public int getAmount() {

		return this.amount;
	}

	public void setAmount(int amount) {

		this.amount = amount;
	}

	public EntityType getPackType() {

		return this.packType;
	}

	public void setPackType(EntityType packType) {

		this.packType = packType;
	}

	/**
	 * "NULL" means the mobs get no custom name.
	 */
	public String getName() {

		return this.name;
	}

	public void setName(String name) {

		this.name = name;
	}

	/**
	 * 0 keeps the mob's own maximum health.
	 */
	public int getMaxHealth() {

		return this.maxHealth;
	}

	public void setMaxHealth(int maxHealth) {

		this.maxHealth = maxHealth;
	}

	public int getX() {

		return this.x;
	}

	public int getY() {

		return this.y;
	}

	public int getZ() {

		return this.z;
	}
}
