/*
 * Tests persistence and rule checks of the dungeon plug-in against a simulated server. A Host
 * built on a temporary folder gives the plug-in, its worlds and a command line, and the tests
 * drive it the way a player or another plug-in would. They then read back the dungeon, pack, boss
 * and attack objects or the YAML file the plug-in writes. Round-trip tests save, stop and build a
 * fresh Host on the same folder, so each assertion checks state that survived the file. Smaller
 * tests call enum lookups, bounds checks and setters directly.
 */
package dungeons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

import dungeons.BossAttack.AttackType;
import dungeons.BossAttack.DirectionType;
import dungeons.BossAttack.TargetType;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {
    /**
     * JUnit gives each test a new empty folder, so a Host built here never sees another test's
     * saved dungeons.
     */
    @TempDir
    File dir;

    /** Job 26: a dungeon built through commands saves (/ldtc save, server stop) and loads back the same. */
    @Test
    void dungeonSavesAndLoadsBackAfterRestart() throws Exception {
        Host h = new Host(dir);
        Dungeon d = h.keep();
        Pack p = d.packes.get(0);
        // The pack's hashCode is the id that pack commands take, and the saved file uses it as the
        // pack's key as well.
        h.cmd("ldep keep " + p.hashCode() + " name &cGuard");
        h.cmd("ldep keep " + p.hashCode() + " health 30");
        p.setHelmet(new ItemStack(298));
        p.setHand(new ItemStack(267, 1, (short) 5));
        // The same block is chosen as both corners, so the boss's checkpoint becomes the single
        // point 22,2,22, which is asserted further down.
        h.select(22, 2, 22, 22, 2, 22);
        h.cmd("ldeb keep Golem positions checkpoint");
        // The first "new" creates attack 0 and every later command edits that index, while the
        // final "new" adds a second attack left at its defaults. That second attack is compared
        // whole after the reload.
        for (String c : new String[] {"new", "type 0 arrow", "target 0 nearest", "direction 0 range", "damage 0 7",
                "period 0 40", "shift 0 5", "amount 0 2", "distance 0 12", "range 0 9", "new"}) {
            h.cmd("ldea keep Golem " + c);
        }
        h.cmd("ldet keep Golem attack 0 Burn &cnow");
        h.cmd("ldet keep Golem init I &awake");
        h.cmd("ldet keep Golem end Farewell");
        h.cmd("ldeb keep Golem armor proj 30");
        // The saved value is not -300: it is stored as -127, which the armor map built further
        // down expects.
        h.cmd("ldeb keep Golem armor fire -300");
        h.cmd("ldeb keep Golem exp 50");
        Boss b = d.bosses.get(0);
        b.setChest(new ItemStack(307));
        b.setHand(new ItemStack(276));
        b.avoidTime = 9;

        h.cmd("ldtc save");
        // The file is read before the server stops, so the next assertion shows that stopping
        // writes exactly the same content again.
        String saved = h.read("dungeons.lyaml");
        h.server.stop();
        assertEquals(saved, h.read("dungeons.lyaml"));
        // A second Host on the same folder has nothing in memory, so every value of this dungeon
        // must come from the saved file.
        Dungeon l = new Host(dir).plugin.getDungeon("keep");

        assertEquals(Arrays.asList(d.name, d.world, d.x0, d.y0, d.z0, d.x1, d.y1, d.z1, d.resetTime),
                Arrays.asList(l.name, l.world, l.x0, l.y0, l.z0, l.x1, l.y1, l.z1, l.resetTime));
        assertEquals(Arrays.asList("world", 10, 64, 10, 12, 66, 12), zone(l, "ent"));
        assertEquals(Arrays.asList("dungeons", 25, 2, 25, 28, 5, 28), zone(l, "exit"));
        assertEquals(Arrays.asList("dungeons", 5, 2, 5), point(l.getEnter()));
        assertEquals(Arrays.asList("world", 0, 64, 5), point(l.getExit()));
        assertEquals(Arrays.asList("dungeons", 6, 2, 6), point(l.getRespawn()));

        assertEquals(1, l.packes.size());
        Pack q = l.packes.get(0);
        // The pack's name has its & code turned into the § colour code, while boss texts below
        // keep the raw & codes.
        assertEquals(Arrays.asList("Zombie", 3, "\u00a7cGuard", 30, 10, 2, 10),
                Arrays.asList(q.packType, q.getAmount(), q.getName(), q.getHealth(), q.pack_x, q.pack_y, q.pack_z));
        assertArrayEquals(p.equip, q.equip);

        assertEquals(1, l.bosses.size());
        Boss c = l.bosses.get(0);
        // The text commands store each word followed by a space, which is why both texts end in a
        // space.
        assertEquals(Arrays.asList("Golem", "Zombie", 40, 50, 9, "I &awake ", "Farewell "),
                Arrays.asList(c.boss_name, c.boss_type, c.boss_health, c.drop_exp, c.avoidTime, c.initText, c.deathText));
        assertEquals(Arrays.asList(20, 2, 20, false), loc(c.boss_spawn));
        assertEquals(Arrays.asList(15, 2, 15, false), loc(c.init));
        assertEquals(Arrays.asList(21, 2, 21, false), loc(c.death));
        assertEquals(Arrays.asList(19, 2, 19, false), loc(c.chest));
        assertEquals(Arrays.asList(22, 2, 22, true), loc(c.checkpoint));
        assertEquals(Arrays.asList(new ItemStack(264, 3, (short) 0)), c.boss_loot);
        assertArrayEquals(b.boss_equip, c.boss_equip);
        EnumMap<Boss.ArmorType, Byte> armor = new EnumMap<>(Boss.ArmorType.class);
        armor.put(Boss.ArmorType.PROJECTILE, (byte) 30);
        // -300 does not fit a byte and ends up as -127, so values below the byte range stop at
        // -127 rather than wrapping.
        armor.put(Boss.ArmorType.FIRE, (byte) -127);
        assertEquals(armor, c.armor);
        assertEquals(2, c.attack.attacks.size());
        // The order here matches the attack helper at the end: type, target, direction, damage,
        // period, amount, distance, range, shift, text.
        assertEquals(Arrays.asList(AttackType.ARROW, TargetType.NEAREST, DirectionType.RANGE, 7, 40, 2, 12, 9, 5, "Burn &cnow "),
                attack(c.attack.attacks.get(0)));
        assertEquals(attack(b.attack.attacks.get(1)), attack(c.attack.attacks.get(1)));
    }

    /** Job 27: getDungeon, createDungeon with select, load_dungeon(name), load_dungeon(), reloadDungeon. */
    @Test
    void pluginMethodsForOtherPlugins() throws Exception {
        Host h = new Host(dir);
        LokiDungeons pl = h.plugin;
        Dungeon keep = h.keep();
        // Dungeon lookup ignores case: "KEEP" returns the very object created as "keep", and an
        // unknown name returns null.
        assertSame(keep, pl.getDungeon("KEEP"));
        assertNull(pl.getDungeon("cave"));

        // Creating fails until the player has picked both corners; a single select is not enough.
        assertFalse(pl.createDungeon("Alex", "cave", 100));
        assertTrue(pl.select(h.world().getBlockAt(40, 1, 40), true, "Alex"));
        // Player names are matched without case, so "Alex", "alex" and "ALEX" share one selection.
        assertFalse(pl.createDungeon("alex", "cave", 100));
        pl.select(h.world().getBlockAt(60, 9, 50), false, "ALEX");
        // With both corners set, creation still fails if the name clashes with an existing dungeon
        // regardless of case.
        assertFalse(pl.createDungeon("Alex", "Keep", 100));
        assertTrue(pl.createDungeon("Alex", "cave", 100));
        Dungeon cave = pl.getDungeon("cave");
        // The corners are stored as selected, first pick then second, with the reset time taken
        // from the call.
        assertEquals(Arrays.asList("dungeons", 40, 1, 40, 60, 9, 50, 100),
                Arrays.asList(cave.world, cave.x0, cave.y0, cave.z0, cave.x1, cave.y1, cave.z1, cave.resetTime));

        World w = h.dungeons();
        Entity inside = w.spawnEntity(new Location(w, 3, 3, 3), EntityType.ZOMBIE);
        Entity border = w.spawnEntity(new Location(w, 0, 3, 3), EntityType.ZOMBIE);
        Boss b = keep.bosses.get(0);
        // Moving the checkpoint to x 22 and making it necessary changes what loading places; the
        // test then expects type id 7 at 21,2,21 and 22,2,20.
        b.checkpoint.x = 22;
        b.checkpoint.isNecessary = true;
        // Loading removes the zombie at 3,3,3 but leaves the one at x 0. This matches
        // dungeonBounds, where a point on the box edge counts as outside.
        pl.load_dungeon("KEEP");
        assertFalse(inside.isValid());
        assertTrue(border.isValid());
        assertEquals(3, keep.spawned.size());
        assertEquals(7, w.getBlockAt(21, 2, 21).getTypeId());
        assertEquals(7, w.getBlockAt(22, 2, 20).getTypeId());
        assertTrue(keep.loaded);
        assertFalse(cave.loaded);
        // After 600 ticks the dungeon has unloaded by itself and its spawned list is empty.
        h.tick(600);
        assertFalse(keep.loaded);
        assertTrue(keep.spawned.isEmpty());

        // The no-argument form loads every dungeon; this time the zombie at x 0 is gone too.
        pl.load_dungeon();
        assertFalse(border.isValid());
        assertTrue(keep.loaded && cave.loaded);
        assertEquals(3, keep.spawned.size());
        assertFalse(pl.reloadDungeon("nope"));
        // Reloading by name ignores case and affects only that dungeon; "nope" matches nothing and
        // returns false.
        assertTrue(pl.reloadDungeon("Cave"));
        assertFalse(cave.loaded);
        assertTrue(keep.loaded);
        // Reloading all unloads keep and zeroes its reloadThreadId. With the dungeon list empty,
        // the same call returns false.
        assertTrue(pl.reloadDungeon());
        assertFalse(keep.loaded);
        assertEquals(0, keep.reloadThreadId);
        assertTrue(keep.spawned.isEmpty());
        pl.dungeons.clear();
        assertFalse(pl.reloadDungeon());
    }

    /** Job 27: saveDungeon rewrites only its own section and keeps the others in the file. */
    @Test
    void saveDungeonKeepsOtherSections() throws Exception {
        Host h = new Host(dir);
        Dungeon keep = h.keep();
        h.select(40, 1, 40, 60, 9, 50);
        h.cmd("ldcd cave 100");
        h.cmd("ldtc save");
        File f = h.file("dungeons.lyaml");
        YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
        // A key the plug-in never writes is planted in keep's section, so the test can tell if
        // that section is rewritten or merged.
        c.getConfigurationSection("keep").set("junk", 1);
        c.save(f);
        // Cave leaves memory but stays in the file; saving keep must not drop it.
        h.plugin.dungeons.remove(h.plugin.getDungeon("cave"));
        h.cmd("ldeb keep Golem health 99");
        h.plugin.saveDungeon(keep);
        c = YamlConfiguration.loadConfiguration(f);
        assertEquals(keys("keep", "cave"), c.getKeys(false));
        assertEquals(40, c.getConfigurationSection("cave").getConfigurationSection("bounds").getInt("x0"));
        ConfigurationSection k = c.getConfigurationSection("keep");
        // The planted key is gone, so saveDungeon replaces the whole section of its dungeon rather
        // than updating single keys.
        assertFalse(k.isSet("junk"));
        assertEquals(99, k.getConfigurationSection("bosses").getConfigurationSection("Golem")
                .getConfigurationSection("general").getInt("helth"));
    }

    @Test
    void dungeonBounds() {
        // The two dungeons give the same box with corners in opposite orders, so every check below
        // must not depend on corner order.
        Dungeon up = new Dungeon("a", "dungeons", 0, 1, 0, 10, 5, 10, 20);
        Dungeon down = new Dungeon("b", "dungeons", 10, 5, 10, 0, 1, 0, 20);
        up.setExit(2, 2, 2, 8, 4, 8);
        down.setExit(8, 4, 8, 2, 2, 2);
        up.setEntry(10, 64, 10, 12, 66, 12, "world");
        down.setEntry(12, 66, 12, 10, 64, 10, "world");
        // box and exit hold the low and high bound per axis, in x, y, z order; the loop below
        // walks all six faces from these.
        int[][] box = {{0, 10}, {1, 5}, {0, 10}}, exit = {{2, 8}, {2, 4}, {2, 8}};
        for (Dungeon d : new Dungeon[] {up, down}) {
            assertTrue(d.in_this(1, 4, 9));
            assertTrue(d.in_this(new Location(null, 9.5, 2.2, 1.7)));
            assertTrue(d.is_exit(3, 3, 7));
            // The entry check compares world names without case, and both entry corners count as
            // inside.
            assertTrue(d.is_entry(10, 64, 10, "WORLD"));
            assertTrue(d.is_entry(12, 66, 12, "world"));
            assertFalse(d.is_entry(11, 65, 11, "dungeons"));
            for (int i = 0; i < 6; i++) {
                int[] p = {5, 3, 5}, q = {5, 3, 5}, r = {11, 65, 11};
                // For i from 0 to 5, axis i / 2 is set to bound i % 2. For example, i = 3 puts y
                // at 5, the top of the box, and in_this must be false. So box and exit faces are
                // outside.
                p[i / 2] = box[i / 2][i % 2];
                q[i / 2] = exit[i / 2][i % 2];
                // The entry zone runs 10..12 per axis, so moving one axis of its centre 11,65,11
                // by 2 gives 9 or 13, just past the zone.
                r[i / 2] += i % 2 == 0 ? -2 : 2;
                assertFalse(d.in_this(p[0], p[1], p[2]));
                assertFalse(d.is_exit(q[0], q[1], q[2]));
                assertFalse(d.is_entry(r[0], r[1], r[2], "world"));
            }
        }
        // A box only one block thick, y 3 to 3, contains no point, since both faces are excluded.
        Dungeon flat = new Dungeon("c", "dungeons", 0, 3, 0, 10, 3, 10, 20);
        assertFalse(flat.in_this(5, 3, 5));
        flat.setExit(2, 3, 2, 8, 3, 8);
        assertFalse(flat.is_exit(5, 3, 5));
        // No entry zone was set on this dungeon, and is_entry returns false instead of failing.
        assertFalse(flat.is_entry(0, 0, 0, "world"));
    }

    /**
     * The same armor type covers related damage causes, such as FIRE and FIRE_TICK. A cause with
     * no type, such as VOID, maps to null.
     */
    @Test
    void armorTypes() {
        assertEquals(Boss.ArmorType.FIRE, Boss.ArmorType.fromCause(DamageCause.FIRE));
        assertEquals(Boss.ArmorType.FIRE, Boss.ArmorType.fromCause(DamageCause.FIRE_TICK));
        assertEquals(Boss.ArmorType.EXPLOSION, Boss.ArmorType.fromCause(DamageCause.ENTITY_EXPLOSION));
        assertEquals(Boss.ArmorType.EXPLOSION, Boss.ArmorType.fromCause(DamageCause.BLOCK_EXPLOSION));
        assertEquals(Boss.ArmorType.ATTACK, Boss.ArmorType.fromCause(DamageCause.ENTITY_ATTACK));
        assertNull(Boss.ArmorType.fromCause(DamageCause.VOID));
        // Names are the short forms, with case ignored; the long word "projectile" is not
        // accepted.
        assertEquals(Boss.ArmorType.PROJECTILE, Boss.ArmorType.fromName("proj"));
        assertEquals(Boss.ArmorType.EXPLOSION, Boss.ArmorType.fromName("EXPLODE"));
        assertNull(Boss.ArmorType.fromName("projectile"));
        // The expected values pin the ends of the scale: armor 0 leaves 7 damage whole, 100
        // removes it all, and 30 leaves 4.
        assertEquals(4, Boss.ArmorType.damageModifier(7, 30));
        assertEquals(0, Boss.ArmorType.damageModifier(7, 100));
        assertEquals(7, Boss.ArmorType.damageModifier(7, 0));
    }

    @Test
    void attackCountdown() throws Exception {
        Host h = new Host(dir);
        Boss b = h.keep().bosses.get(0);
        LivingEntity e = (LivingEntity) h.dungeons().spawnEntity(new Location(h.dungeons(), 20, 3, 20), EntityType.ZOMBIE);
        BossEntity be = new BossEntity(e, b, h.plugin);
        BossAttack ba = b.attack;
        // The keep's boss starts with no attacks, so starting does not set isAttack.
        ba.startAttack(be);
        assertFalse(ba.isAttack);
        // Three new attacks get periods 40, 60 and 100 ticks, whose greatest common divisor is 20.
        for (int p : new int[] {40, 60, 100}) {
            ba.attacks.get(ba.newAttack()).period = p;
        }
        ba.startAttack(be);
        assertTrue(ba.isAttack);
        List<Integer> max = new ArrayList<>();
        for (BossAttack.Attack a : ba.attacks) {
            max.add(a.maxSleep);
        }
        // Each maxSleep equals period / 20 - 1: 40 gives 1, 60 gives 2 and 100 gives 4, so the
        // attacks fire on every 2nd, 3rd and 5th step of 20 ticks.
        assertEquals(Arrays.asList(1, 2, 4), max);
        // Sixty ticks are three steps of 20, after which the three countdowns stand at 0, 2 and 1.
        h.tick(60);
        List<Integer> sleep = new ArrayList<>();
        for (BossAttack.Attack a : ba.attacks) {
            sleep.add(a.sleep);
        }
        assertEquals(Arrays.asList(0, 2, 1), sleep);
        // Each expected value is the greatest common divisor of its inputs. For example, 6, 35 and
        // 10 share only 1, and a single value is its own divisor.
        assertEquals(20, ba.nod(new int[] {40, 60, 100}));
        assertEquals(7, ba.nod(new int[] {7}));
        assertEquals(40, ba.nod(new int[] {40, 40}));
        assertEquals(1, ba.nod(new int[] {6, 35, 10}));
    }

    @Test
    void attackNamesAndMaxY() {
        // Only the short names are accepted; an unknown name gives NULL rather than null.
        assertEquals(AttackType.SMALL_FIREBALL, AttackType.fromString("sfireball"));
        assertEquals(AttackType.NULL, AttackType.fromString("small_fireball"));
        // Integer lookup of a target falls back to DEFAULT when out of range. The direction lookup
        // throws instead, and name lookups of both return null.
        assertEquals(TargetType.RANDOM, TargetType.fromInt(2));
        assertEquals(TargetType.DEFAULT, TargetType.fromInt(9));
        assertEquals(TargetType.NEAREST, TargetType.fromName("nearest"));
        assertNull(TargetType.fromName("near"));
        assertEquals(DirectionType.RANGE, DirectionType.fromInt(3));
        assertThrows(RuntimeException.class, () -> DirectionType.fromInt(4));
        assertEquals(DirectionType.INSIDE, DirectionType.fromName("Inside"));
        assertNull(DirectionType.fromName("up"));
        World w = new World("w", null);
        Location l = new Location(w, 0, 10, 0);
        w.getBlockAt(0, 21, 0).setTypeId(1);
        // Each result equals the count of empty blocks between the location's y of 10 and the
        // first block above. A block at 21 leaves 11..20, that is 10; a block at 20 gives 9; a
        // block at 11 gives 0.
        assertEquals(10, BossAttack.getMaxY(l));
        w.getBlockAt(0, 20, 0).setTypeId(1);
        assertEquals(9, BossAttack.getMaxY(l));
        w.getBlockAt(0, 11, 0).setTypeId(1);
        assertEquals(0, BossAttack.getMaxY(l));
    }

    @Test
    void bossLoot() throws Exception {
        Host h = new Host(dir);
        Boss b = h.keep().bosses.get(0);
        // Without a closing ";" the entry is rejected with "Wrong loot." and the list keeps its
        // one item.
        assertTrue(h.cmd("ldeb keep Golem loot 1:2-0:7").contains("Wrong loot."));
        assertEquals(1, b.boss_loot.size());
        // The boss name matches without case. Each ";"-ended entry becomes one item: "1:2-0:7"
        // gives id 1, amount 2, damage 7, and "5:1-3:0" gives a plain stack of id 5.
        h.cmd("ldeb keep golem loot 1:2-0:7;5:1-3:0;");
        assertEquals(Arrays.asList(new ItemStack(264, 3, (short) 0), new ItemStack(1, 2, (short) 7), new ItemStack(5)),
                b.boss_loot);
        // Entries are added one by one. The valid first entry stays in the list when the second
        // one's amount fails to parse and the call throws.
        assertThrows(RuntimeException.class, () -> b.addLoots("4:1-0:0;4:x-0:0;"));
        assertEquals(new ItemStack(4), b.boss_loot.get(3));
        assertEquals(4, b.boss_loot.size());
    }

    @Test
    void saveWritesOnlyWhatIsSet() {
        Dungeon d = new Dungeon("d", "dungeons", 0, 1, 0, 30, 10, 30, 20);
        Boss b = new Boss("B", "Zombie", 40, 1, 2, 3, d);
        b.checkpoint.isNecessary = true;
        BossAttack.Attack a = b.attack.attacks.get(b.attack.newAttack());
        a.shift = 4;
        a.text = "hi";
        b.attack.newAttack();
        // An armor value of 0 is left out of the file; only Magic at 20 is written.
        b.armor.put(Boss.ArmorType.FIRE, (byte) 0);
        b.armor.put(Boss.ArmorType.MAGIC, (byte) 20);
        Pack p = new Pack("Zombie", 3, 4, 5, 6, null, d);
        // A pack whose only equipment is an id 0 item writes no equip key, as the next key check
        // shows.
        p.equip = new ItemStack[] {new ItemStack(0), null, null, null, null};
        d.packes.add(p);
        d.bosses.add(b);
        YamlConfiguration c = new YamlConfiguration();
        d.save(c);
        ConfigurationSection r = c.getConfigurationSection("d");
        assertEquals(keys("bounds", "reset-time", "packeges", "bosses"), r.getKeys(false));
        assertEquals(keys("type", "amount", "x", "y", "z", "helth", "name"),
                r.getConfigurationSection("packeges").getConfigurationSection(String.valueOf(p.hashCode())).getKeys(false));
        ConfigurationSection bs = r.getConfigurationSection("bosses").getConfigurationSection("B");
        // At their defaults, avoid, the texts and exp are not written; the second half sets them
        // and checks that they appear.
        assertEquals(keys("type", "helth", "attack"), bs.getConfigurationSection("general").getKeys(false));
        ConfigurationSection at = bs.getConfigurationSection("general").getConfigurationSection("attack");
        assertEquals(keys("type", "target", "direction", "period", "damage", "amount", "distance", "target-range"),
                at.getConfigurationSection("1").getKeys(false));
        assertEquals(4, at.getConfigurationSection("0").getInt("shift"));
        assertEquals("hi", at.getConfigurationSection("0").getString("text"));
        assertEquals(keys("x", "y", "z"), bs.getConfigurationSection("position").getKeys(false));
        assertEquals(true, bs.getConfigurationSection("check-point").getBoolean("n"));
        assertEquals(keys("Magic"), bs.getConfigurationSection("armor").getKeys(false));

        b.avoidTime = 6;
        b.initText = "a";
        b.deathText = "b";
        b.drop_exp = 1;
        // Saving again into the same configuration gives the new keys, so a save replaces what an
        // earlier save wrote for the dungeon.
        d.save(c);
        assertEquals(keys("type", "helth", "avoid", "text-init", "text-end", "exp", "attack"),
                c.getConfigurationSection("d").getConfigurationSection("bosses").getConfigurationSection("B")
                        .getConfigurationSection("general").getKeys(false));
    }

    @Test
    void loadReadsTheFileKeys() throws Exception {
        File f = new File(dir, "plugins/LokiDungeons/dungeons.lyaml");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), String.join("\n",
                "cave:",
                "  bounds: {world: dungeons, x0: 0, y0: 1, z0: 0, x1: 30, y1: 10, z1: 30,",
                "    enter-point: {x: 5, y: 2, z: 5, world: dungeons},",
                "    exit-point: {x: 1, y: 64, z: 2, world: world},",
                "    enter-zone: {x0: 10, y0: 64, z0: 10, x1: 12, y1: 66, z1: 12, world: world},",
                "    exit-zone: {x0: 20, y0: 2, z0: 20, x1: 24, y1: 6, z1: 24, world: dungeons},",
                "    respawn-point: {x: 6, y: 2, z: 6, world: dungeons}}",
                "  reset-time: 100",
                "  packeges:",
                "    '1': {type: Zombie, amount: 2, x: 3, y: 2, z: 4, helth: 15, name: Rat,",
                "      equip: {he: {'==': ItemStack, id: 0, amount: 1, damage: 0}}}",
                "  bosses:",
                "    Rat:",
                "      general: {type: Spider, helth: 30, avoid: 3, exp: 7,",
                "        attack: {'0': {type: Bogus, target: 7, direction: 3, period: 40, text: 5}}}",
                "      position: {x: 10, y: 2, z: 10}",
                "      start: {y: 2, z: 11, n: true}",
                "      death: {x: 12, y: 2, z: 12, n: 1}",
                "      armor: {proj: 50, bogus: 9, Fire: 300}", "").getBytes(StandardCharsets.UTF_8));
        Dungeon d = new Host(dir).plugin.getDungeon("cave");
        assertEquals(100, d.resetTime);
        assertEquals(Arrays.asList("world", 1, 64, 2), point(d.getExit()));
        assertEquals(Arrays.asList("dungeons", 20, 2, 20, 24, 6, 24), zone(d, "exit"));
        assertEquals(Arrays.asList("world", 10, 64, 10, 12, 66, 12), zone(d, "ent"));
        assertEquals(Arrays.asList("dungeons", 5, 2, 5), point(d.getEnter()));
        assertEquals(Arrays.asList("dungeons", 6, 2, 6), point(d.getRespawn()));
        Pack p = d.packes.get(0);
        assertEquals(Arrays.asList("Zombie", 2, "Rat", 15, 3, 2, 4),
                Arrays.asList(p.packType, p.getAmount(), p.getName(), p.getHealth(), p.pack_x, p.pack_y, p.pack_z));
        // An equip section holding only an id 0 item loads as no equipment at all.
        assertNull(p.equip);
        Boss b = d.bosses.get(0);
        assertEquals(Arrays.asList("Rat", "Spider", 30, 5, 7, ""),
                Arrays.asList(b.boss_name, b.boss_type, b.boss_health, b.avoidTime, b.drop_exp, b.initText));
        // The missing x reads as 0 and the boolean n is kept.
        assertEquals(Arrays.asList(0, 2, 11, true), loc(b.init));
        // A non-boolean n reads as false.
        assertEquals(Arrays.asList(12, 2, 12, false), loc(b.death));
        assertEquals(Arrays.asList(10, 2, 10, false), loc(b.chest));
        // The file has no check-point section, and the loaded checkpoint equals the death point,
        // 12,2,12.
        assertEquals(Arrays.asList(12, 2, 12, false), loc(b.checkpoint));
        EnumMap<Boss.ArmorType, Byte> armor = new EnumMap<>(Boss.ArmorType.class);
        armor.put(Boss.ArmorType.PROJECTILE, (byte) 50);
        armor.put(Boss.ArmorType.FIRE, (byte) 44);
        assertEquals(armor, b.armor);
        assertEquals(Arrays.asList(AttackType.NULL, TargetType.DEFAULT, DirectionType.RANGE, 0, 40, 0, 0, 0, 0, ""),
                attack(b.attack.attacks.get(0)));
        YamlConfiguration s = new YamlConfiguration();
        s.set("direction", 4);
        // A direction of 4 is out of range, and constructing an attack from such a section throws.
        assertThrows(RuntimeException.class, () -> b.attack.new Attack(s));
    }

    @Test
    void packSetters() {
        Pack p = new Pack("Zombie", 3, 0, 0, 0, null, null);
        p.setBoots(null); // issue 13: clearing a slot of a pack without equipment was a NullPointerException
        p.setHand(new ItemStack(0));
        // Setting the hand on a pack with no equipment creates the five-slot array: helmet, chest,
        // leggings, boots, hand.
        assertArrayEquals(new ItemStack[] {null, null, null, null, new ItemStack(0)}, p.equip);
        p.setHand(new ItemStack(267));
        assertArrayEquals(new ItemStack[] {null, null, null, null, new ItemStack(267)}, p.equip);
        p.equip = new ItemStack[] {new ItemStack(0), new ItemStack(0), null, null, new ItemStack(0)};
        p.setHelmet(new ItemStack(298));
        // Setting the helmet also turns the id 0 items in the other slots into null.
        assertArrayEquals(new ItemStack[] {new ItemStack(298), null, null, null, null}, p.equip);
        p.setChest(new ItemStack(299));
        p.setLeggs(new ItemStack(300));
        p.setBoots(new ItemStack(301));
        assertArrayEquals(new ItemStack[] {new ItemStack(298), new ItemStack(299), new ItemStack(300), new ItemStack(301), null},
                p.equip);
        p.setHealth(12);
        // Health 0 is ignored and the earlier 12 stays.
        p.setHealth(0);
        assertEquals(12, p.getHealth());
        p.setName("");
        // An empty name reads back as "NULL", and & codes become § colour codes.
        assertEquals("NULL", p.getName());
        p.setName("&cBob");
        assertEquals("\u00a7cBob", p.getName());
    }

    private static HashSet<String> keys(String... k) {
        return new HashSet<>(Arrays.asList(k));
    }

    /**
     * The zone field is private, so reflection reads it: "ent" is the entry zone and "exit" the
     * exit zone, as the tests use them.
     */
    private static List<Object> zone(Dungeon d, String name) throws Exception {
        Field f = Dungeon.class.getDeclaredField(name);
        f.setAccessible(true);
        Dungeon.entry e = (Dungeon.entry) f.get(d);
        return Arrays.asList(e.world, e.x0, e.y0, e.z0, e.x1, e.y1, e.z1);
    }

    /**
     * A point is kept as a zone whose first corner is the position, so only x0, y0 and z0 are
     * compared.
     */
    private static List<Object> point(Dungeon.entry e) {
        return Arrays.asList(e.world, e.x0, e.y0, e.z0);
    }

    private static List<Object> loc(SmallLocation l) {
        return Arrays.asList(l.x, l.y, l.z, l.isNecessary);
    }

    /**
     * Gives an attack's fields as one list so that whole attacks compare in a single assertEquals,
     * in the order the expected lists use.
     */
    private static List<Object> attack(BossAttack.Attack a) {
        return Arrays.asList(a.type, a.target, a.direction, a.damage, a.period, a.amount, a.distance, a.range, a.shift, a.text);
    }
}
