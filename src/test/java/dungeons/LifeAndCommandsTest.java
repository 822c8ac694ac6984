/*
 * Drives the plug-in as players and the console do, on a fresh Host in its own temporary folder
 * for each test, and checks the exact chat replies and resulting state. Most tests build a dungeon
 * with bare or Host.keep, type lines through Host.cmd, and use told for accepted lines and refused
 * for lines whose refusal message is followed by the command's usage text. Other tests cover
 * enabling, disabling by config, stopping, tab completion and wand clicks. Expected strings keep
 * the plug-in's own spelling, so a reworded message fails here.
 */
package dungeons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_6_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enable, disable, the admin commands, their tab completion and the wand. */
class LifeAndCommandsTest {
    /**
     * The nine labels. The enable test expects each to use the shared executor cb and each but
     * ldcd to use the completer ctb. The disable test expects none of them to have an executor.
     */
    static final String[] COMMANDS = {"ldcd", "ldce", "ldcm", "ldep", "ldeb", "ldea", "ldrd", "ldtc", "ldet"};
    /**
     * The prefix on every plug-in reply; told and refused put it before the expected message.
     */
    static final String P = "[LokiDungeons]: ";
    /**
     * The reset code that follows coloured texts in the ldep name and ldet replies.
     */
    static final String R = ChatColor.RESET.toString();

    /**
     * JUnit makes a new empty folder for each test, so every Host starts with no dungeons file and
     * only the config Host writes.
     */
    @TempDir
    File dir;
    Host h;

    @BeforeEach
    void start() throws Exception {
        // This constructor writes "enable: true" before loading, so every test starts with an
        // enabled plug-in.
        h = new Host(dir);
    }

    /** Steve in the dungeon world with the empty dungeon "keep", 0,1,0 to 30,10,30. */
    Dungeon bare() {
        // Host.select takes its blocks from Steve's current world, so he is moved first and both
        // corners lie in the dungeon world.
        h.steve.teleport(h.dungeons().getSpawnLocation());
        h.select(0, 1, 0, 30, 10, 30);
        // The reset time 600 is later listed as 30s, which is 600 divided by 20.
        h.cmd("ldcd keep 600");
        return h.plugin.getDungeon("keep");
    }

    /** Steve types the line and the plug-in tells him P + msg. */
    void told(String msg, String line) {
        // The whole output of the line must equal the one message, so any extra reply line fails;
        // the line itself labels the failure.
        assertEquals(P + msg, h.cmd(line), line);
    }

    /** The plug-in says msg (none if null) and refuses the line, so the usage follows. */
    void refused(CraftPlayer p, String msg, String line) {
        // The first word is the label, and the expected usage comes from that label with <command>
        // replaced. For example, "LDRD" yields "/LDRD <dungeon>".
        String label = line.split(" ")[0];
        // Counting first limits the comparison to the messages this line produces. Dispatching
        // straight to p lets the same check run for Alex.
        int n = p.messages.size();
        h.server.dispatch(p, line);
        String usage = h.plugin.getCommand(label).getUsage().replace("<command>", label);
        // With msg null, only the usage line is expected. refused(null, "ldce keep door")
        // therefore checks that no error text is sent.
        assertEquals((msg == null ? "" : P + msg + "\n") + usage, String.join("\n", p.messages.subList(n, p.messages.size())), line);
    }

    void refused(String msg, String line) {
        refused(h.steve, msg, line);
    }

    /**
     * Shows only the world and first corner, e.g. "dungeons 5 2 5", which is enough for points
     * selected as a single block.
     */
    static String pt(Dungeon.entry e) {
        return e.world + " " + e.x0 + " " + e.y0 + " " + e.z0;
    }

    /**
     * A trailing space in line asks for the next word; the list comes back in the plug-in's order.
     */
    List<String> tab(String line) {
        return h.server.tabComplete(h.steve, line);
    }

    void tab(String line, String... want) {
        // Order matters here, so completions must come in exactly the listed order.
        assertEquals(Arrays.asList(want), tab(line), line);
    }

    /**
     * Counts zombies in the dungeon world only. keep's pack has 3, so init gives 3 and a reload
     * gives 0.
     */
    long zombies() {
        return h.dungeons().getEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).count();
    }

    @Test
    void enableCompletesConfigAndSetsUpPlugin() throws Exception {
        // Enabling completes config.yml with the defaults in this order. The select-wand value is
        // the item id Host.select and the wand test use.
        assertEquals("enable: true\nselect-wand: 369\nworld: dungeons\nblock-protect: true\n", h.read("config.yml"));
        for (String c : COMMANDS) {
            assertSame(h.plugin.cb, h.plugin.getCommand(c).getExecutor(), c);
            assertSame(c.equals("ldcd") ? null : h.plugin.ctb, h.plugin.getCommand(c).getTabCompleter(), c);
        }
        h.select(1, 64, 2, 3, 65, 4);
        // A single wand selection of two corners is enough to make Steve's positions full. The
        // players map is keyed by the lower-case name.
        assertTrue(h.plugin.players.get("steve").isFull());
        // Type 7 at 0,0,0 comes from the generator's layer at y 0. getHighestBlockAt answering y 1
        // shows that nothing stands above that floor.
        assertEquals(7, h.dungeons().getBlockAt(0, 0, 0).getTypeId());
        assertEquals(1, h.dungeons().getHighestBlockAt(0, 0).getY());
    }

    @Test
    void disabledByConfigKeepsDungeonsFile() throws Exception {
        // The dungeons file is written before the host starts. With a null config Host writes no
        // config.yml, and the completed config then reads "enable: false".
        File off = new File(dir, "off"), data = new File(off, "plugins/LokiDungeons/dungeons.lyaml");
        data.getParentFile().mkdirs();
        byte[] before = "keep:\n  reset-time: 600\n".getBytes("UTF-8");
        Files.write(data.toPath(), before);
        Host h = new Host(off, null);
        assertEquals("enable: false\nselect-wand: 369\nworld: dungeons\nblock-protect: true\n", h.read("config.yml"));
        assertFalse(h.plugin.isEnabled());
        for (String c : COMMANDS) {
            assertNull(h.plugin.getCommand(c).getExecutor(), c);
        }
        // A disabled plug-in creates no dungeon world and leaves the dungeons file byte for byte
        // as it was.
        assertNull(h.dungeons());
        assertArrayEquals(before, Files.readAllBytes(data.toPath()));
    }

    @Test
    void stopClearsDungeonWorldAndSaves() throws Exception {
        // init loads keep and spawns its pack. A pig goes into the main world, and a spider goes
        // into the dungeon world at 40,1,40, outside keep's bounds.
        h.keep();
        h.cmd("ldtc init keep");
        Entity pig = h.world().spawnEntity(h.world().getSpawnLocation(), EntityType.PIG);
        h.dungeons().spawnEntity(new Location(h.dungeons(), 40, 1, 40), EntityType.SPIDER);
        h.steve.teleport(h.dungeons().getSpawnLocation());
        h.server.stop();
        // After stop only Steve is left in the dungeon world, so even the spider outside every
        // dungeon is removed. The pig in the main world stays valid.
        assertEquals(Arrays.asList((Entity) h.steve), h.dungeons().getEntities());
        assertTrue(pig.isValid());
        assertEquals("[keep]", YamlConfiguration.loadConfiguration(h.file("dungeons.lyaml")).getKeys(false).toString());
        // A second Host on the same folder reads the saved file back, with keep's pack and boss
        // intact.
        Dungeon d = new Host(dir).plugin.getDungeon("keep");
        assertEquals(1, d.packes.size());
        assertEquals("Golem", d.bosses.get(0).boss_name);
    }

    @Test
    void ldcdCreatesFromSelectionAndLists() {
        h.select(0, 1, 0, 30, 10, 30);
        told("Dungeon was created. You must configurate it.", "ldcd keep 600");
        Dungeon d = h.plugin.getDungeon("keep");
        assertEquals("dungeons", d.world);
        assertArrayEquals(new int[] {0, 1, 0, 30, 10, 30, 600}, new int[] {d.x0, d.y0, d.z0, d.x1, d.y1, d.z1, d.resetTime});
        // The listing shows counts, the reset time in seconds (600 becomes 30s) and both flags,
        // which are false until init.
        told("keep: 0 packs, 0 bosses, reset time: 30s, isLoaded: false isCompleated: false", "ldcd");
    }

    @Test
    void ldcdRefusesWrongTimeNoSelectionSameName() {
        // One message covers both a missing selection and a taken name.
        String err = "Error! Dungeon with same name already created or you haven't select area!";
        refused(err, "ldcd keep 600");
        // Only corner 0 is set here, which counts as no selection.
        h.select(0, h.world().getBlockAt(0, 1, 0));
        refused(err, "ldcd keep 600");
        h.select(1, h.world().getBlockAt(30, 10, 30));
        // With both corners set, a time that is not a number is refused, and no dungeon is made.
        refused("Wrong time!", "ldcd keep soon");
        assertTrue(h.plugin.dungeons.isEmpty());
        h.cmd("ldcd keep 600");
        // KEEP clashes with keep, so dungeon names are compared ignoring case.
        refused(err, "ldcd KEEP 20");
        assertEquals(1, h.plugin.dungeons.size());
    }

    @Test
    void ldceSetsWaysInsideAndOutsideTheDungeonWorld() {
        // The meaning of each kind depends on Steve's world. In the dungeon world, enter sets a
        // point and exit a zone; in the main world, enter sets a zone and exit a point. respawn
        // sets a point in either world.
        Dungeon d = bare();
        h.select(5, 2, 5, 5, 2, 5);
        told("Entry point successfuly created!", "ldce keep enter");
        h.select(25, 2, 25, 28, 5, 28);
        told("Exit zone successfuly created!", "ldce keep exit");
        h.select(6, 2, 6, 6, 2, 6);
        told("Respawn point successfuly created!", "ldce keep respawn");
        assertEquals("dungeons 5 2 5", pt(d.getEnter()));
        // 26,3,26 lies inside 25..28, 2..5, 25..28.
        assertTrue(d.is_exit(26, 3, 26));
        assertEquals("dungeons 6 2 6", pt(d.getRespawn()));
        h.steve.teleport(h.world().getSpawnLocation());
        h.select(10, 64, 10, 12, 66, 12);
        told("Entry zone successfuly created!", "ldce keep enter");
        assertTrue(d.is_entry(11, 65, 12, "world"));
        // is_entry also compares the world name, so the same coordinates in the dungeon world do
        // not match.
        assertFalse(d.is_entry(11, 65, 12, "dungeons"));
        h.select(0, 64, 5, 0, 64, 5);
        told("Exit point successfuly created!", "ldce keep exit");
        assertEquals("world 0 64 5", pt(d.getExit()));
        h.select(1, 64, 1, 1, 64, 1);
        told("Respawn point successfuly created!", "ldce keep respawn");
        assertEquals("world 1 64 1", pt(d.getRespawn()));
    }

    @Test
    void ldceRefusesPositionsOnOrOutsideTheBounds() {
        Dungeon d = bare();
        // x 0 equals the bound x0, so a point on the edge is refused just like one outside.
        h.select(0, 5, 5, 0, 5, 5);
        refused("Wrong position!", "ldce keep enter");
        refused("Wrong position!", "ldce keep respawn");
        // The zone reaches x 30, which is the bound x1, so exit is refused as well.
        h.select(5, 5, 5, 30, 5, 5);
        refused("Wrong position!", "ldce keep exit");
        // An unknown kind gets the usage alone, with no error text.
        refused(null, "ldce keep door");
        assertNull(d.getEnter().world);
        assertNull(d.getRespawn().world);
        // 6,5,5 lies in the refused zone, so it shows that no exit zone was stored.
        assertFalse(d.is_exit(6, 5, 5));
    }

    @Test
    void ldcmAddsListsAndRemovesBossesAndPacks() {
        String g = "ldcm keep ";
        Dungeon d = bare();
        told("There is not any bosses.", g + "boss");
        h.select(20, 2, 20, 20, 2, 20);
        // The boss spawn is corner 0 of the one-block selection, as the check of 20 2 20 shows.
        told("Boss compleatly added.", g + "boss Golem Zombie 40");
        Boss b = d.bosses.get(0);
        assertEquals("Golem Zombie 40 20 2 20", b.boss_name + " " + b.boss_type + " " + b.boss_health + " " + b.boss_spawn.x + " " + b.boss_spawn.y + " " + b.boss_spawn.z);
        assertTrue(h.cmd(g + "boss").startsWith(P + "There is 1 bosses.\n" + P + "Golem Zombie, 40 health"));
        told("There is not any packs.", g + "pack");
        h.select(10, 2, 10, 12, 2, 12);
        // The pack is selected over 10..12 but listed at X:10 Z:10, so the pack records corner 0.
        told("Pack compleatly added!", g + "pack Zombie 3");
        Pack p = d.packes.get(0);
        // A pack's UID is its hashCode, and pack remove takes that same number.
        told("There is 1 packes.\n" + P + "UID:" + p.hashCode() + " Zombie*3, X:10, Y:2, Z:10", g + "pack");
        told("Pack compleatly removed!", g + "pack remove " + p.hashCode());
        assertTrue(d.packes.isEmpty());
    }

    @Test
    void ldcmRefusesWrongTypesNumbersAndIds() {
        String g = "ldcm keep ";
        Dungeon d = bare();
        // Remove is refused first because there are no packs at all.
        refused("There is not any packs.", g + "pack remove 1");
        refused("Wrong boss type!", g + "boss Golem Dragonx 40");
        // Negative health and zero health get different messages: -40 is "Wrong", 0 is "Too low".
        refused("Wrong boss health!", g + "boss Golem Zombie -40");
        refused("Too low health!", g + "boss Golem Zombie 0");
        refused("Wrong mob type!", g + "pack Dragonx 3");
        refused("Wrong amount number!", g + "pack Zombie many");
        refused(null, g + "mob");
        h.cmd(g + "pack Zombie 3");
        int id = d.packes.get(0).hashCode();
        // The id must be a plain number; "#" in front of it is a format error, while id + 1 parses
        // but matches no pack.
        refused("Wrong id format!", g + "pack remove #" + id);
        refused("Can't find pack with same ID!", g + "pack remove " + (id + 1));
        assertTrue(d.bosses.isEmpty());
        assertEquals(1, d.packes.size());
    }

    @Test
    void ldepEditsPackAndOpensEquipWindow() {
        Pack p = h.keep().packes.get(0);
        String e = "ldep keep " + p.hashCode() + " ";
        // & codes in the name become § codes, and the reply ends the name with R.
        told("Name of pack seted to \u00a7cGuard" + R + ".", e + "name &cGuard");
        assertEquals("\u00a7cGuard", p.getName());
        told("Name of pack cleared.", e + "name clear");
        assertEquals("NULL", p.getName());
        // The name is set directly so that the bare "name" line below has something to clear.
        p.setName("Guard");
        told("Name of pack cleared.", e + "name"); // issue 13: was an ArrayIndexOutOfBoundsException
        assertEquals("NULL", p.getName());
        told("health of 3 mobs seted to 20.", e + "health 20");
        // health 0 is answered with 20, and 20 stays stored.
        told("health of 3 mobs seted to 20.", e + "health 0");
        assertEquals(20, p.getHealth());
        told("Amount of mobs in pack seted to 5.", e + "amount 5");
        assertEquals(5, p.getAmount());
        // equip sends no message; it opens a window named "keep p <id>".
        assertEquals("", h.cmd(e + "equip"));
        assertEquals("keep p " + p.hashCode(), h.steve.getWindow().getName());
    }

    @Test
    void ldepRefusesWrongIdsAndValues() {
        Pack p = h.keep().packes.get(0);
        // A pack id that is not a number and one that matches no pack get the same message.
        refused("Wrong pack id!", "ldep keep first name Bob");
        refused("Wrong pack id!", "ldep keep " + (p.hashCode() + 1) + " name Bob");
        refused("Wrong value format!", "ldep keep " + p.hashCode() + " amount lots");
        // A missing value or an unknown field gets the usage alone, and the asserts below show
        // that nothing changed.
        refused(null, "ldep keep " + p.hashCode() + " amount");
        refused(null, "ldep keep " + p.hashCode() + " speed 3");
        assertEquals(3, p.getAmount());
        assertEquals("NULL", p.getName());
    }

    @Test
    void ldebEditsBoss() {
        String g = "ldeb keep Golem ";
        Dungeon d = h.keep();
        Boss b = d.bosses.get(0);
        // Boss names match ignoring case. loot with no argument opens the loot window, which shows
        // the existing loot.
        assertEquals("", h.cmd("ldeb keep golem loot"));
        assertEquals("keep l Golem", h.steve.getWindow().getName());
        assertEquals(new ItemStack(264, 3, (short) 0), h.steve.getWindow().getItem(0));
        // Each entry ends with ';'. "1:2-0:3;" adds an item of id 1, amount 2, data 3 after the
        // diamonds, since loot appends.
        told("Loot compleatly added.", g + "loot 1:2-0:3;");
        assertEquals(Arrays.asList(new ItemStack(264, 3, (short) 0), new ItemStack(1, 2, (short) 3)), b.boss_loot);
        told("Loot cleared.", g + "loot clear");
        assertTrue(b.boss_loot.isEmpty());
        h.cmd(g + "equip");
        assertEquals("keep a Golem", h.steve.getWindow().getName());
        assertTrue(h.cmd(g + "armor").startsWith(P + "Armor types list:\nContact"));
        // 300 is capped to 127.
        told("Fire armor value set to 127", g + "armor fire 300");
        told("Fire armor value = 127", g + "armor Fire");
        // Setting 0 removes the armor type from the map instead of storing a zero.
        told("Fire armor value set to 0", g + "armor Fire 0");
        assertFalse(b.armor.containsKey(Boss.ArmorType.FIRE));
        h.select(22, 2, 22, 22, 2, 22);
        // Setting the checkpoint position also marks it as necessary.
        told("Boss checkpoint position had completely set.", g + "positions checkpoint");
        assertTrue(b.checkpoint.isNecessary && b.checkpoint.x == 22);
        told("Boss name succesfuly changed.", g + "name Troll");
        // After the rename the boss is found only as Troll. A type change answers with two lines.
        told("Boss type changed!\n" + P + "Boss type succesfuly changed.", "ldeb keep Troll type Skeleton");
        h.cmd("ldeb keep Troll health 55");
        h.cmd("ldeb keep Troll exp 12");
        assertEquals("Troll Skeleton 55 12", b.boss_name + " " + b.boss_type + " " + b.boss_health + " " + b.drop_exp);
        told("Boss removes successful.", "ldeb keep Troll remove");
        assertTrue(d.bosses.isEmpty());
    }

    @Test
    void ldebRefusesWrongLootNamesAndNumbers() {
        String g = "ldeb keep Golem ";
        Dungeon d = h.keep();
        Boss b = d.bosses.get(0);
        // Without the closing ';' the loot is refused and the one item from keep remains.
        refused("Wrong loot.", g + "loot 1:2-0:3");
        h.select(5, 2, 5, 5, 2, 5);
        // A second boss, Ogre, exists only so that the rename below clashes with it.
        h.cmd("ldcm keep boss Ogre Zombie 10");
        // "OGRE" clashes with Ogre, so boss names are compared ignoring case.
        refused("Boss with same name already exist.", g + "name OGRE");
        refused("Too low health!", g + "health 0");
        refused("Wrong boss health!", g + "health lots");
        refused("Wrong boss type!", g + "type Dragonx");
        // Experience 0 is "Too low", while -1 is "Wrong", matching the split for health.
        refused("Too low experience!", g + "exp 0");
        refused("Wrong boss experience!", g + "exp -1");
        refused("Wrong armor type!", g + "armor Steel 3");
        refused("Wrong armor value!", g + "armor Fire much");
        refused("Wrong command.", g + "positions roof");
        assertEquals("Golem Zombie 40 0 1", b.boss_name + " " + b.boss_type + " " + b.boss_health + " " + b.drop_exp + " " + b.boss_loot.size());
        assertTrue(b.armor.isEmpty());
        assertEquals(2, d.bosses.size());
    }

    @Test
    void ldeaListsAddsEditsAndRemovesAttacks() {
        String g = "ldea keep Golem ";
        BossAttack a = h.keep().bosses.get(0).attack;
        told("Boss attacks list:", "ldea keep Golem");
        // A new attack gets the next index and defaults to NULL, amount 1, damage 5 and period 20.
        told("0. NULL*1 5D every 20 ticks in range 0 blocks.", g + "new");
        assertEquals(1, a.attacks.size());
        // type with an id but no value lists the attack types; the value below matches ignoring
        // case.
        assertTrue(h.cmd(g + "type 0").startsWith(P + "Attack types list:\nNULL\nArrow"));
        told("Boss attack #0 type set to Lightning.", g + "type 0 lightning");
        told("Traget types list:\nDEFAULT\nNEAREST\nRANDOM\nALL", g + "target 0");
        h.cmd(g + "target 0 nearest");
        told("Direction types list:\nSIGHT\nDOWNFALL\nINSIDE\nRANGE", g + "direction 0");
        h.cmd(g + "direction 0 Range");
        told("Boss attack damage set to 7.", g + "damage 0 7");
        for (String f : new String[] {"period 0 40", "shift 0 5", "amount 0 2", "distance 0 8", "range 0 4"}) {
            h.cmd(g + f);
        }
        BossAttack.Attack at = a.attacks.get(0);
        assertEquals("Lightning NEAREST RANGE 7 40 5 2 8 4", at.type + " " + at.target + " " + at.direction + " " + at.damage + " "
                + at.period + " " + at.shift + " " + at.amount + " " + at.distance + " " + at.range);
        told("1. NULL*1 5D every 20 ticks in range 0 blocks.", g + "new");
        // The listing's "in range" shows the distance field (8), not range (4).
        told("Removed attack #0 Lightning*2 7D every 40 ticks in range 8 blocks.", g + "remove 0");
        assertEquals(1, a.attacks.size());
        // Removing #0 renumbers the list, so the NULL attack created second is now #0.
        assertEquals(BossAttack.AttackType.NULL, a.attacks.get(0).type);
    }

    @Test
    void ldeaRefusesWrongIdsNamesAndValues() {
        String g = "ldea keep Golem ";
        BossAttack a = h.keep().bosses.get(0).attack;
        h.cmd(g + "new");
        // Only #0 exists, so 1 is out of range.
        refused("Wrong id!", g + "remove 1");
        refused("Wrong id!", g + "type"); // issue 13: was an ArrayIndexOutOfBoundsException
        // An id that is not a number is refused as "Wrong id!", not with a format message.
        refused("Wrong id!", g + "damage first 9");
        refused("Wrong target type.", g + "target 0 Farthest");
        refused("Wrong direction type.", g + "direction 0 Up");
        refused("Wrong value!", g + "damage 0 -9");
        // An unknown field gets the usage alone.
        refused(null, g + "speed 0 9");
        BossAttack.Attack at = a.attacks.get(0);
        // The attack keeps its defaults, DEFAULT SIGHT and damage 5, after every refused line.
        assertEquals("1 DEFAULT SIGHT 5", a.attacks.size() + " " + at.target + " " + at.direction + " " + at.damage);
    }

    @Test
    void ldetShowsAndSetsTexts() {
        String g = "ldet keep Golem ";
        Boss b = h.keep().bosses.get(0);
        // With no text set, the reply shows empty quotes with only R inside.
        told("boss final words:\n\"" + R + "\"", g + "end");
        told("boss final words are correctly set.", g + "end &cYou got me");
        // Each word is stored followed by a space, and & stays untranslated in storage.
        assertEquals("&cYou got me ", b.deathText);
        // The text is shown with & turned into § and R added at the end.
        told("boss final words:\n\"\u00a7cYou got me " + R + "\"", g + "end");
        told("boss spawn words are correctly set.", g + "init Who dares");
        assertEquals("Who dares ", b.initText);
        told("boss spawn words:\n\"Who dares " + R + "\"", g + "init");
        // An attack must exist before its words can be set; the id 0 refers to it.
        h.cmd("ldea keep Golem new");
        told("boss attack words are correctly set.", g + "attack 0 Burn");
        assertEquals("Burn ", b.attack.attacks.get(0).text);
        told("attack words:\n\"Burn " + R + "\"", g + "attack 0");
        refused("Wrong id!", g + "attack 1 Freeze");
        refused("Wrong id!", g + "attack"); // issue 13: was an ArrayIndexOutOfBoundsException
        refused(null, g + "shout Hi");
    }

    @Test
    void ldrdRemovesDungeon() {
        h.keep();
        // The name is matched ignoring case.
        told("Dungeon compleatly removed!", "ldrd KEEP");
        assertTrue(h.plugin.dungeons.isEmpty());
    }

    @Test
    void unknownDungeonBossOrSelectionIsRefused() {
        bare();
        for (String c : new String[] {"ldce nope enter", "ldcm nope boss", "ldep nope 1 name Bob", "ldrd nope"}) {
            // These four commands spell the message "Cann't". The three boss commands below spell
            // it "Can't", and the test expects each spelling exactly.
            refused("Cann't find dungeon!", c);
        }
        for (String c : new String[] {"ldeb nope Golem equip", "ldea nope Golem", "ldet nope Golem end"}) {
            refused("Can't find dungeon!", c);
            // keep has no boss yet, so the boss commands are refused before any boss name is read.
            refused("There is not any bosses.", c.replace("nope", "keep"));
        }
        // ldtc answers without the usage, so told is used here instead of refused.
        told("Cann't find dungeon!", "ldtc reload nope");
        told("can't find dungeon.", "ldtc init nope");
        h.select(20, 2, 20, 20, 2, 20);
        h.cmd("ldcm keep boss Golem Zombie 40");
        for (String c : new String[] {"ldeb keep Ogre equip", "ldea keep Ogre", "ldet keep Ogre end"}) {
            refused("There is not boss with same name.", c);
        }
        // Alex has the create permission but no selection, so every creating command is refused.
        // The messages differ between "haven't" and "hadn't".
        CraftPlayer alex = h.server.join("Alex", false);
        alex.permissions.add("lokidungeons.create");
        alex.teleport(h.dungeons().getSpawnLocation());
        refused(alex, "Error! Dungeon with same name already created or you haven't select area!", "ldcd hall 600");
        refused(alex, "You haven't select area!", "ldce keep enter");
        refused(alex, "You hadn't select area!", "ldcm keep boss Ogre Zombie 9");
        refused(alex, "You hadn't select area!", "ldcm keep pack Zombie 3");
        refused(alex, "You hadn't select position 0!", "ldeb keep Golem positions init");
        Dungeon d = h.plugin.getDungeon("keep");
        assertEquals(1, h.plugin.dungeons.size());
        assertEquals(1, d.bosses.size());
        assertTrue(d.packes.isEmpty());
        // None of the refused lines changed the dungeon list, bosses, packs or entry.
        assertNull(d.getEnter().world);
    }

    @Test
    void ldtcReloadsSavesLoadsInitsAndTeleports() {
        String g = "ldtc ";
        // A reload with no dungeons reports the empty list.
        told("Dungeons list is empty!", g + "reload");
        Dungeon d = h.keep();
        told("keep dungeon inited.", g + "init keep");
        assertTrue(d.loaded);
        assertEquals(3, zombies());
        // Init sets the block at Golem's death position, 21,2,21, to id 7.
        assertEquals(7, h.dungeons().getBlockAt(21, 2, 21).getTypeId());
        told("Dungeon succesfuly reloaded.", g + "reload keep");
        // Reloading one dungeon unloads it and removes its mobs.
        assertFalse(d.loaded);
        assertEquals(0, zombies());
        h.cmd(g + "init keep");
        told("All dungeons succesfuly reloaded.", g + "reload");
        assertEquals(0, zombies());
        // Reloading all dungeons does not write the dungeons file; only save does.
        assertFalse(h.file("dungeons.lyaml").exists());
        told("All dungeons succesfuly saved.", g + "save");
        assertEquals("[keep]", YamlConfiguration.loadConfiguration(h.file("dungeons.lyaml")).getKeys(false).toString());
        h.cmd("ldrd keep");
        // ldrd removed keep, and load brings it back from the saved file with its pack.
        told("1 dungeons loaded.", g + "load");
        assertEquals(1, h.plugin.getDungeon("keep").packes.size());
        assertEquals("", h.cmd(g + "tp dungeons"));
        // tp sends no message and takes effect only after one server tick.
        assertEquals("world", h.steve.getWorld().getName());
        h.tick(1);
        // In the dungeon world Steve lands at y 1, above the floor at y 0.
        assertEquals("dungeons 1", h.steve.getWorld().getName() + " " + h.steve.getLocation().getBlockY());
        h.cmd(g + "tp world");
        h.tick(1);
        assertEquals("world 64", h.steve.getWorld().getName() + " " + h.steve.getLocation().getBlockY());
        // No subcommand is refused with an error and the usage. An unknown world gets the usage
        // alone.
        refused("Command can't be null!", "ldtc");
        refused(null, g + "tp moon");
    }

    @Test
    void consoleUsageAndPermissionRefusals() {
        h.keep();
        List<String> console = new ArrayList<>();
        h.server.dispatch(new ConsoleCommandSender() {
            public void sendMessage(String m) {
                console.add(m);
            }
        }, "ldrd keep");
        // The console gets only "Only by player!", with no usage, and keep is kept.
        assertEquals(Arrays.asList("Only by player!"), console);
        // The typed label is used in the usage, upper case included.
        assertEquals("/LDRD <dungeon>", h.cmd("LDRD"));
        CraftPlayer alex = h.server.join("Alex", false);
        h.server.dispatch(alex, "ldcd");
        h.server.dispatch(alex, "ldrd keep");
        // Without the permission, Alex's lines neither mention keep nor remove it.
        assertFalse(String.join("\n", alex.messages).contains("keep"));
        assertNotNull(h.plugin.getDungeon("keep"));
        alex.permissions.add("lokidungeons.create");
        h.server.dispatch(alex, "ldrd keep");
        assertNull(h.plugin.getDungeon("keep"));
    }

    @Test
    void tabCompletesNamesSubcommandsAndIds() {
        // Pack ids are completed as the decimal form of the hashCode.
        String pack = String.valueOf(h.keep().packes.get(0).hashCode());
        h.cmd("ldea keep Golem new");
        for (String c : new String[] {"ldce ", "ldcm ", "ldep ", "ldeb ", "ldea ", "ldet ", "ldrd ", "ldtc init "}) {
            tab(c, "keep");
        }
        tab("ldtc ", "reload", "save", "load", "init", "tp");
        // tp completes the world names.
        tab("ldtc tp ", "dungeons", "world");
        tab("ldce keep ", "exit", "enter", "respawn");
        tab("ldcm keep ", "boss", "pack");
        assertTrue(tab("ldcm keep pack ").containsAll(Arrays.asList("remove", "Zombie", "Skeleton")));
        tab("ldcm keep pack remove ", pack);
        tab("ldep keep ", pack);
        tab("ldep keep " + pack + " ", "name", "health", "amount", "equip");
        tab("ldeb keep ", "Golem");
        tab("ldeb keep Golem ", "positions", "loot", "equip", "name", "type", "health", "exp", "armor", "remove");
        tab("ldeb keep Golem positions ", "start", "init", "death", "chest", "checkpoint");
        tab("ldea keep ", "Golem");
        tab("ldea keep Golem ", "new", "remove", "type", "damage", "amount", "distance", "period", "shift", "range", "target", "direction");
        // Attack ids complete as their indices; only #0 exists here.
        tab("ldea keep Golem damage ", "0");
        assertTrue(tab("ldea keep Golem type 0 ").contains("Lightning"));
        tab("ldea keep Golem direction 0 ", "SIGHT", "DOWNFALL", "INSIDE", "RANGE");
        tab("ldet keep ", "Golem");
        tab("ldet keep Golem ", "end", "init", "attack");
        tab("ldet keep Golem attack ", "0");
    }

    @Test
    void wandClicksSelectCornersAndAreCancelled() {
        // A wand click is cancelled and reported in light purple. Left sets corner 0 and right
        // sets corner 1, with negative coordinates kept as they are.
        assertTrue(click(Action.LEFT_CLICK_BLOCK, 369, 3, 64, 5).isCancelled());
        assertTrue(click(Action.RIGHT_CLICK_BLOCK, 369, 7, 70, -9).isCancelled());
        String c = ChatColor.LIGHT_PURPLE.toString();
        assertEquals(Arrays.asList(c + "Position 0 x:3; y:64; z:5", c + "Position 1 x:7; y:70; z:-9"), h.steve.messages);
        LokiDungeons.positions p = h.plugin.players.get("steve");
        assertArrayEquals(new int[] {3, 64, 5, 7, 70, -9}, new int[] {p.getX0(), p.getY0(), p.getZ0(), p.getX1(), p.getY1(), p.getZ1()});
        // Any other item in hand is not cancelled, sends no message and leaves corner 0 at 3.
        assertFalse(click(Action.LEFT_CLICK_BLOCK, 280, 1, 64, 1).isCancelled());
        assertEquals(2, h.steve.messages.size());
        assertEquals(3, p.getX0());
    }

    /**
     * Clicks a block of the main world with the given item in hand and returns the event after the
     * listeners ran, so its cancellation can be checked.
     */
    PlayerInteractEvent click(Action a, int item, int x, int y, int z) {
        h.steve.setItemInHand(new ItemStack(item));
        return h.call(new PlayerInteractEvent(h.steve, a, h.steve.getItemInHand(), h.world().getBlockAt(x, y, z)));
    }

}
