/*
 * Wraps a spawned boss entity and keeps its own health count, separate from the entity's. Hits
 * come in through damage, which picks a first target, starts the attacks, applies armor and shows
 * health in the name for 100 ticks. A repeating avoid timer calls Boss.spawnRefill, but it is
 * stopped while the boss is being hit and restarted when the name returns. kill ends the fight
 * unless a BossDethEvent is cancelled; spawnError tears the boss down so it can be spawned again.
 * nameReturn and avoidTask hold scheduler task ids, with -1 meaning none.
 */
package dungeons;

import dungeons.events.BossDethEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class BossEntity
{
	public final LivingEntity entity;
	protected LivingEntity target;
	protected final LokiDungeons plugin;
	protected int health;
	public final Boss boss;
        private int attackHandler;
        protected double lastHealth;
        protected int nameReturn,avoidTask;
	
	public BossEntity(LivingEntity livingEntity,Boss b,LokiDungeons plugin)
	{
            entity=livingEntity;
            this.entity.setRemoveWhenFarAway(true);
            this.entity.setCustomName(b.boss_name.replace('&', '§'));
            this.entity.setCustomNameVisible(true);
            EntityEquipment eq = entity.getEquipment();
            this.boss = b;
            health=b.boss_health;
            this.target = null;
            this.plugin = plugin;
            // Changes the blocks at the death position, and at the checkpoint when it is marked
            // necessary; kill swaps them for another type.
            entity.getWorld().getBlockAt(boss.death.x, boss.death.y, boss.death.z).setTypeId(7);
            if(boss.checkpoint.isNecessary) entity.getWorld().getBlockAt(boss.checkpoint.x, boss.checkpoint.y, boss.checkpoint.z).setTypeId(7);
            eq.setHelmet(b.boss_equip[0]);
            eq.setChestplate(b.boss_equip[1]);
            eq.setLeggings(b.boss_equip[2]);
            eq.setBoots(b.boss_equip[3]);
            eq.setItemInHand(b.boss_equip[4]);
            // Zero drop chances keep the boss's equipment from dropping.
            eq.setBootsDropChance(0);
            eq.setHelmetDropChance(0);
            eq.setLeggingsDropChance(0);
            eq.setChestplateDropChance(0);
            eq.setItemInHandDropChance(0);
            entity.setMaxHealth(b.boss_health);
            entity.setHealth(b.boss_health);
            // Ensures a timer period of at least 5 seconds, even for bosses built without config.
            if(boss.avoidTime<5) boss.avoidTime=5;
            this.nameReturn = -1;
            this.avoidTask = -1;
            this.startAvoidTask();
	}
	
        
	/**
	 * Returns the remaining boss health, which may be zero or below once kill has run.
	 */
	public int damage(int amount,LivingEntity damager,EntityDamageEvent.DamageCause cause)
	{
            // The first hit chooses the target: the damager, or else the first player found within
            // a 15-block box. The attacks are started at that point if they are not already
            // running.
            if(this.target==null)
            {
                if(damager==null)
                {
                    for(Entity e : entity.getNearbyEntities(15, 15, 15))
                    {
                        if(e.getType()==EntityType.PLAYER)
                        {
                            target = (LivingEntity)e;
                            break;
                        }
                    }
                }
                else this.target=damager;
                if(!boss.attack.isAttack) boss.attack.startAttack(this);
            }
            int damage;
            // Armor only applies when the cause maps to an ArmorType with an entry. For example, 8
            // damage with armor 25 gives floor(8 * 0.75) = 6.
            if(cause!=null && boss.armor.containsKey(Boss.ArmorType.fromCause(cause)))
                damage=Boss.ArmorType.damageModifier(amount,boss.armor.get(Boss.ArmorType.fromCause(cause)));
            else damage=amount;
            // Fully absorbed hits change nothing, not even the shown name or the timers.
            if(damage==0) return health;
            health = health - damage;
            // Any pending name restore is cancelled, so each hit starts a fresh 100-tick
            // countdown.
            if(nameReturn>=0) {plugin.getServer().getScheduler().cancelTask(nameReturn);nameReturn=-1;}
            if(health <= 0) kill();
            else
            {
                // While the boss is being hit it is not despawned; the avoid timer resumes only
                // after 100 ticks pass without a hit.
                this.stopAvoidTask();
                VisualEffects.entityHurt(entity);
                entity.setCustomName("§aHealth: §r"+health);
                if(nameReturn<0) nameReturn=plugin.getServer().getScheduler().runTaskLater(plugin, new Runnable()
                {
                    public void run()
                    {
                        BossEntity.this.entity.setCustomName(BossEntity.this.boss.boss_name.replace('&','§'));
                        BossEntity.this.nameReturn=-1;
                        BossEntity.this.startAvoidTask();
                    }
                }, 100L).getTaskId();
            }
            return health;
	}
        /**
         * Guarded by the -1 sentinel so only one timer runs. Its period is avoidTime * 20 ticks,
         * so an avoidTime of 5 checks every 100 ticks.
         */
        private void startAvoidTask()
        {
            if(avoidTask==-1)
            {
                this.avoidTask=new BukkitRunnable()
                        {
                            public void run()
                            {
                                boss.spawnRefill();
                            }
                        }.runTaskTimer(plugin, boss.avoidTime*20,boss.avoidTime*20).getTaskId();
            }
        }
        private void stopAvoidTask()
        {
            if(avoidTask!=-1)
            {
                this.plugin.getServer().getScheduler().cancelTask(avoidTask);
                avoidTask=-1;
            }
        }
        /**
         * Stops the attacks and the pending name restore, and clears eb and spawned so the boss
         * can be spawned again.
         */
        public void spawnError()
        {
            // Reached from Boss.spawnInformation and Boss.spawnRefill when the entity is gone or
            // no player is near; it also removes the entity from the world and the plugin's list.
            this.stopAvoidTask();
            if(nameReturn>=0) {plugin.getServer().getScheduler().cancelTask(nameReturn);nameReturn=-1;}
            this.boss.attack.stopAttack();
            plugin.bosses.remove(this);
            entity.remove();
            boss.eb=null;
            this.boss.spawned=false;
            return;
        }
	/**
	 * A cancelled BossDethEvent revives the boss with the event's health, or 1 if that is not
	 * positive, and shows the revive message to players within 25 blocks.
	 */
	public void kill()
	{
            BossDethEvent event = new BossDethEvent(this.boss.boss_name,this.boss.parent.name);
            Bukkit.getPluginManager().callEvent(event);
            if(event.isCancelled())
            {
                if(event.getHealth()>0) this.health=event.getHealth();
                else this.health=1;
                if(event.getReviveMessage()!=null)
                {
                    for(Entity e : entity.getNearbyEntities(25, 25, 25))
                    {
                        if(e instanceof Player) ((Player)e).sendMessage(event.getReviveMessage());
                    }
                }
                return;
            }
            this.boss.attack.stopAttack();
            this.stopAvoidTask();
            // Drops a falling block at the chest position, tagged with the dungeon and boss names
            // as metadata.
            FallingBlock fb =
                    entity.getWorld().spawnFallingBlock(new Location(entity.getWorld(),boss.chest.x,boss.chest.y,boss.chest.z), 54, (byte) 0);
            fb.setMetadata("dungeon", new FixedMetadataValue(plugin,boss.parent.name));
            fb.setMetadata("boss", new FixedMetadataValue(plugin,boss.boss_name));
            entity.getWorld().getBlockAt(boss.death.x, boss.death.y, boss.death.z).setTypeId(152);
            if(boss.checkpoint.isNecessary) entity.getWorld().getBlockAt(boss.checkpoint.x, boss.checkpoint.y, boss.checkpoint.z).setTypeId(152);
            // From here on, spawnInformation reports true and spawnRefill returns early.
            boss.defeated=true;
            for(Entity e : entity.getNearbyEntities(15, 15, 15))
            {
                if(e instanceof Player)
                    ((Player)e).sendMessage(ChatColor.GREEN+""+ChatColor.BOLD+boss.boss_name.replace('&','§')+ChatColor.RESET+ChatColor.GREEN+" defeated.");
            }
            plugin.getServer().getScheduler().cancelTask(attackHandler);
            boss.say(this.boss.deathText);
            attackHandler=0;
            VisualEffects.entityDeth(entity);
            // The entity is removed 20 ticks later rather than at once, so the death effect plays
            // and say above still finds the entity in its world.
            plugin.getServer().getScheduler().runTaskLater(plugin,
                new Runnable()
                    {
                        public void run()
                        {
                            entity.remove();
                        }
                    }, 20L);
            plugin.bosses.remove(this);
	}
	/**
	 * Picks the non-creative player inside the dungeon nearest the boss's eyes. With isNew set,
	 * the current target is skipped; if no one qualifies, the target is left as it was.
	 */
	public void SelectTarget(boolean isNew)
	{
            Player t=null;
            for(Player p : entity.getWorld().getPlayers())
            {
                if(p.getGameMode()==GameMode.CREATIVE) continue;
                if(!boss.parent.in_this(p.getLocation())) continue;
                if(isNew && p==target) continue;
                if(t==null || p.getLocation().distance(entity.getEyeLocation())<t.getLocation().distance(entity.getEyeLocation())) t=p;
            }
            if(t!=null) target=t;
	}
}
