/*
 * Bukkit event for a boss hitting a living target, carrying the boss entity, its name, the dungeon
 * name and an adjustable damage amount. Listeners may cancel it or change the damage through
 * setDamage. The static handler list is shared by getHandlerList and getHandlers, as Bukkit's
 * event registration expects.
 */
package dungeons.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BossAttackEvent extends Event implements Cancellable {

	private static final HandlerList handlerList = new HandlerList();
	private boolean cancelled = false;

	private final LivingEntity boss;
	private final LivingEntity target;
	private final String bossName;
	private final String dungeonName;
	/**
	 * The only mutable field besides the cancel flag, exposed as damage through getDamage and
	 * setDamage.
	 */
	private int amount;

	/**
	 * The target comes before the boss in the argument order.
	 */
	public BossAttackEvent(LivingEntity target, LivingEntity boss, String dungeonName, String boss_name, int amount) {

		this.target = target;
		this.boss = boss;
		this.bossName = boss_name;
		this.dungeonName = dungeonName;
		this.amount = amount;
	}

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

	public LivingEntity getBossEntity() {

		return this.boss;
	}

	public String getBossName() {

		return this.bossName;
	}

	public String getDungeonName() {

		return this.dungeonName;
	}

	public LivingEntity getTarget() {

		return this.target;
	}

	public int getDamage() {

		return this.amount;
	}

	public void setDamage(int amount) {

		this.amount = amount;
	}
}
