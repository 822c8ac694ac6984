/*
 * Enforces the rules of the dungeon world named by plugin.world and drives dungeon play from
 * Bukkit events. Portal handlers match the block against each Dungeon's entry or exit and fire a
 * cancellable DungeonPlayerPortalEvent. They then teleport the player on a later tick and load the
 * dungeon if needed. Damage, potion and projectile handlers route hits on entities in
 * plugin.bosses into BossEntity.damage instead of vanilla damage. Redstone at a boss start point
 * spawns bosses, and a falling boss chest becomes a LootChest that shoots fireworks until emptied.
 * Death and respawn handlers share respawnInfo so a player who dies inside a dungeon respawns at
 * its respawn point, while the rest guard blocks and handle the selection wand and equipment
 * inventories.
 */
package dungeons;

import dungeons.events.DungeonLoadEvent;
import dungeons.events.DungeonPlayerPortalEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPortalEnterEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

/**
 * The handlers read plugin.world, plugin.dungeons and plugin.bosses on every call. The lists below
 * are mutable shared state: chests is changed both here and by LootChest.end.
 */
public class listener implements Listener {

    /**
     * Set once by the package-private constructor at the end of the class.
     */
    private final LokiDungeons plugin;
    // это для респавна: игрок -> подземелье
    private HashMap<String, String> respawnInfo = new HashMap<>();
    // игроки, которые не могут двигаться в мире подземелий
    protected List<String> freezed = new ArrayList<>();
    // сундуки с лутом боссов, которые сейчас светятся
    protected List<LootChest> chests = new ArrayList<>();
    /**
     * Used only to size the experience orbs dropped from a boss chest.
     */
    private final Random rand = new Random();

    @EventHandler
    public void onFreezedMove(PlayerMoveEvent e)
    {
        // World names are compared ignoring case here, so freezing only applies inside the dungeon
        // world; a listed player moves freely elsewhere. Names in freezed are matched
        // case-sensitively.
        if (e.getPlayer().getLocation().getWorld().getName().equalsIgnoreCase(plugin.world))
        {
            if (freezed.contains(e.getPlayer().getName()))
            {
                // Sending the player back to the origin of the move keeps them in place without
                // cancelling the event.
                e.setTo(e.getFrom());
            }
        }
    }

    // вход в портал подземелья
    @EventHandler
    public void onPortalEnter(EntityPortalEnterEvent e)
    {
        if (e.getEntityType() != EntityType.PLAYER) return;

        final Player p = (Player) e.getEntity();

        // Players without this permission pass through the portal with no action from this plugin.
        if (!p.hasPermission("lokidungeons.interact")) return;

        // Outside the dungeon world a portal can only be an entry, matched together with its world
        // name. Inside it can only be an exit, matched by block coordinates alone.
        if (!e.getLocation().getWorld().getName().equals(plugin.world)) // teleport into world
        {
            for(Dungeon d : plugin.dungeons)
            {
                if (d.is_entry(e.getLocation().getBlockX(), e.getLocation().getBlockY(), e.getLocation().getBlockZ(), e.getLocation().getWorld().getName()))
                {
                    // The third argument is false for entering and true for leaving; the fourth
                    // tells listeners whether the dungeon is already loaded. Any listener that
                    // cancels it stops the teleport and the load.
                    DungeonPlayerPortalEvent event = new DungeonPlayerPortalEvent(p, d.name, false, d.loaded);
                    plugin.getServer().getPluginManager().callEvent(event);

                    if (event.isCancelled()) return;

                    Dungeon.entry en = d.getEnter();

                    // Unlike the respawn point, the entry coordinates are used as given, without
                    // the +0.5 block centering.
                    final Location l = new Location(plugin.getServer().getWorld(en.world), en.x0, en.y0, en.z0);

                    // The destination chunk is loaded now, before the task is queued, so it is
                    // ready when the teleport runs.
                    if (!l.getChunk().isLoaded()) l.getChunk().load();

                    // The teleport is queued as a sync task, so it runs on a later tick and not
                    // inside the portal event itself.
                    plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                        public void run() {

                            p.teleport(l, PlayerTeleportEvent.TeleportCause.NETHER_PORTAL);
                        }
                    });

                    // Loading is requested in this same handler, so load_dungeon is called before
                    // the queued teleport runs, unless a DungeonLoadEvent listener cancels it.
                    if (!d.loaded)
                    {
                        DungeonLoadEvent dle = new DungeonLoadEvent(d.name);
                        Bukkit.getPluginManager().callEvent(dle);
                        if (!dle.isCancelled())
                        plugin.load_dungeon(d.name);
                    }

                    // Only the first dungeon whose entry matches is handled.
                    return;
                }
            }
        }
        else // teleport from world
        {
            for(Dungeon d : plugin.dungeons)
            {
                if (d.is_exit(e.getLocation().getBlockX(), e.getLocation().getBlockY(), e.getLocation().getBlockZ()))
                {
                    DungeonPlayerPortalEvent event = new DungeonPlayerPortalEvent(p, d.name, true, d.loaded);
                    plugin.getServer().getPluginManager().callEvent(event);
                    if (event.isCancelled()) return;
                    Dungeon.entry ex = d.getExit();

                    // Here the chunk is loaded inside the task instead of up front, right before
                    // the teleport.
                    final Location l = new Location(plugin.getServer().getWorld(ex.world), ex.x0, ex.y0, ex.z0);

                    plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                        public void run()
                        {
                            if (!l.getChunk().isLoaded()) l.getChunk().load();

                            p.teleport(l, PlayerTeleportEvent.TeleportCause.PLUGIN);
                        }
                    });

                    // d.allKilled() is called as soon as the exit teleport is queued, for the
                    // dungeon whose exit was used.
                    d.allKilled();

                    return;
                }
            }
        }
    }

    // взрыв от огненного шара босса
    @EventHandler
    public void OnProjectileHit(ProjectileHitEvent e)
    {
        if (e.getEntity() == null) return;
        if (!e.getEntity().getWorld().getName().equalsIgnoreCase(plugin.world)) return;

        // Only fireballs tagged with BossDamage explode here, and the first metadata value is the
        // explosion power. For example, BossDamage 3 gives createExplosion with power 3.0 at the
        // hit point.
        if (e.getEntity().getType() == EntityType.FIREBALL)
        {
            if (e.getEntity().hasMetadata("BossDamage"))
            {
                e.getEntity().getWorld().createExplosion(e.getEntity().getLocation(), e.getEntity().getMetadata("BossDamage").get(0).asInt());
            }
        }
    }

    // only custom and default spawns are allowed in the dungeon world
    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent e)
    {
        if (!e.getLocation().getWorld().getName().equals(plugin.world)) return;

        // Any other reason, such as NATURAL or SPAWNER, is cancelled. Mobs in the dungeon world
        // therefore come only from plugin code or default spawns.
        if (e.getSpawnReason() != CreatureSpawnEvent.SpawnReason.CUSTOM && e.getSpawnReason() != CreatureSpawnEvent.SpawnReason.DEFAULT)
        {
            e.setCancelled(true);
        }
    }

    // non-attack damage to a boss goes to the boss's own health
    @EventHandler
    public void onBossDamage(EntityDamageEvent e)
    {
        if (e.getEntity() == null) return;
        if (!e.getEntity().getWorld().getName().equalsIgnoreCase(plugin.world)) return;

        if (plugin.bosses.isEmpty()) return;
        if (!e.getEntity().getType().isAlive()) return;
        // EntityDamageByEntityEvent is a subclass of this event, so this handler sees attacks too.
        // Attack and projectile causes are left to the MONITOR handler below.
        if (e.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK ||
                e.getCause() == EntityDamageEvent.DamageCause.PROJECTILE) return;

        for(BossEntity b : plugin.bosses)
        {
            if (e.getEntity().equals(b.entity))
            {
                // The damage is cut to an int, so 2.5 fall damage takes 2 from the boss. No
                // attacker is passed, and cancelling keeps vanilla health unchanged.
                b.damage((int) e.getDamage(), null, e.getCause());
                e.setCancelled(true);
                return;
            }
        }
    }

    // damage from boss projectiles and attacks on bosses
    @EventHandler (priority = EventPriority.MONITOR)
    public void onBossDamage(EntityDamageByEntityEvent e)
    {
        if (e.getEntity() == null) return;
        if (!e.getEntity().getWorld().getName().equalsIgnoreCase(plugin.world)) return;

        // This override applies to any target, players included, and runs before the boss checks.
        // A snowball tagged BossDamage 6 deals exactly 6, whatever its base damage.
        if (e.getDamager().getType() == EntityType.EGG ||
                e.getDamager().getType() == EntityType.SNOWBALL ||
                e.getDamager().getType() == EntityType.FIREBALL ||
                e.getDamager().getType() == EntityType.SMALL_FIREBALL ||
                e.getDamager().getType() == EntityType.ARROW
            )
        {
            if (e.getDamager().hasMetadata("BossDamage"))
            {
                e.setDamage(e.getDamager().getMetadata("BossDamage").get(0).asInt());
            }
        }

        if (plugin.bosses.isEmpty()) return;
        if (!e.getEntity().getType().isAlive()) return;
        // Hits already cancelled by an earlier listener do not reach the boss.
        if (e.isCancelled()) return;
        // Only living entities with a visible custom name are treated as boss candidates. The
        // isAlive check above is what allows the cast to LivingEntity.
        if (!((LivingEntity) e.getEntity()).isCustomNameVisible()) return;

        for(BossEntity b : plugin.bosses)
        {
            if (e.getEntity().equals(b.entity))
            {
                // The vanilla hit is cancelled, and the damage is also set to 0 below, so only
                // BossEntity.damage changes the boss's health.
                e.setCancelled(true);

                if (e.getDamager() != null)
                {
                    // Picks the credited attacker: a living damager itself, or a projectile's
                    // shooter (the projectile is then removed). Any other damager gets null.
                    if (e.getDamager().getType().isAlive())
                        b.damage((int) e.getDamage(), (LivingEntity) e.getDamager(), e.getCause());
                    else
                    {
                        if (LokiDungeons.isProjectile(e.getDamager().getType()))
                        {
                            b.damage((int) e.getDamage(), ((Projectile)e.getDamager()).getShooter(), e.getCause());
                            e.getDamager().remove();
                        }
                        else b.damage((int) e.getDamage(), null, e.getCause());
                    }
                }
                else
                    b.damage((int) e.getDamage(), null, e.getCause());

                e.setDamage(0);

                return;
            }
        }
    }

    // a falling boss chest lands as a loot chest and drops experience
    @EventHandler
    public void onEntityChangeBlock(EntityChangeBlockEvent e)
    {
        if (e.getEntityType() == EntityType.FALLING_BLOCK)
        {
            if (!e.getBlock().getWorld().getName().equalsIgnoreCase(plugin.world)) return;

            // Only a falling block that turns into type id 54 is handled; the code then reads that
            // block as a Chest.
            if (e.getTo().getId() == 54)
            {
                // The vanilla change is cancelled and the block is set by hand. Without boss
                // metadata the result is a plain, empty chest.
                e.setCancelled(true);

                e.getBlock().setTypeId(54);

                if (!e.getEntity().hasMetadata("boss") || !e.getEntity().hasMetadata("dungeon")) return;

                String boss = e.getEntity().getMetadata("boss").get(0).asString();
                String dungeon = e.getEntity().getMetadata("dungeon").get(0).asString();

                Dungeon d = plugin.getDungeon(dungeon);

                // The boss is matched by name, ignoring case, among the bosses of the dungeon
                // named in the metadata.
                for(Boss b : d.bosses)
                {
                    if (b.boss_name.equalsIgnoreCase(boss))
                    {
                        ((Chest) e.getBlock().getState()).getBlockInventory().addItem(b.boss_loot.toArray(new ItemStack[0]));

                        // The chest is added to chests before start(), so LootChest.end can later
                        // remove it from the list.
                        LootChest lc = new LootChest(e.getBlock(), plugin);

                        chests.add(lc);
                        lc.start();

                        // The first orb is worth 1 and each later orb is worth a random 1 to 30.
                        // The counter i grows by the value rolled for the next orb, and it is
                        // checked before that orb spawns. Trace with drop_exp 10 and rolls 7 then
                        // 20: orb 1 is worth 1 and i becomes 7; 7 is less than 10, so orb 2 is
                        // worth 7 and i becomes 27; the loop stops with 8 experience dropped.
                        if (b.drop_exp > 0)
                        {
                            int j = 1;

                            for(int i = 0; i < b.drop_exp; i+=j)
                            {
                                ExperienceOrb orb = e.getBlock().getWorld().spawn(e.getBlock().getLocation().add(0.5, 1.1, 0.5), ExperienceOrb.class);

                                orb.setExperience(j);

                                j = rand.nextInt(30) + 1;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    // bosses are immune to splash potions
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBossPotion(PotionSplashEvent e)
    {
        // At MONITOR priority, already cancelled splashes are skipped.
        if (!e.getEntity().getWorld().getName().equalsIgnoreCase(plugin.world)) return;
        if (e.isCancelled()) return;
        if (plugin.bosses.isEmpty()) return;

        for(BossEntity b : plugin.bosses)
        {
            if (e.getAffectedEntities().contains(b.entity))
            {
                // Intensity 0 means the potion applies nothing to that boss, while other entities
                // in the splash still get their normal intensity.
                e.setIntensity(b.entity, 0);
            }
        }
    }

    // респавн внутри
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeth(PlayerDeathEvent e)
    {
        if (!e.getEntity().getWorld().getName().equals(plugin.world)) return;

        for(Dungeon d : plugin.dungeons)
        {
            // Only the first dungeon containing the death point is recorded, under the lowercased
            // player name, so onPlayerRespawn can find it case-insensitively.
            if (d.in_this(e.getEntity().getLocation().getBlockX(), e.getEntity().getLocation().getBlockY(), e.getEntity().getLocation().getBlockZ()))
            {
                respawnInfo.put(e.getEntity().getName().toLowerCase(), d.name);


                // refill the dungeon's bosses
                for(Boss b : d.bosses)
                {
                    // Each boss of the dungeon is refilled through spawnRefill when a player dies
                    // in it.
                    b.spawnRefill();
                }

                return;
            }
        }
    }


    /**
     * Running at MONITOR, this sets the respawn location after lower-priority listeners have had
     * their turn.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent e)
    {
        // This only applies when the respawn location already given is in the dungeon world.
        // Otherwise the respawnInfo entry is kept for a later respawn.
        if (!e.getRespawnLocation().getWorld().getName().equals(plugin.world)) return;

        if (respawnInfo.containsKey(e.getPlayer().getName().toLowerCase()))
        {
            // The entry is removed on use, so each death redirects only one respawn.
            String name = respawnInfo.remove(e.getPlayer().getName().toLowerCase());

            for(Dungeon d : plugin.dungeons)
            {
                if (d.name.equalsIgnoreCase(name))
                {
                    Dungeon.entry ex = d.getRespawn();

                    // Adding 0.5 to x and z places the player at the center of the respawn block.
                    final Location l = new Location(plugin.getServer().getWorld(ex.world), ex.x0 + 0.5, ex.y0, ex.z0 + 0.5);

                    e.setRespawnLocation(l);

                    return;
                }
            }
        }
    }

    // boss armor, boss loot and pack equipment are set from the closed inventory
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBossInvSet(InventoryCloseEvent e)
    {
        // Only inventories without a holder, closed by players with the create permission, are
        // read as editors. The title picks the mode: "<dungeon> a <boss>" for armor, "<dungeon> l
        // <boss>" for loot, and "<dungeon> p <id>" for pack equipment.
        if (e.getInventory().getHolder() != null) return;
        if (!e.getPlayer().hasPermission("lokidungeons.create")) return;

        // The title must match as a whole. The dungeon token allows Cyrillic and Latin letters,
        // digits, underscore and hyphen, and the boss token also allows ampersand.
        if (e.getInventory().getName().matches("[\u0410-\u042f\u0430-\u044fA-Za-z0-9_-]+( a )[&\u0410-\u042f\u0430-\u044fA-Za-z0-9_-]+"))
        {

            String d = e.getInventory().getName().split(" ")[0];

            // For the title "Crypt a Lich", split gives d = "Crypt" and b = "Lich".
            String b = e.getInventory().getName().split(" ")[2];

            Dungeon dungeon = plugin.getDungeon(d);

            if (dungeon == null) return;

            Boss boss = null;

            for(Boss B : dungeon.bosses)
            {
                // The first boss whose name starts with the token is chosen, so the title token
                // "Li" would select a boss named "Lich".
                if (B.boss_name.startsWith(b))
                {
                    boss = B;
                    break;
                }
            }

            if (boss != null)
            {
                // Slots 0 to 3 become the armor pieces and slot 5 the held item; slot 4 is
                // ignored. Empty slots are passed on as they are.
                boss.setHelmet(e.getInventory().getItem(0));
                boss.setChest(e.getInventory().getItem(1));
                boss.setLeggs(e.getInventory().getItem(2));
                boss.setBoots(e.getInventory().getItem(3));

                boss.setHand(e.getInventory().getItem(5));

                ((Player)e.getPlayer()).sendMessage("[LokiDungeons]: " + b + "'s armor is correctly set!");
            }
            return;
        }

        if (e.getInventory().getName().matches("[\u0410-\u042f\u0430-\u044fA-Za-z0-9_-]+( l )[&\u0410-\u042f\u0430-\u044fA-Za-z0-9_-]+"))
        {
            String d = e.getInventory().getName().split(" ")[0];

            String b = e.getInventory().getName().split(" ")[2];

            Dungeon dungeon = plugin.getDungeon(d);

            if (dungeon == null) return;

            Boss boss = null;

            for(Boss B : dungeon.bosses)
            {
                if (B.boss_name.startsWith(b))
                {
                    boss = B;
                    break;
                }
            }

            if (boss != null)
            {
                // The old loot is replaced by the non-null stacks in slot order, so closing an
                // empty editor leaves the boss with no loot.
                boss.boss_loot.clear();

                for(ItemStack is : e.getInventory().getContents())
                {
                    if (is != null)
                        boss.boss_loot.add(is);
                }

                ((Player)e.getPlayer()).sendMessage("[LokiDungeons]: " + b + "'s loot is correctly set!");
            }

            return;
        }

        // The id may be negative because it is compared with Pack.hashCode(). A pack is found only
        // if its current hashCode equals the number in the title.
        if (e.getInventory().getName().matches("[\u0410-\u042f\u0430-\u044fA-Za-z0-9_-]+( p )(-)?[\\d]+"))
        {
            String d = e.getInventory().getName().split(" ")[0];

            int id = Integer.parseInt(e.getInventory().getName().split(" ")[2]);

            Dungeon dungeon = plugin.getDungeon(d);

            if (dungeon == null) return;

            Pack p = null;

            for(Pack P : dungeon.packes)
            {
                if (P.hashCode() == id)
                {
                    p = P;
                    break;
                }
            }

            if (p != null)
            {
                p.setHelmet(e.getInventory().getItem(0));
                p.setChest(e.getInventory().getItem(1));
                p.setLeggs(e.getInventory().getItem(2));
                p.setBoots(e.getInventory().getItem(3));

                p.setHand(e.getInventory().getItem(5));

                ((Player)e.getPlayer()).sendMessage("[LokiDungeons]: " + String.valueOf(id) + " pack equipment is correctly set!");
            }

            return;
        }
    }

    // a redstone signal at a boss start point summons the boss
    @EventHandler
    public void SummonBoss(BlockRedstoneEvent e)
    {
        if (!e.getBlock().getWorld().getName().equals(plugin.world)) return;
        // Only a rising or held signal (new current above 0) is handled, and only inside a loaded
        // dungeon.
        if (e.getNewCurrent() > 0)
        {
            for(Dungeon d : plugin.dungeons)
            {
                if (d.in_this(e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ()))
                {
                    if (!d.loaded) return;

                    for(Boss b : d.bosses)
                    {
                        if (b.isStart(e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ()))
                        {
                            // When spawnInformation() returns true, the signal is forced to 0 and
                            // no boss is spawned.
                            if (b.spawnInformation())
                            {
                                e.setNewCurrent(0);
                                return;
                            }


                            // If this boss already has a live, valid entity, nothing happens. If
                            // its entity is dead, missing or invalid, spawnError() is called and a
                            // new boss is spawned below.
                            for(BossEntity be : plugin.bosses)
                            {
                                if (be.boss.equals(b))
                                {
                                    if (be.entity == null || be.entity.isDead() || !be.entity.isValid())
                                    {
                                        be.spawnError();
                                        break;
                                    }

                                    return;
                                }
                            }

                            Boss.initBoss(b, e.getBlock().getWorld(), plugin);

                            return;
                        }
                    }
                    // A block inside a dungeon that is no boss start ends the search.
                    return;
                }
            }
        }
    }

    // exploder protect
    @EventHandler
    public void onExplode(EntityExplodeEvent e)
    {
        if (!e.getLocation().getWorld().getName().equals(plugin.world)) return;

        // The block list is emptied as well as cancelling the event, so no terrain in the dungeon
        // world is lost to any entity explosion.
        e.blockList().clear();
        e.setCancelled(true);
    }

    // the primed explosion is replaced by one that does not break blocks
    @EventHandler
    public void onBossExplode(ExplosionPrimeEvent e)
    {
        if (!e.getEntity().getLocation().getWorld().getName().equals(plugin.world)) return;

        // Every primed explosion in the dungeon world is cancelled. Only creepers, fireballs and
        // wither skulls get a replacement with the same radius and fire setting and block breaking
        // turned off; anything else does not explode at all.
        e.setCancelled(true);
        if (e.getEntityType() == EntityType.CREEPER || e.getEntityType() == EntityType.FIREBALL || e.getEntityType() == EntityType.WITHER_SKULL)
        {
            e.getEntity().getWorld().createExplosion(e.getEntity().getLocation().getX(),
                    e.getEntity().getLocation().getY(),
                    e.getEntity().getLocation().getZ(),
                    e.getRadius(),
                    e.getFire(),
                    false);
        }
    }

    // только те, кому можно, могут ломать блоки
    @EventHandler
    public void onTryToRemoveBlock(BlockBreakEvent e)
    {
        if (!e.getBlock().getWorld().getName().equals(plugin.world)) return;
        if (e.getPlayer().hasPermission("lokidungeons.break")) return;

        e.setCancelled(true);
    }

    // hangings break only when removed by an entity
    @EventHandler
    public void onTryToRemoveHanging(HangingBreakEvent e)
    {
        if (!e.getEntity().getWorld().getName().equals(plugin.world)) return;

        // Causes other than ENTITY are cancelled. Breaks by an entity arrive as
        // HangingBreakByEntityEvent and are judged by the handler below.
        if (e.getCause() != HangingBreakEvent.RemoveCause.ENTITY)
        {
            e.setCancelled(true);
        }
    }

    // only players with permission may break hangings
    @EventHandler
    public void onTryToRemoveHanging(HangingBreakByEntityEvent e)
    {
        if (!e.getEntity().getWorld().getName().equals(plugin.world)) return;

        // Non-player removers are always refused, and players need the break permission.
        if (e.getRemover().getType() != EntityType.PLAYER)
        {
            e.setCancelled(true);
        }
        else
        {
            if (!((Player)e.getRemover()).hasPermission("lokidungeons.break"))
            {
                e.setCancelled(true);
            }
        }
    }

    // no building in the dungeon world without permission
    @EventHandler
    public void onBuildInDungeon(BlockPlaceEvent e)
    {
        if (e.getBlock().getWorld().getName().equals(plugin.world) &&
            !e.getPlayer().hasPermission("lokidungeons.place"))
        {
            e.setCancelled(true);
        }
    }

    // no hanging placement in the dungeon world without permission
    @EventHandler
    public void onBuildInDungeon(HangingPlaceEvent e)
    {
        if (e.getBlock().getWorld().getName().equals(plugin.world) &&
                !e.getPlayer().hasPermission("lokidungeons.place"))
        {
            e.setCancelled(true);
        }
    }

    // interaction protection and wand selection
    @EventHandler
    public void onClickWand(PlayerInteractEvent e)
    {
        // building stop for all
        if (e.getAction() != Action.LEFT_CLICK_AIR &&
                e.getAction() != Action.RIGHT_CLICK_AIR &&
                e.getClickedBlock().getWorld().getName().equalsIgnoreCase(plugin.world) &&
                 !e.getPlayer().hasPermission("lokidungeons.place") &&
                 (e.getClickedBlock().getTypeId() == 23 || e.getClickedBlock().getTypeId() == 158))
        {
            // A block click in the dungeon world on a block of id 23 or 158 is refused to players
            // without the place permission, whatever they hold, including an empty hand.
            e.setCancelled(true);
            return;
        }

        // Past these returns, the player holds a non-zero item and clicked a block.
        if (!e.hasBlock() && !e.hasItem()) return;
        if (e.getPlayer().getItemInHand() == null) return;
        if (e.getPlayer().getItemInHand().getTypeId() == 0) return;
        if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_AIR) return;

        // building stop
        if (e.getClickedBlock().getWorld().getName().equals(plugin.world))
        {
            // For the listed held-item ids, only right-clicking a block is refused without the
            // place permission; left clicks still pass.
            if ((e.getPlayer().getItemInHand().getTypeId() == 325 || e.getPlayer().getItemInHand().getTypeId() == 326 ||
                    e.getPlayer().getItemInHand().getTypeId() == 327 || e.getPlayer().getItemInHand().getTypeId() == 328
                    || e.getPlayer().getItemInHand().getTypeId() == 333 ||
                    e.getPlayer().getItemInHand().getTypeId() == 342 || e.getPlayer().getItemInHand().getTypeId() == 343
                    || e.getPlayer().getItemInHand().getTypeId() == 407
                    || e.getPlayer().getItemInHand().getTypeId() == 408
            ))
            {
                if (!e.getPlayer().hasPermission("lokidungeons.place"))
                {
                    if (e.getAction() == Action.RIGHT_CLICK_BLOCK)
                        e.setCancelled(true);
                }
            }
        }

        if (e.getPlayer().hasPermission("lokidungeons.select"))
        {
            // Selection needs both the select permission and the item id stored in plugin.wand.
            if (e.getPlayer().getItemInHand().getTypeId() != plugin.wand) return;

            if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_AIR) return;

            if (e.getAction() == Action.LEFT_CLICK_BLOCK)
            {
                // A left click stores position 0 (true) and a right click stores position 1
                // (false) for this player's name through plugin.select.
                plugin.select(e.getClickedBlock(), true, e.getPlayer().getName());
                e.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "Position 0 x:" + e.getClickedBlock().getX() +
                "; y:" + e.getClickedBlock().getY() +
                "; z:" + e.getClickedBlock().getZ());
            }
            else
            if (e.getAction() == Action.RIGHT_CLICK_BLOCK)
            {
                plugin.select(e.getClickedBlock(), false, e.getPlayer().getName());
                e.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "Position 1 x:" + e.getClickedBlock().getX() +
                        "; y:" + e.getClickedBlock().getY() +
                        "; z:" + e.getClickedBlock().getZ());
            }

            // The click is cancelled, so the wand does not break or use the selected block.
            e.setCancelled(true);
        }
    }

    // health check
    @EventHandler
    public void onBossInteract(PlayerInteractEntityEvent e)
    {
        if (!e.getPlayer().getWorld().getName().equalsIgnoreCase(plugin.world)) return;

        // Item frames can be turned only by players with the place permission; this stops before
        // the boss lookup.
        if (e.getRightClicked().getType() == EntityType.ITEM_FRAME)
        {
            if (!e.getPlayer().hasPermission("lokidungeons.place"))
            {
                e.setCancelled(true);
            }
            return;
        }


        // classic check if it is a boss
        if (e.getRightClicked() == null) return;
        if (!e.getRightClicked().getType().isAlive()) return;
        // Like the damage handler, only living entities with a visible custom name are checked
        // against plugin.bosses.
        if (!((LivingEntity) e.getRightClicked()).isCustomNameVisible()) return;
        if (plugin.bosses.isEmpty()) return;

        for(BossEntity b : plugin.bosses)
        {
            if (e.getRightClicked().equals(b.entity))
            {
                // Right-clicking a boss reports its current health from BossEntity.health.
                e.getPlayer().sendMessage(ChatColor.AQUA + "[Information]: " +
                        ChatColor.GREEN + "" + ChatColor.ITALIC + "Boss health " + String.valueOf(b.health));
                return;
            }
        }

    }

    // nether_portal removing protect
    @EventHandler
    public void OnPortalRemove(BlockPhysicsEvent e)
    {
        // In the dungeon world, every physics update of a portal block is cancelled. Elsewhere it
        // is cancelled only when blockProtect is on and the block is part of a dungeon entry, so
        // portal blocks at entries stay in place.
        if (e.getBlock().getTypeId() == 90) // nether portal
        {
           if (e.getBlock().getWorld().getName().equalsIgnoreCase(plugin.world))
           {
               e.setCancelled(true);
           }
            else if (plugin.blockProtect)
           {
               for(Dungeon d : plugin.dungeons)
               {
                   if (d.is_entry(e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ(), e.getBlock().getWorld().getName()))
                   {
                       e.setCancelled(true);
                       return;
                   }
               }
           }
        }
    }

    // protect from melt
    @EventHandler
    public void OnBlockFade(BlockFadeEvent e)
    {
        // Uses the same rule as portal physics: always in the dungeon world, and only at dungeon
        // entries elsewhere when blockProtect is set.
        if (e.getBlock().getWorld().getName().equalsIgnoreCase(plugin.world))
        {
            e.setCancelled(true);
        }
        else if (plugin.blockProtect)
        {
            for(Dungeon d : plugin.dungeons)
            {
                if (d.is_entry(e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ(), e.getBlock().getWorld().getName()))
                {
                    e.setCancelled(true);
                    return;
                }
            }
        }
    }

    // protect from forming
    @EventHandler
    public void OnBlockForm(BlockFormEvent e)
    {

        // Uses the same world and entry rule for blocks forming.
        if (e.getBlock().getWorld().getName().equalsIgnoreCase(plugin.world))
        {
            e.setCancelled(true);
        }
        else if (plugin.blockProtect)
        {
            for(Dungeon d : plugin.dungeons)
            {
                if (d.is_entry(e.getBlock().getX(), e.getBlock().getY(), e.getBlock().getZ(), e.getBlock().getWorld().getName()))
                {
                    e.setCancelled(true);
                    return;
                }
            }
        }
    }

    // firework effect for boss looting
    public class LootChest implements Runnable
    {
        /**
         * The chest block is read each tick, so replacing or removing it ends the effect.
         */
        private final Block chest;
        /**
         * The scheduler task id, or -1 while no task is running; start and end use it as a guard.
         */
        private int handler;
        /**
         * The number of firework bursts left. At one burst every 10 ticks, 600 bursts last 6000
         * ticks.
         */
        private int i;
        private final LokiDungeons plugin;
        /**
         * This offset puts the firework at the center of the block.
         */
        private final Vector displace;

        public LootChest(Block chest, LokiDungeons plugin)
        {
            this.chest = chest;
            this.plugin = plugin;
            handler = -1;
            i = 600 /*maxEffects*/;
            displace = new Vector(0.5, 0.5, 0.5);
        }

        public void start()
        {
            // A second start() does nothing while a task is already scheduled.
            if (handler != -1) return;

            // The first burst comes after 10 ticks, then one follows every 10 ticks.
            handler = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this, 10L,10L);
        }

        /**
         * Runs only once while scheduled: it cancels the task, drops this chest from the outer
         * chests list, and deletes any loot still in it.
         */
        public void end()
        {
            if (handler == -1) return;
            plugin.getServer().getScheduler().cancelTask(handler);
            handler = -1;
            listener.this.chests.remove(this);

            if (chest.getTypeId() == 54)
            {
                Chest c = (Chest)chest.getState();
                c.getBlockInventory().clear();
                c.update();
            }

            // The block is set to id 0 with physics updates turned off.
            chest.setTypeIdAndData(0, (byte)0, false);
        }

        private boolean isEmpty()
        {
            // A block that is no longer type 54 counts as empty, which ends the effect.
            if (chest.getTypeId() != 54) return true;

            Inventory inv = ((Chest)chest.getState()).getBlockInventory();

            for(ItemStack is : inv.getContents())
            {
                if (is != null) return false;
            }

            return true;
        }

        @Override
        public void run() {
            // The effect ends when the bursts run out or the chest has been emptied or removed.
            if (i <= 0 || isEmpty())
            {
                end();
                return;
            }

            i--;

            Firework fw = (Firework)chest.getWorld().spawnEntity(chest.getLocation().add(displace),
                    EntityType.FIREWORK);

            FireworkMeta fm = fw.getFireworkMeta();
            fm.clearEffects();
            // Power 0 with four yellow ball effects gives a short burst right at the chest.
            fm.setPower(0);

            for(int j = 0; j < 4; j++)
            {
                fm.addEffect(FireworkEffect.builder()
                        .with(FireworkEffect.Type.BALL)
                        .withColor(Color.YELLOW)
                        .build());
            }

            fw.setFireworkMeta(fm);

            VisualEffects.instantFirework(fw);
            // The firework entity is removed right after it is handed to
            // VisualEffects.instantFirework.
            fw.remove();
        }
    }

    /**
     * Package-private, so the listener is created with its plugin from within the dungeons
     * package.
     */
    listener(LokiDungeons plugin)
    {
        this.plugin = plugin;
    }
}
