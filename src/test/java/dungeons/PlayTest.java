/*
 * Drives the dungeon plugin through server events and scheduler ticks, then checks what players
 * and other listeners see: portal entry and loading, resets, boss summoning, fights and attacks,
 * boss death and loot chests, respawns, edit windows and protection of the dungeon world. Each
 * test gets a fresh Host built on a JUnit temporary directory, the keep dungeon returned by
 * h.keep(), keep's first boss, and a registered Spy that records every later event and may act on
 * it. Helpers raise events or advance ticks, then read back the recorded events, entities, block
 * ids, Steve's messages and the packets his client received. A Spy action set by act or cancel
 * stays in force until replaced, so later calls in the same test also see it.
 */
package dungeons;

import static org.bukkit.entity.EntityType.*;
import static org.junit.jupiter.api.Assertions.*;

import dungeons.events.*;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_6_R3.entity.CraftPlayer;
import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.hanging.*;
import org.bukkit.event.hanging.HangingBreakEvent.RemoveCause;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Playing a dungeon, as players and other plug-ins meet it in the stand-in server (jobs 15 to 25, 28). */
class PlayTest {
    /**
     * JUnit supplies a new directory for each test, and start hands it to the Host, so tests share
     * no files.
     */
    @TempDir
    File tmp;
    Host h;
    Dungeon d;
    Boss golem;
    /**
     * The tick number for the loop in attacksCountDownByTheCommonDivisorOfTheirPeriods. It is a
     * field because the Spy's lambda must read its changing value, which a captured local could
     * not supply.
     */
    int now;
    /**
     * The same Spy is registered in start, and its seen list keeps growing across every call a
     * test makes.
     */
    final Spy spy = new Spy();

    /** Another plug-in: it sees every event and may act on it. */
    static class Spy implements Listener {
        /**
         * Holds events in call order, so seen and last can filter them by class.
         */
        final List<Event> seen = new ArrayList<>();
        /**
         * Holds one action at a time. act and cancel replace it, and assigning a no-op lambda
         * switches it off.
         */
        Consumer<Event> act = e -> { };

        @EventHandler
        public void on(Event e) {
            // The event is recorded before the action runs. Because the action then changes that
            // same object, the recorded event also shows its changes.
            seen.add(e);
            act.accept(e);
        }
    }

    @BeforeEach
    void start() throws Exception {
        // The Spy is registered after keep is set up, so it records only events raised once start
        // has finished.
        h = new Host(tmp);
        d = h.keep();
        golem = d.bosses.get(0);
        h.server.getPluginManager().registerEvents(spy, h.plugin);
    }

    <T> List<T> seen(Class<T> c) {
        // Keeps the order of spy.seen, so index 0 is the earliest event of class c and subclasses
        // count too.
        List<T> r = new ArrayList<>();
        for (Event e : spy.seen) {
            if (c.isInstance(e)) {
                r.add(c.cast(e));
            }
        }
        return r;
    }

    <T> T last(Class<T> c) {
        List<T> r = seen(c);
        // With no event of that class, r.get(-1) throws IndexOutOfBoundsException, which fails the
        // test.
        return r.get(r.size() - 1);
    }

    void act(Class<?> c, Consumer<Event> a) {
        // The wrapper runs a only for events of class c or its subclasses, and it replaces any
        // earlier action.
        spy.act = e -> {
            if (c.isInstance(e)) {
                a.accept(e);
            }
        };
    }

    void cancel(Class<?> c) {
        // c must implement Cancellable, or the cast throws when a matching event arrives.
        act(c, e -> ((Cancellable) e).setCancelled(true));
    }

    /** Steve stands in the portal block there, as the console's "portal" does. */
    void portal(World w, int x, int y, int z) {
        // getLocation gives the block's corner, and adding 0.5 on x and z centres Steve in it. For
        // example, block (11, 65, 11) gives 11.5, 65, 11.5.
        Location l = w.getBlockAt(x, y, z).getLocation().add(0.5, 0, 0.5);
        // Steve is moved before the event is raised, so the plugin finds him already standing in
        // the portal block.
        h.steve.teleport(l);
        h.call(new EntityPortalEnterEvent(h.steve, l));
    }

    void enter() {
        // Block (11, 65, 11) of the main world lies in keep's entry zone. The tick lets the
        // deferred teleport into keep take place.
        portal(h.world(), 11, 65, 11);
        h.tick(1);
    }

    Location in(double x, double y, double z) {
        return new Location(h.dungeons(), x, y, z);
    }

    void at(double x, double y, double z) {
        h.steve.teleport(in(x, y, z));
    }

    /** Steve enters keep, stands on the boss's spawn point and powers the init block. */
    LivingEntity summon() {
        enter();
        at(20, 2, 20);
        redstone();
        // Null when no boss entity exists after the redstone, for example when the dungeon was not
        // loaded.
        return golem.eb == null ? null : golem.eb.entity;
    }

    BlockRedstoneEvent redstone() {
        // The redstone goes to block (15, 2, 15) of the dungeon world, with current rising from 0
        // to 15. Tests read getNewCurrent on the returned event, where 0 means the plugin refused
        // to summon.
        return h.call(new BlockRedstoneEvent(h.dungeons().getBlockAt(15, 2, 15), 0, 15));
    }

    /** Steve hits the entity as the console's "hit" does; true when the hit was cancelled. */
    boolean hit(Entity e, double damage) {
        // The event is raised first. The entity takes damage only if no listener cancelled the
        // hit, and then with the event's possibly changed damage. The plugin cancels hits on a
        // boss, so a boss entity's own health stays at 40.
        EntityDamageByEntityEvent hit = h.call(new EntityDamageByEntityEvent(h.steve, e, DamageCause.ENTITY_ATTACK, damage));
        if (!hit.isCancelled()) {
            ((LivingEntity) e).damage(hit.getDamage());
        }
        return hit.isCancelled();
    }

    List<Entity> all(EntityType t) {
        List<Entity> r = new ArrayList<>();
        // Searches only the dungeon world, not the main world.
        for (Entity e : h.dungeons().getEntities()) {
            if (e.getType() == t) {
                r.add(e);
            }
        }
        return r;
    }

    int block(int x, int y, int z) {
        // Returns the numeric block id, where 0 means an empty block.
        return h.dungeons().getBlockAt(x, y, z).getTypeId();
    }

    boolean told(String s) {
        for (String m : h.steve.messages) {
            // Matches a substring, so colour codes around the text don't prevent a match.
            if (m.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /** The packets of that class that Steve's client got, with those fields a and b (null: any). */
    int packets(String type, Object a, Object b) throws Exception {
        int n = 0;
        for (Object p : h.steve.getHandle().playerConnection.received) {
            // Because of short-circuiting, field is read only when a or b is given. With both
            // null, packets are counted by class name alone, even if they have no fields named a
            // or b.
            if (p.getClass().getSimpleName().equals(type) && (a == null || a.equals(field(p, "a"))) && (b == null || b.equals(field(p, "b")))) {
                n++;
            }
        }
        return n;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones, and
        // setAccessible lets get read private fields.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** What the server printed meanwhile: it prints explosions and lightning. */
    static String out(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The print stream flushes automatically, so each println reaches the buffer at once.
        System.setOut(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            // System.out is restored in finally, so an assertion failing inside r cannot leave
            // output captured for the rest of the run.
            System.setOut(old);
        }
        return b.toString();
    }

    boolean cancelled(Event e) {
        // h.call hands back the event it raised. Only events that implement Cancellable can be
        // passed here.
        return ((Cancellable) h.call(e)).isCancelled();
    }

    @Test
    void portalInTheEntryZoneLoadsTheDungeonAndTeleportsOnTheNextTick() {
        // job 15; a dungeon without entry zone listed first must not stop it (was a NullPointerException)
        h.plugin.dungeons.add(0, new Dungeon("open", "dungeons", 40, 1, 40, 50, 9, 50, 100));
        CraftPlayer alex = h.server.join("Alex", false);
        // Alex has no lokidungeons.interact permission, so his portal event raises no
        // DungeonPlayerPortalEvent.
        h.call(new EntityPortalEnterEvent(alex, h.world().getBlockAt(11, 65, 11).getLocation()));
        assertTrue(seen(DungeonPlayerPortalEvent.class).isEmpty(), "without lokidungeons.interact");
        portal(h.world(), 11, 65, 11);
        DungeonPlayerPortalEvent pe = last(DungeonPlayerPortalEvent.class);
        assertEquals("keep", pe.getDungeonName());
        assertSame(h.steve, pe.getPlayer());
        assertFalse(pe.isExit());
        assertFalse(pe.isLoaded());
        assertEquals(1, seen(DungeonLoadEvent.class).size());
        PackSpawnEvent ps = last(PackSpawnEvent.class);
        assertEquals(3, ps.getAmount());
        assertEquals(ZOMBIE, ps.getPackType());
        LivingEntity[] pack = last(PackSpawnedEvent.class).getEntities();
        // The zombies in the dungeon world are exactly the spawned pack, in the same order.
        assertEquals(Arrays.asList(pack), all(ZOMBIE));
        assertEquals(in(10.5, 3, 10.5), pack[0].getLocation());
        assertTrue(d.loaded);
        assertEquals(7, block(21, 2, 21));
        assertNotEquals(0, d.reloadThreadId);
        // The portal event loads keep at once, but Steve still stands in the main world until the
        // next tick.
        assertEquals(h.world(), h.steve.getWorld(), "the teleport waits for the next tick");
        h.tick(1);
        assertEquals(in(5, 2, 5), h.steve.getLocation());
        // Block (12, 66, 10) lies in the same entry zone. keep is already loaded, so the event
        // reports isLoaded, and no second load or pack follows.
        portal(h.world(), 12, 66, 10);
        h.tick(1);
        assertTrue(last(DungeonPlayerPortalEvent.class).isLoaded());
        assertEquals(1, seen(DungeonLoadEvent.class).size(), "a loaded dungeon is not loaded again");
        assertEquals(3, all(ZOMBIE).size());
        assertEquals(in(5, 2, 5), h.steve.getLocation());
    }

    @Test
    void listenersKeepThePlayerOutSkipTheLoadOrChangeThePack() {
        // While the portal event is cancelled, Steve stays in the main world and keep is not
        // loaded.
        cancel(DungeonPlayerPortalEvent.class);
        portal(h.world(), 11, 65, 11);
        h.tick(1);
        assertEquals(h.world(), h.steve.getWorld());
        assertFalse(d.loaded);
        assertTrue(seen(DungeonLoadEvent.class).isEmpty());
        // With the load event cancelled, Steve is still teleported into keep, but no pack is
        // spawned and keep stays unloaded. That is why the next enter loads it again.
        cancel(DungeonLoadEvent.class);
        enter();
        assertEquals(in(5, 2, 5), h.steve.getLocation());
        assertFalse(d.loaded);
        assertTrue(seen(PackSpawnEvent.class).isEmpty());
        assertTrue(all(ZOMBIE).isEmpty());
        // The listener raises the pack size from 3 to 5 before the spawn, and exactly that many
        // zombies appear.
        act(PackSpawnEvent.class, e -> ((PackSpawnEvent) e).setAmount(5));
        enter();
        assertTrue(d.loaded);
        assertEquals(5, all(ZOMBIE).size());
        assertEquals(5, last(PackSpawnedEvent.class).getEntities().length);
    }

    @Test
    void exitZoneIsStrictAndCompletesTheDungeonOnlyWithEveryBossDefeated() {
        LivingEntity boss = summon();
        // Block (25, 3, 26), centred at 25.5, 3, 26.5, lies on the exit zone's border, which
        // counts as outside, so only the entry portal event was seen.
        portal(h.dungeons(), 25, 3, 26);
        h.tick(1);
        assertEquals(1, seen(DungeonPlayerPortalEvent.class).size(), "the zone's border is outside it");
        assertEquals(in(25.5, 3, 26.5), h.steve.getLocation());
        // Block (26, 3, 26) lies inside the exit zone. With the boss still alive the exit does not
        // complete keep, yet Steve is still sent to (0, 64, 5) of the main world on the next tick.
        portal(h.dungeons(), 26, 3, 26);
        assertTrue(last(DungeonPlayerPortalEvent.class).isExit());
        assertFalse(d.compleated);
        h.tick(1);
        assertEquals(new Location(h.world(), 0, 64, 5), h.steve.getLocation());
        // 40 damage takes the golem's own health of 40 to 0, defeating it, so the next exit
        // completes keep.
        hit(boss, 40);
        portal(h.dungeons(), 27, 4, 27);
        assertTrue(d.compleated);
    }

    @Test
    void resetUnloadsTheDungeonAfterItsResetTime() {
        LivingEntity boss = summon();
        LivingEntity[] pack = last(PackSpawnedEvent.class).getEntities();
        // enter has already ticked once, so after 598 more ticks keep has been loaded for 599
        // ticks. The 600th tick is keep's reset time and unloads it.
        h.tick(598);
        assertTrue(d.loaded);
        h.tick(1);
        assertFalse(d.loaded);
        for (LivingEntity z : pack) {
            // On unload every pack zombie and the boss entity are removed, and the boss's state
            // goes back to not spawned.
            assertFalse(z.isValid());
        }
        assertFalse(boss.isValid());
        assertTrue(all(ZOMBIE).isEmpty());
        assertTrue(h.plugin.bosses.isEmpty());
        assertFalse(golem.spawned);
        assertNull(golem.eb);
        assertEquals(0, d.reloadThreadId);
    }

    @Test
    void redstoneOnTheInitBlockSummonsTheBossOfALoadedDungeon() {
        // Redstone on the init block does nothing while keep is not loaded.
        redstone();
        assertTrue(h.plugin.bosses.isEmpty(), "not loaded yet");
        h.cmd("ldet keep Golem init Who dares");
        golem.setHelmet(new ItemStack(310));
        // The listener sets the boss's own health to 30. The entity still has 40 max and current
        // health, as the asserts below show.
        act(BossSpawnEvent.class, e -> ((BossSpawnEvent) e).setHealth(30));
        LivingEntity boss = summon();
        BossSpawnEvent se = last(BossSpawnEvent.class);
        assertEquals("keep", se.getDungeonName());
        assertEquals("Golem", se.getBossName());
        assertSame(boss, se.getEntity());
        assertEquals(ZOMBIE, boss.getType());
        assertEquals(in(20, 2, 20), boss.getLocation());
        assertEquals("Golem", boss.getCustomName());
        assertTrue(boss.isCustomNameVisible());
        assertEquals(new ItemStack(310), boss.getEquipment().getHelmet());
        assertEquals(40, boss.getMaxHealth());
        assertEquals(40, boss.getHealth());
        assertEquals(30, golem.eb.health);
        assertTrue(told("Golem\u00a7r\u00a7c was aroused!"));
        assertTrue(told("Golem\u00a7r]: Who dares"));
        // With the boss alive, a second redstone gets new current 0, and the boss list still holds
        // only one boss.
        assertEquals(0, redstone().getNewCurrent(), "a living boss is not summoned twice");
        assertEquals(1, h.plugin.bosses.size());
        // Steve moves to (5, 2, 5), about 21.2 blocks from the boss at (20, 2, 20). No one is in
        // range, so the boss is removed on the 100th tick and not before.
        at(5, 2, 5);
        h.tick(99);
        assertTrue(boss.isValid());
        h.tick(1);
        assertFalse(boss.isValid(), "nobody within range for avoidTime seconds");
        assertTrue(h.plugin.bosses.isEmpty());
        assertFalse(golem.spawned);
        // With BossSpawnEvent cancelled, the event still carries an entity, but that entity is no
        // longer valid afterwards and the boss is not counted as spawned.
        cancel(BossSpawnEvent.class);
        redstone();
        assertFalse(last(BossSpawnEvent.class).getEntity().isValid());
        assertTrue(h.plugin.bosses.isEmpty());
        assertFalse(golem.spawned);
    }

    @Test
    void theBossWatchesTheLargestAttackDistancePlus10FromItsSummoningInEveryFight() {
        // issue 9: the range was 0 until the boss's first fight, and grew by 10 with every fight
        for (String s : new String[] {"new", "new", "distance 0 5", "distance 1 12"}) {
            // Two attacks are created with distances 5 and 12. The watched range is the largest
            // distance plus 10, which is 12 + 10 = 22 blocks.
            h.cmd("ldea keep Golem " + s);
        }
        for (int fight = 1; fight <= 2; fight++) {
            enter();
            at(5, 2, 5);
            h.steve.messages.clear();
            redstone();
            LivingEntity boss = golem.eb.entity;
            // From (5, 2, 5) the boss at (20, 2, 20) is sqrt(15² + 15²) ≈ 21.2 blocks away, inside
            // 22, so Steve is told it was aroused and the boss stays through 100 ticks.
            assertTrue(told("was aroused!"), "21.2 blocks away");
            h.tick(100);
            assertTrue(boss.isValid());
            // From (4, 4) the boss is sqrt(16² + 16²) ≈ 22.6 blocks away, outside 22, so the boss
            // is removed after 100 ticks.
            at(4, 2, 4);
            h.tick(100);
            assertFalse(boss.isValid(), "22.6 blocks away");
            // A new boss is summoned and hit to start a fight, and the reload resets keep, so the
            // second round repeats the checks from a fresh boss.
            hit(summon(), 1);
            h.cmd("ldtc reload keep");
        }
    }

    @Test
    void aBossTakenAwayStopsItsAttacksSoTheNextOneAttacks() {
        // issue 9: a reset or despawn left the old attack task running, and the new boss never attacked
        h.cmd("ldea keep Golem new");
        h.cmd("ldea keep Golem type 0 Explosion");
        hit(summon(), 1);
        // The first boss's state is kept, so its entity can be checked after the reload takes it
        // away.
        BossEntity old = golem.eb;
        h.cmd("ldtc reload keep");
        hit(summon(), 1);
        // Twenty ticks after the second boss is hit, exactly one attack event has fired, which
        // comes from the new boss.
        h.tick(20);
        assertEquals(1, seen(BossAttackEvent.class).size());
        h.tick(100);
        // issue 13: the pending name restore renamed the boss taken away and restarted its despawn check for good
        assertEquals("\u00a7aHealth: \u00a7r39", old.entity.getCustomName());
        assertEquals(-1, old.avoidTask);
    }

    @Test
    void allHitsEachPlayerOnceAndAnUnhurtTargetIsLeftForAnother() {
        // issue 13: ALL hit the current target once per player near, and a target at 19.5 health was never left
        for (String s : new String[] {"new", "type 0 Default", "distance 0 10", "target 0 ALL"}) {
            // A Default attack with reach 10 that targets ALL players near the boss.
            h.cmd("ldea keep Golem " + s);
        }
        LivingEntity boss = summon();
        CraftPlayer alex = h.server.join("Alex", false);
        // Alex is 1 block from the boss at (20, 2, 20) and Steve is 2 blocks away, so both are
        // within 10.
        alex.teleport(in(21, 2, 20));
        at(18, 2, 20);
        hit(boss, 1);
        h.tick(20);
        // Each player was hit once, from 20 to 15.
        assertEquals("15.0 15.0", h.steve.getHealth() + " " + alex.getHealth());
        h.cmd("ldea keep Golem target 0 DEFAULT");
        // From now on the attacks are cancelled, so Steve's 19.5 stays unchanged. After one attack
        // on him he counts as unhurt, and the next attack turns to Alex.
        h.steve.setHealth(19.5);
        cancel(BossAttackEvent.class);
        h.tick(20);
        assertSame(h.steve, last(BossAttackEvent.class).getTarget());
        h.tick(20);
        assertSame(alex, last(BossAttackEvent.class).getTarget());
    }

    @Test
    void failingAttacksAndClientLookupsAreLogged() {
        // issue 13: an attack's failure was dropped without a trace; the VisualEffects constructor always failed
        List<LogRecord> logged = new ArrayList<>();
        // Collects every record sent to the loggers it is added to.
        Handler keep = new Handler() {
            public void publish(LogRecord r) {
                logged.add(r);
            }

            public void flush() { }

            public void close() { }
        };
        Logger.getLogger(VisualEffects.class.getName()).addHandler(keep);
        // Constructing VisualEffects must log nothing.
        new VisualEffects();
        assertEquals(Collections.emptyList(), logged);
        Logger.getLogger(BossAttack.class.getName()).addHandler(keep);
        h.cmd("ldea keep Golem new");
        h.cmd("ldea keep Golem type 0 Lightning");
        hit(summon(), 1);
        // Steve goes to the main world's spawn, so the Lightning attack targets a player in
        // another world. Its IllegalArgumentException is logged, not dropped.
        h.steve.teleport(h.world().getSpawnLocation());
        h.tick(20);
        assertTrue(logged.get(0).getThrown() instanceof IllegalArgumentException, "a target in another world");
        // Loggers are shared by name across the whole JVM, so the handler is detached to keep
        // later tests from feeding it.
        Logger.getLogger(BossAttack.class.getName()).removeHandler(keep);
        Logger.getLogger(VisualEffects.class.getName()).removeHandler(keep);
    }

    @Test
    void hitsLowerTheBossOwnHealthCutByArmorAndStartItsAttacks() throws Exception {
        // Attack damage is cut by 50 percent. A hit of 10 becomes 5, so the boss's own health goes
        // from 40 to 35 while the entity stays at 40.
        h.cmd("ldeb keep Golem armor Attack 50");
        h.cmd("ldea keep Golem new");
        h.cmd("ldea keep Golem type 0 Snowball");
        LivingEntity boss = summon();
        // Attacks start only once the boss is first hit.
        assertFalse(golem.attack.isAttack);
        assertTrue(hit(boss, 10));
        assertEquals(40, boss.getHealth());
        assertEquals(35, golem.eb.health);
        assertEquals("\u00a7aHealth: \u00a7r35", boss.getCustomName());
        assertTrue(golem.attack.isAttack);
        assertSame(h.steve, golem.eb.target);
        assertEquals(1, packets("Packet38EntityStatus", boss.getEntityId(), (byte) 2), "job 28: the hurt effect");
        // Fire damage is not cut by the Attack armor but is counted in whole points. 7.5 counts as
        // 7, so 35 - 7 = 28.
        assertTrue(cancelled(new EntityDamageEvent(boss, DamageCause.FIRE, 7.5)));
        assertEquals(28, golem.eb.health, "other causes count too, in whole points");
        h.call(new PlayerInteractEntityEvent(h.steve, boss));
        assertTrue(told("Boss health 28"));
        // 100 ticks after the hit the health display is replaced by the boss's name again.
        h.tick(100);
        assertEquals("Golem", boss.getCustomName());
        // At 100 percent armor an attack hit takes nothing off, and no health display appears.
        h.cmd("ldeb keep Golem armor Attack 100");
        hit(boss, 10);
        assertEquals(28, golem.eb.health);
        assertEquals("Golem", boss.getCustomName());
    }

    @Test
    void everyAttackTypeFiresOnItsPeriodUnlessItsEventIsCancelled() throws Exception {
        h.cmd("ldea keep Golem new");
        h.cmd("ldea keep Golem distance 0 10");
        h.cmd("ldea keep Golem period 0 20"); // fires every 20 ticks: all fit in keep's 600
        LivingEntity boss = summon();
        hit(boss, 1);
        // The period is 20, so nothing fires during the first 19 ticks after the hit.
        h.tick(19);
        assertTrue(seen(BossAttackEvent.class).isEmpty());
        String[] types = {"Arrow", "SFireball", "Fireball", "Egg", "Snowball", "WScull", "Potion", "Default", "Crit",
            "Explosion", "Scatter", "Lightning", "Teleport", "Freeze"};
        // The first seven types are projectiles, matched by index with these entity types.
        EntityType[] shots = {ARROW, SMALL_FIREBALL, FIREBALL, EGG, SNOWBALL, WITHER_SKULL, SPLASH_POTION};
        for (int i = 0; i < types.length; i++) {
            String t = types[i];
            h.cmd("ldea keep Golem type 0 " + t);
            String[] printed = new String[2];
            for (int run = 0; run < 2; run++) {
                // Steve is reset before each run, so every type starts from the same health, place
                // and velocity.
                h.steve.setHealth(20);
                at(18, 2, 20);
                h.steve.setVelocity(new Vector(0, 0, 0));
                String before = state();
                int n = seen(BossAttackEvent.class).size();
                // Run 0 cancels the attack and run 1 lets it through. Both runs must still raise
                // exactly one BossAttackEvent aimed at Steve.
                if (run == 0) {
                    cancel(BossAttackEvent.class);
                } else {
                    spy.act = e -> { };
                }
                printed[run] = out(() -> h.tick(20));
                assertEquals(n + 1, seen(BossAttackEvent.class).size(), t);
                assertSame(boss, last(BossAttackEvent.class).getBossEntity());
                assertSame(h.steve, last(BossAttackEvent.class).getTarget());
                if (run == 0) {
                    // A cancelled attack must leave the dungeon world and Steve exactly as they
                    // were, and must print no explosion or lightning.
                    assertEquals(before, state(), t + " cancelled");
                    assertFalse(printed[0].contains("explosion") || printed[0].contains("lightning"), t);
                }
            }
            if (i < shots.length) {
                List<Entity> p = all(shots[i]);
                // Only the uncancelled run spawns a projectile, so exactly one exists. It carries
                // BossDamage 5, the same amount the Default type takes off Steve (20 to 15).
                assertEquals(1, p.size(), t);
                assertEquals(5, p.get(0).getMetadata("BossDamage").get(0).asInt());
                // Projectiles start at the boss's eye location.
                assertEquals(boss.getEyeLocation(), p.get(0).getLocation());
            } else if (t.equals("Default")) {
                assertEquals(15, h.steve.getHealth());
            } else if (t.equals("Crit")) {
                assertEquals(1, h.steve.getHealth());
                assertEquals(1, packets("Packet63WorldParticles", "magicCrit", null), "job 28");
            } else if (t.equals("Explosion")) {
                assertTrue(printed[1].contains("explosion of power 5.0"));
            } else if (t.equals("Scatter")) {
                // Steve at x 18 is pushed away from the boss at x 20, to a velocity of (-2, 0.5,
                // 0).
                assertEquals("-2.0 0.5 0.0", h.steve.getVelocity().getX() + " " + h.steve.getVelocity().getY() + " " + h.steve.getVelocity().getZ());
            } else if (t.equals("Lightning")) {
                assertTrue(printed[1].contains("lightning strikes"));
            } else if (t.equals("Teleport")) {
                assertEquals(boss.getLocation(), h.steve.getLocation());
            } else {
                // Freeze is the only type left for this branch. It lists Steve by name and slows
                // him.
                assertTrue(h.plugin.l.freezed.contains("Steve"));
                assertTrue(h.steve.hasPotionEffect(PotionEffectType.SLOW));
            }
        }
        Location to = in(9, 2, 9);
        PlayerMoveEvent move = h.call(new PlayerMoveEvent(h.steve, h.steve.getLocation(), to));
        // While frozen, a move event has its destination reset to its origin.
        assertEquals(move.getFrom(), move.getTo(), "a frozen player can't move");
        cancel(BossAttackEvent.class);
        // With further attacks cancelled, the freeze has run out within 100 ticks, and the move
        // event's destination is left as given.
        h.tick(100);
        assertTrue(h.plugin.l.freezed.isEmpty());
        assertSame(to, h.call(new PlayerMoveEvent(h.steve, h.steve.getLocation(), to)).getTo());
    }

    /** What an attack may change: the entities in the dungeon world and Steve. */
    String state() {
        // An EnumMap iterates in enum order, so equal counts give identical strings and two
        // snapshots can be compared as text.
        Map<EntityType, Integer> n = new EnumMap<>(EntityType.class);
        for (Entity e : h.dungeons().getEntities()) {
            n.merge(e.getType(), 1, Integer::sum);
        }
        return n + " " + h.steve.getHealth() + " " + h.steve.getLocation() + " " + h.steve.getVelocity() + " "
            + h.plugin.l.freezed + h.steve.hasPotionEffect(PotionEffectType.SLOW);
    }

    @Test
    void attacksCountDownByTheCommonDivisorOfTheirPeriods() {
        // periods 40 and 60 tick every 20 and fire every period ticks (was every period+20); shift delays a firing
        for (String s : new String[] {"new", "new", "type 0 Explosion", "type 1 Explosion", "period 0 40", "period 1 60",
            "damage 0 1", "damage 1 2", "shift 1 5"}) {
            h.cmd("ldea keep Golem " + s);
        }
        hit(summon(), 1);
        List<String> fired = new ArrayList<>();
        // Each firing is logged as tick:damage, where tick counts from the hit.
        act(BossAttackEvent.class, e -> fired.add(now + ":" + ((BossAttackEvent) e).getDamage()));
        for (now = 1; now <= 200; now++) {
            h.tick(1);
        }
        // Both attacks are checked every 20 ticks. Attack 0, with period 40 and damage 1, fires at
        // 40, 80, 120, 160 and 200. Attack 1, with period 60 and damage 2 and shifted by 5, fires
        // at 65, 125 and 185.
        assertEquals(Arrays.asList("40:1", "65:2", "80:1", "120:1", "125:2", "160:1", "185:2", "200:1"), fired);
    }

    @Test
    void deathDropsTheChestUnlessAListenerRevivesTheBoss() throws Exception {
        // also job 19: a boss without attacks counts its first hit and dies (was ArrayIndexOutOfBounds
        // in BossAttack.nod, then IllegalStateException at stopAttack)
        h.cmd("ldet keep Golem end I fall");
        LivingEntity boss = summon();
        hit(boss, 10);
        // A hit of 10 takes the boss's own health from 40 to 30.
        assertEquals(30, golem.eb.health);
        // The listener revives the boss at health 5 with a message, so the 30 damage that would
        // kill it does not.
        act(BossDethEvent.class, e -> {
            BossDethEvent de = (BossDethEvent) e;
            de.setCancelled(true);
            de.setHealth(5);
            de.setReviveMessage("Not yet!");
        });
        hit(boss, 30);
        assertEquals("Golem", last(BossDethEvent.class).getBossName());
        assertEquals("keep", last(BossDethEvent.class).getDungeonName());
        assertEquals(5, golem.eb.health);
        assertTrue(told("Not yet!"));
        // With the death cancelled but no health set, the boss survives 5 damage at health 1. No
        // chest falls, block (21, 2, 21) keeps id 7, and the boss stays listed.
        cancel(BossDethEvent.class);
        hit(boss, 5);
        assertEquals(1, golem.eb.health);
        assertTrue(all(FALLING_BLOCK).isEmpty());
        assertEquals(7, block(21, 2, 21));
        assertEquals(1, h.plugin.bosses.size());
        spy.act = e -> { };
        // The Spy no longer interferes, so this third death event goes through.
        hit(boss, 1);
        assertEquals(3, seen(BossDethEvent.class).size());
        // The chest falls as a falling block at (19, 2, 19), and block (21, 2, 21) changes from id
        // 7 to 152.
        FallingBlock chest = (FallingBlock) all(FALLING_BLOCK).get(0);
        assertEquals(54, chest.getBlockId());
        assertEquals(in(19, 2, 19), chest.getLocation());
        assertEquals(152, block(21, 2, 21));
        assertTrue(golem.defeated);
        assertTrue(told("Golem\u00a7r\u00a7a defeated."));
        assertTrue(told("Golem\u00a7r]: I fall"));
        assertTrue(h.plugin.bosses.isEmpty());
        assertEquals(1, packets("Packet38EntityStatus", boss.getEntityId(), (byte) 3), "job 28: the death effect");
        // The dead boss's entity stays for 19 ticks and is removed on the 20th.
        h.tick(19);
        assertTrue(boss.isValid());
        h.tick(1);
        assertFalse(boss.isValid());
        assertEquals(0, redstone().getNewCurrent(), "a defeated boss is not summoned again");
    }

    @Test
    void theLandedChestHoldsTheLootDropsExperienceAndSparklesUntilEmptied() throws Exception {
        h.cmd("ldeb keep Golem exp 10");
        hit(summon(), 40);
        assertEquals(-1, golem.eb.avoidTask, "issue 13: the despawn check ends with the boss");
        // One tick lands the falling block as a chest block at (19, 2, 19).
        h.tick(1);
        Block chest = h.dungeons().getBlockAt(19, 2, 19);
        assertEquals(54, chest.getTypeId());
        assertTrue(all(FALLING_BLOCK).isEmpty());
        ItemStack[] items = ((Chest) chest.getState()).getBlockInventory().getContents();
        // The chest holds keep's loot: three of item 264 in the first slot and nothing after it.
        assertEquals(new ItemStack(264, 3, (short) 0), items[0]);
        assertNull(items[1]);
        int xp = 0;
        for (Entity orb : all(EXPERIENCE_ORB)) {
            xp += ((ExperienceOrb) orb).getExperience();
        }
        // The orbs add up to a value between 1 and 10. The exact amount is not fixed, so only the
        // range is checked.
        assertTrue(xp >= 1 && xp <= 10, "orbs worth " + xp);
        assertEquals(1, h.plugin.l.chests.size());
        // No burst 9 ticks after the death, one on the 10th, then one every 10 ticks. The firework
        // entity is gone each time.
        h.tick(8);
        assertEquals(0, packets("Packet38EntityStatus", null, (byte) 17));
        h.tick(1);
        assertEquals(1, packets("Packet38EntityStatus", null, (byte) 17), "job 28: a firework bursts");
        h.tick(10);
        assertEquals(2, packets("Packet38EntityStatus", null, (byte) 17));
        assertTrue(all(FIREWORK).isEmpty());
        ((Chest) chest.getState()).getBlockInventory().clear();
        h.tick(10);
        assertEquals(0, chest.getTypeId());
        assertTrue(h.plugin.l.chests.isEmpty());
        h.tick(10);
        assertEquals(2, packets("Packet38EntityStatus", null, (byte) 17));
    }

    @Test
    void aChestNobodyEmptiesBursts600TimesThenGoes() throws Exception {
        hit(summon(), 40);
        // Bursts come at ticks 10, 20 and so on up to 6000, which makes 600. The chest is still
        // there at 6009 and gone by 6019, with no 601st burst.
        h.tick(6009);
        assertEquals(600, packets("Packet38EntityStatus", null, (byte) 17));
        assertEquals(54, block(19, 2, 19));
        h.tick(10);
        assertEquals(0, block(19, 2, 19));
        assertTrue(h.plugin.l.chests.isEmpty());
        assertEquals(600, packets("Packet38EntityStatus", null, (byte) 17));
    }

    @Test
    void stoppingTheServerEndsSparklingChestsAndSavesTheDungeons() throws Exception {
        // was a ConcurrentModificationException in onDisable
        hit(summon(), 40);
        h.tick(10);
        assertEquals(1, h.plugin.l.chests.size());
        // Stopping the server removes the landed chest block and every entity but Steve, and saves
        // the dungeons file with the Golem boss in it.
        h.server.stop();
        assertEquals(0, block(19, 2, 19));
        assertTrue(h.plugin.l.chests.isEmpty());
        assertEquals(Collections.singletonList(h.steve), h.dungeons().getEntities());
        assertTrue(h.read("dungeons.lyaml").contains("Golem:"));
    }

    @Test
    void dyingInsideADungeonRespawnsAtItsRespawnPoint() {
        // Dying in the main world respawns Steve at that world's spawn.
        h.steve.damage(h.steve.getHealth());
        assertEquals(h.world().getSpawnLocation(), h.steve.getLocation());
        // At (40, 2, 40), in the dungeon world but outside keep, Steve respawns at the dungeon
        // world's spawn.
        at(40, 2, 40);
        h.steve.damage(h.steve.getHealth());
        assertEquals(h.dungeons().getSpawnLocation(), h.steve.getLocation(), "outside keep");
        enter();
        // Inside keep, Steve respawns at (6.5, 2, 6.5) with full health.
        h.steve.damage(h.steve.getHealth());
        assertEquals(in(6.5, 2, 6.5), h.steve.getLocation());
        assertEquals(20, h.steve.getHealth());
    }

    @Test
    void closingTheEditWindowsStoresWhatWasPutInThem() {
        h.cmd("ldeb keep Golem equip");
        assertEquals("keep a Golem", h.steve.getWindow().getName());
        // Window slots 0 and 5 end up as the first and last of the five stored equipment entries.
        h.steve.getWindow().setItem(0, new ItemStack(310));
        h.steve.getWindow().setItem(5, new ItemStack(276));
        h.steve.closeInventory();
        assertEquals(Arrays.asList(new ItemStack(310), null, null, null, new ItemStack(276)), Arrays.asList(golem.boss_equip));
        assertTrue(told("Golem's armor is correctly set!"));
        h.cmd("ldeb keep Golem loot");
        // Slot 26 of the loot window is appended after the loot keep already had.
        h.steve.getWindow().setItem(26, new ItemStack(265));
        h.steve.closeInventory();
        assertEquals(Arrays.asList(new ItemStack(264, 3, (short) 0), new ItemStack(265)), golem.boss_loot);
        Pack p = d.packes.get(0);
        // A pack is addressed in the command by its hashCode.
        h.cmd("ldep keep " + p.hashCode() + " equip");
        h.steve.getWindow().setItem(0, new ItemStack(298));
        h.steve.closeInventory();
        assertEquals(new ItemStack(298), p.equip[0]);
        // The stored equipment is used at the next spawn: the boss holds item 276 and the first
        // pack zombie wears item 298.
        LivingEntity boss = summon();
        assertEquals(new ItemStack(276), boss.getEquipment().getItemInHand());
        assertEquals(new ItemStack(298), last(PackSpawnedEvent.class).getEntities()[0].getEquipment().getHelmet());
    }

    @Test
    void buildingInTheDungeonWorldNeedsPermission() {
        CraftPlayer alex = h.server.join("Alex", false);
        alex.teleport(in(3, 2, 3));
        Block b = h.dungeons().getBlockAt(3, 2, 3);
        Block outside = h.world().getBlockAt(3, 64, 3);
        Entity frame = h.dungeons().spawnEntity(in(3, 3, 3), ITEM_FRAME);
        // In the dungeon world, Alex can't break or place blocks while Steve can. In the main
        // world, Alex may do both.
        assertTrue(cancelled(new BlockBreakEvent(b, alex)));
        assertFalse(cancelled(new BlockBreakEvent(b, h.steve)));
        assertFalse(cancelled(new BlockBreakEvent(outside, alex)));
        assertTrue(cancelled(new BlockPlaceEvent(b, alex)));
        assertFalse(cancelled(new BlockPlaceEvent(outside, alex)));
        assertTrue(cancelled(new HangingPlaceEvent(alex, b)));
        assertFalse(cancelled(new HangingPlaceEvent(h.steve, b)));
        // A hanging entity can't be broken by physics or by Alex or a zombie, but it can be broken
        // by Steve or by an entity-caused removal.
        assertTrue(cancelled(new HangingBreakEvent(frame, RemoveCause.PHYSICS)));
        assertFalse(cancelled(new HangingBreakEvent(frame, RemoveCause.ENTITY)));
        assertTrue(cancelled(new HangingBreakByEntityEvent(frame, alex)));
        assertTrue(cancelled(new HangingBreakByEntityEvent(frame, h.dungeons().spawnEntity(in(3, 2, 3), ZOMBIE))));
        assertFalse(cancelled(new HangingBreakByEntityEvent(frame, h.steve)));
        h.steve.teleport(in(3, 2, 3));
        assertTrue(cancelled(new PlayerInteractEntityEvent(alex, frame)));
        assertFalse(cancelled(new PlayerInteractEntityEvent(h.steve, frame)));
        Block dispenser = h.dungeons().getBlockAt(4, 2, 4);
        dispenser.setTypeId(23);
        alex.setItemInHand(new ItemStack(326));
        // Alex's right click with item 326 and his left click on the block set to id 23 are
        // cancelled, while a plain left click is not.
        assertTrue(cancelled(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, alex.getItemInHand(), b)), "bucket");
        assertFalse(cancelled(new PlayerInteractEvent(alex, Action.LEFT_CLICK_BLOCK, alex.getItemInHand(), b)));
        assertTrue(cancelled(new PlayerInteractEvent(alex, Action.LEFT_CLICK_BLOCK, alex.getItemInHand(), dispenser)));
        // The lokidungeons.place permission lifts every block, hanging and interaction check that
        // blocked Alex before.
        alex.permissions.add("lokidungeons.place");
        assertFalse(cancelled(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, alex.getItemInHand(), b)));
        assertFalse(cancelled(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, alex.getItemInHand(), dispenser)));
        assertFalse(cancelled(new BlockPlaceEvent(b, alex)));
        assertFalse(cancelled(new HangingPlaceEvent(alex, b)));
        assertFalse(cancelled(new PlayerInteractEntityEvent(alex, frame)));
    }

    @Test
    void theDungeonWorldWithstandsExplosionsSpawnsMeltingAndPotions() throws Exception {
        h.plugin.dungeons.add(0, new Dungeon("open", "dungeons", 40, 1, 40, 50, 9, 50, 100));
        Location l = in(3, 2, 3);
        Entity creeper = h.dungeons().spawnEntity(l, CREEPER);
        Entity zombie = h.dungeons().spawnEntity(l, ZOMBIE);
        Entity elsewhere = h.world().spawnEntity(new Location(h.world(), 3, 64, 3), CREEPER);
        // An explosion in the dungeon world is cancelled and its block list emptied. One in the
        // main world goes ahead.
        EntityExplodeEvent ex = h.call(new EntityExplodeEvent(creeper, l, new ArrayList<>(Arrays.asList(l.getBlock())), 1));
        assertTrue(ex.isCancelled());
        assertTrue(ex.blockList().isEmpty());
        assertFalse(cancelled(new EntityExplodeEvent(elsewhere, elsewhere.getLocation(), new ArrayList<>(), 1)));
        // The creeper's priming is cancelled, yet an explosion of power 3.0 is printed without
        // breaking blocks. A zombie's priming is cancelled with nothing printed.
        String printed = out(() -> assertTrue(cancelled(new ExplosionPrimeEvent(creeper, 3, false))));
        assertTrue(printed.contains("explosion of power 3.0") && !printed.contains("breaking blocks"), printed);
        assertFalse(out(() -> assertTrue(cancelled(new ExplosionPrimeEvent(zombie, 3, false)))).contains("explosion"));
        // Only natural spawns in the dungeon world are cancelled. Custom spawns and spawns in the
        // main world are not.
        assertTrue(cancelled(new CreatureSpawnEvent((LivingEntity) zombie, SpawnReason.NATURAL)));
        assertFalse(cancelled(new CreatureSpawnEvent((LivingEntity) zombie, SpawnReason.CUSTOM)));
        assertFalse(cancelled(new CreatureSpawnEvent((LivingEntity) elsewhere, SpawnReason.NATURAL)));
        Block portal = h.dungeons().getBlockAt(3, 3, 3);
        Block entry = h.world().getBlockAt(11, 65, 11);
        Block other = h.world().getBlockAt(30, 65, 30);
        for (Block b : new Block[] {portal, entry, other}) {
            b.setTypeId(90);
        }
        // Physics is cancelled for blocks with id 90 in the dungeon world and in keep's entry
        // zone, but not for other blocks or elsewhere in the main world.
        assertTrue(cancelled(new BlockPhysicsEvent(portal)));
        assertFalse(cancelled(new BlockPhysicsEvent(l.getBlock())), "not a portal block");
        assertTrue(cancelled(new BlockPhysicsEvent(entry)));
        assertFalse(cancelled(new BlockPhysicsEvent(other)));
        // Fading and forming are cancelled for any block of the dungeon world and for the entry
        // zone, and for nothing else.
        assertTrue(cancelled(new BlockFadeEvent(l.getBlock())) && cancelled(new BlockFormEvent(l.getBlock())));
        assertTrue(cancelled(new BlockFadeEvent(entry)) && cancelled(new BlockFormEvent(entry)));
        assertFalse(cancelled(new BlockFadeEvent(other)) || cancelled(new BlockFormEvent(other)));
        LivingEntity boss = summon();
        Map<LivingEntity, Double> splashed = new HashMap<>();
        splashed.put(boss, 1.0);
        splashed.put(h.steve, 1.0);
        PotionSplashEvent splash = h.call(new PotionSplashEvent(h.dungeons().spawn(l, ThrownPotion.class), splashed));
        // The boss is removed from the splash, so only Steve is affected.
        assertEquals(Collections.singleton(h.steve), new HashSet<>(splash.getAffectedEntities()));
        Fireball fireball = h.dungeons().spawn(l, Fireball.class);
        // A fireball explodes on hitting something only when it carries BossDamage, and then with
        // that value as its power.
        assertFalse(out(() -> h.call(new ProjectileHitEvent(fireball))).contains("explosion"));
        fireball.setMetadata("BossDamage", new FixedMetadataValue(h.plugin, 4));
        assertTrue(out(() -> h.call(new ProjectileHitEvent(fireball))).contains("explosion of power 4.0"));
        Arrow arrow = h.dungeons().spawn(l, Arrow.class);
        arrow.setMetadata("BossDamage", new FixedMetadataValue(h.plugin, 7));
        // An arrow carrying BossDamage deals that amount instead of the event's 2.
        assertEquals(7, h.call(new EntityDamageByEntityEvent(arrow, h.steve, DamageCause.PROJECTILE, 2)).getDamage());
        // A second Host with block-protect false leaves the entry zone unprotected, while the
        // dungeon world's portal block is still protected.
        Host off = new Host(new File(tmp, "off"), "enable: true\nblock-protect: false\n");
        off.keep();
        Block entryOff = off.world().getBlockAt(11, 65, 11);
        Block portalOff = off.dungeons().getBlockAt(3, 3, 3);
        entryOff.setTypeId(90);
        portalOff.setTypeId(90);
        assertFalse(off.call(new BlockPhysicsEvent(entryOff)).isCancelled(), "without block-protect");
        assertFalse(off.call(new BlockFadeEvent(entryOff)).isCancelled() || off.call(new BlockFormEvent(entryOff)).isCancelled());
        assertTrue(off.call(new BlockPhysicsEvent(portalOff)).isCancelled());
    }
}
