/*
 * Runs the plugin: on enable it fills config defaults, registers commands and the event listener,
 * reads saved dungeons from dungeons.lyaml and creates the dungeon world with its own generator;
 * on disable it clears that world's mobs and writes the dungeons back. Players pick two corner
 * blocks, kept per lowercased name in players, and createDungeon turns a full pair into a Dungeon
 * in the configured world. load_dungeon spawns a dungeon's packs and schedules a ReloadDungeon
 * task that unloads it again after the dungeon's reset time. The plugin passes itself to the
 * listener and command handlers.
 */
package dungeons;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public class LokiDungeons extends JavaPlugin {

    /**
     * Corner selections keyed by lowercased player name; select creates an entry on first use.
     */
    public HashMap<String, positions> players = new HashMap<String, positions>();
    public List<Dungeon> dungeons = new ArrayList<Dungeon>();
    public List<BossEntity> bosses = new ArrayList<BossEntity>();
    /**
     * Name of the dungeon world, set by initConfig before onEnable creates that world.
     */
    public String world;
    /**
     * Item id read from the select-wand key.
     */
    public int wand;
    public boolean blockProtect;
    protected listener l;
    protected commandBlock cb;
    protected commandTabBlock ctb;

    /**
     * Order matters here: the world name comes from initConfig, so config must load before world
     * creation, and a disabled config returns before l is set, which onDisable checks.
     */
    @Override
    public void onEnable() {
        Logger log = this.getServer().getLogger();
        log.info("[LokiDungeons]: enabeling...");

        VisualEffects.init();

        log.info("[LokiDungeons]: load config...");
        this.initConfig();
        if (!this.getConfig().getBoolean("enable")) {
            log.info("[LokiDungeons]: disabeled by config.");
            this.getServer().getPluginManager().disablePlugin(this);
            return;
        }
        log.info("[LokiDungeons]: config loaded.");
        log.info("[LokiDungeons]: load commands...");
        this.initCommands();
        log.info("[LokiDungeons]: commands loaded.");
        log.info("[LokiDungeons]: load dungeons...");
        this.loadDungeons();
        log.info("[LokiDungeons]: dungeons loaded.");
        log.info("[LokiDungeons]: hooking...");
        l = new listener(this);
        this.getServer().getPluginManager().registerEvents(l, this);
        log.info("[LokiDungeons]: hooked.");

        log.info("[LokiDungeons]: load world...");
        // createWorld loads the world if it already exists and otherwise generates it with the
        // given generator.
        WorldCreator creator = new WorldCreator(world);
        creator.generator(new generator());
        creator.environment(World.Environment.NORMAL);
        this.getServer().createWorld(creator);
        log.info("[LokiDungeons]: world loaded.");

        // A failed metrics start is only logged, and enabling carries on.
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
            getServer().getLogger().severe("[LokiFix]: I'm failed to submit the statistic.:'(");
            getServer().getLogger().severe(" 00          00 ");
            getServer().getLogger().severe("0  000    000  0");
            getServer().getLogger().severe("  0 X 0  0 X 0  ");
            getServer().getLogger().severe("   000    000   ");
            getServer().getLogger().severe("  O             ");
            getServer().getLogger().severe("  O         O   ");
            getServer().getLogger().severe("            O   ");
            getServer().getLogger().severe("     000000     ");
            getServer().getLogger().severe("    0      0    ");
        }

        //@Formatter:Off
        log.info("000          00      0 ");
        log.info(" 0            0        ");
        log.info(" 0      000   0  00 00 ");
        log.info(" 0     0   0  0 0    0 ");
        log.info(" 0     0   0  00     0 ");
        log.info(" 0   0 0   0  0 0    0 ");
        log.info("000000  000  00  00 000");
        log.info("0000                                         000 ");
        log.info(" 0  0                                       0   0");
        log.info(" 0   0 00  00  0 00    00   00   00  0 00   0    ");
        log.info(" 0   0  0  0    0  0  0  0 0  0 0  0  0  0   000 ");
        log.info(" 0   0  0  0    0  0  0  0 0000 0  0  0  0      0");
        log.info(" 0  0   0  0    0  0   000 0    0  0  0  0  0   0");
        log.info("0000     00 00 00  00    0  000  00  00  00  000 ");
        log.info("                      000                        ");
        //@Formatter:On  

        log.info("[LokiDungeons]: compleatly enabeled.");
    }

    @Override
    public void onDisable() {
        Logger log = this.getServer().getLogger();
        log.info("[LokiDungeons]: disabeling...");
        // Bukkit.getWorld returns null when the world is not loaded, and cleanup is skipped then.
        // Players, item frames and paintings stay; every other entity is removed.
        if(Bukkit.getWorld(world) != null) {
            for(Entity e : Bukkit.getWorld(world).getEntities()) {
                if(e.getType() != EntityType.PLAYER && e.getType() != EntityType.ITEM_FRAME && e.getType() != EntityType.PAINTING) {
                    e.remove();
                }
            }
        }

        // l is null when enabling stopped at the config check. Nothing was loaded then, so saving
        // would only empty the dungeons file.
        if(l == null) {
            return;
        }
        // end removes the chest from l.chests, so a copy is walked.
        for(listener.LootChest lc : new ArrayList<listener.LootChest>(l.chests)) {
            lc.end();
        }
        log.info("[LokiDungeons]: saving dungeons...");
        this.saveDungeons();
        log.info("[LokiDungeons]: dungeons saved.");
        log.info("[LokiDungeons]: compleatly disabeled.");
    }

    /**
     * Fails when the player has no selection, when either corner is missing, or when a dungeon
     * with that name exists, compared case-insensitively.
     */
    public boolean createDungeon(String player, String name, int resetTime) {
        if(!players.containsKey(player.toLowerCase())) {
            return false;
        }
        positions pos = players.get(player.toLowerCase());
        // isFull checks only x0 and x1, but set0 and set1 fill all three axes together, so the y
        // and z getters below do not unbox null.
        if(!pos.isFull()) {
            return false;
        }
        for(Dungeon d : dungeons) {
            if(d.name.equalsIgnoreCase(name)) {
                return false;
            }
        }
        dungeons.add(new Dungeon(name, world, pos.getX0(), pos.getY0(), pos.getZ0(), pos.getX1(), pos.getY1(), pos.getZ1(), resetTime));
        return true;
    }

    /**
     * Resets every dungeon: all entities in the dungeon world except players, item frames and
     * paintings are removed, then each dungeon is unloaded, its packs spawned and a reset task
     * scheduled. Needs the world loaded, which onEnable does.
     */
    public void load_dungeon() {
        for(Entity e : Bukkit.getWorld(world).getEntities()) {
            if(e.getType() != EntityType.PLAYER && e.getType() != EntityType.ITEM_FRAME && e.getType() != EntityType.PAINTING) {
                e.remove();
            }
        }

        for(Dungeon d : dungeons) {
            d.reloadBosses();
            // unload also cancels the previous reset task, so each dungeon has one pending task
            // after this loop.
            d.unload();

            for(Pack p : d.packes) {
                p.spawn();
            }

            d.loaded = true;
            // The delay is in server ticks; when it runs, ReloadDungeon unloads the dungeon.
            d.reloadThreadId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, new ReloadDungeon(d), d.resetTime);
        }

    }

    /**
     * Resets only the first dungeon whose name matches case-insensitively; an unknown name does
     * nothing. Only entities strictly inside its box are removed, so those on boundary blocks
     * stay.
     */
    public void load_dungeon(String name) {
        Location lb = null;
        for(Dungeon d : dungeons) {
            if(d.name.equalsIgnoreCase(name)) {
                for(Entity e : Bukkit.getWorld(world).getEntities()) {
                    if(e.getType() != EntityType.PLAYER && e.getType() != EntityType.ITEM_FRAME && e.getType() != EntityType.PAINTING) {
                        if(d.in_this(e.getLocation().getBlockX(), e.getLocation().getBlockY(), e.getLocation().getBlockZ())) {
                            e.remove();
                        }
                    }
                }
                if(!d.packes.isEmpty()) {
                    for(Pack p : d.packes) {
                        p.spawn();
                    }
                }
                d.reloadBosses();
                if(!d.bosses.isEmpty()) {
                    for(Boss b : d.bosses) {
                        //set block

                        lb = new Location(Bukkit.getWorld(world), b.death.x, b.death.y, b.death.z);
                        lb.getChunk().load();
                        Bukkit.getWorld(world).getBlockAt(lb).setTypeId(7);

                        lb = new Location(Bukkit.getWorld(world), b.checkpoint.x, b.checkpoint.y, b.checkpoint.z);
                        if(b.checkpoint.isNecessary) {
                            Bukkit.getWorld(world).getBlockAt(lb).setTypeId(7);
                        }
                    }
                }

                d.loaded = true;
                // This id is what unload cancels later.
                d.reloadThreadId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, new ReloadDungeon(d), d.resetTime);
                break;

            }
        }
    }

    /**
     * Returns false only when no dungeon has that name.
     */
    public boolean reloadDungeon(String name) {
        Dungeon d = getDungeon(name);

        if(d == null) {
            return false;
        }
        d.unload();
        return true;
    }

    /**
     * Returns false when there are no dungeons, true otherwise.
     */
    public boolean reloadDungeon() {
        if(!dungeons.isEmpty()) {
            for(Dungeon d : dungeons) {
                d.unload();
            }
            return true;
        }
        return false;
    }

    public Dungeon getDungeon(String name) {
        for(Dungeon d : dungeons) {
            if(d.name.equalsIgnoreCase(name)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Fills any key that is missing or of the wrong type with a default, then saves so the file
     * lists every key. Because enable defaults to false, the plugin disables itself until the file
     * sets it true.
     */
    private void initConfig() {
        FileConfiguration config = this.getConfig();
        if (!config.isBoolean("enable")) {
            config.set("enable", false);
        }
        if (!config.isInt("select-wand")) {
            config.set("select-wand", 369);
        }
        wand = config.getInt("select-wand");

        if (!config.isString("world")) {
            config.set("world", "dungeons");
        }
        world = config.getString("world");

        if(!config.isBoolean("block-protect")) {
            config.set("block-protect", true);
        }
        blockProtect = config.getBoolean("block-protect");
        this.saveConfig();
    }

    /**
     * Stores the clicked block as corner 0 or corner 1 for the player; always returns true.
     */
    public boolean select(Block b, boolean zero, String name) {
        if (!players.containsKey(name.toLowerCase())) {
            players.put(name.toLowerCase(), new positions());
        }
        LokiDungeons.positions p = players.get(name.toLowerCase());
        if (zero) {
            p.set0(b);
        } else {
            p.set1(b);
        }
        this.players.remove(name.toLowerCase());
        this.players.put(name.toLowerCase(), p);
        return true;
    }

    /**
     * Rewrites the whole file from the in-memory list: the old file is deleted and an empty
     * configuration is filled. Each dungeon is unloaded before saving, which removes its spawned
     * entities and cancels its reset task. An IOException is only logged.
     */
    protected void saveDungeons() {
        try {
            File f = new File(this.getDataFolder(), "dungeons.lyaml");
            if(f.exists()) {
                this.deleteDirectory(f);
            }
            f.createNewFile();
            FileConfiguration config = YamlConfiguration.loadConfiguration(f);
            for(Dungeon d : dungeons) {
                d.unload();
                d.save(config);
            }

            config.save(f);
        } catch (IOException ex) {
            Logger.getLogger(LokiDungeons.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Merges one dungeon into the existing file, creating the file if needed; Dungeon.save clears
     * that dungeon's old section first, so the others are kept and this one is replaced.
     */
    public void saveDungeon(Dungeon d) {
        try {
            File f = new File(this.getDataFolder(), "dungeons.lyaml");
            if(!f.exists()) {
                f.createNewFile();
            }

            FileConfiguration config = YamlConfiguration.loadConfiguration(f);
            d.save(config);
            config.save(f);
        } catch (IOException ex) {
            Logger.getLogger(LokiDungeons.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each top-level key in the file is one dungeon name; with no file, the list stays empty.
     */
    protected void loadDungeons() {
        File f = new File(this.getDataFolder(), "dungeons.lyaml");
        if(f.exists()) {

            FileConfiguration config = YamlConfiguration.loadConfiguration(f);
            for(String s : config.getKeys(false)) {
                dungeons.add(new Dungeon(config.getConfigurationSection(s), this));
            }
            this.getServer().getLogger().info("[LokiDungeons]: " + config.getKeys(false).size() + " dungeons loaded.");
        } else {
            this.getServer().getLogger().info("[LokiDungeons]: can't find dungeons file.");
        }
    }

    /**
     * Every name must be declared in the plugin descriptor, since getCommand returns null
     * otherwise; ldcd is the only one set here without a tab completer.
     */
    private void initCommands() {
        cb = new commandBlock(this);
        ctb = new commandTabBlock(this);

        this.getCommand("ldcd").setExecutor(cb);

        this.getCommand("ldce").setExecutor(cb);
        this.getCommand("ldce").setTabCompleter(ctb);

        this.getCommand("ldcm").setExecutor(cb);
        this.getCommand("ldcm").setTabCompleter(ctb);

        this.getCommand("ldep").setExecutor(cb);
        this.getCommand("ldep").setTabCompleter(ctb);

        this.getCommand("ldeb").setExecutor(cb);
        this.getCommand("ldeb").setTabCompleter(ctb);

        this.getCommand("ldea").setExecutor(cb);
        this.getCommand("ldea").setTabCompleter(ctb);

        this.getCommand("ldrd").setExecutor(cb);
        this.getCommand("ldrd").setTabCompleter(ctb);

        this.getCommand("ldtc").setExecutor(cb);
        this.getCommand("ldtc").setTabCompleter(ctb);

        this.getCommand("ldet").setExecutor(cb);
        this.getCommand("ldet").setTabCompleter(ctb);
    }

    /**
     * A player's two selected corners; a null coordinate means that corner is not chosen yet.
     */
    public class positions {

        private Integer x0;
        private Integer y0;
        private Integer z0;
        private Integer x1;
        private Integer y1;
        private Integer z1;

        public boolean isFull() {
            if (x0 != null && x1 != null) {
                return true;
            }
            return false;
        }

        /**
         * True once corner 0 is chosen, whatever corner 1 holds.
         */
        public boolean isHalf() {
            if (x0 == null) {
                return false;
            }
            return true;
        }

        /**
         * The getters unbox, so reading an unset corner throws NullPointerException; check isFull
         * first.
         */
        public int getX0() {
            return x0;
        }

        public int getY0() {
            return y0;
        }

        public int getZ0() {
            return z0;
        }

        public int getX1() {
            return x1;
        }

        public int getY1() {
            return y1;
        }

        public int getZ1() {
            return z1;
        }

        public void set0(Block b) {
            x0 = b.getX();
            y0 = b.getY();
            z0 = b.getZ();
        }

        public void set1(Block b) {
            x1 = b.getX();
            y1 = b.getY();
            z1 = b.getZ();
        }
    }

    /**
     * Static, so it holds only the dungeon and not the plugin.
     */
    private static class ReloadDungeon implements Runnable {

        private Dungeon dungeon;

        public ReloadDungeon(Dungeon d) {
            dungeon = d;
        }

        @Override
        public void run() {
            // Cleared before unload so that unload does not try to cancel the task that is running
            // now.
            dungeon.reloadThreadId = 0;
            dungeon.unload();
        }
    }

    /**
     * Deletes a file, or a directory after its contents, because File.delete fails on a non-empty
     * directory. Failures are ignored.
     */
    private void deleteDirectory(File dir) {
        if(dir.isDirectory()) {
            String[] children = dir.list();
            for(int i = 0; i < children.length; i++) {
                File child = new File(dir, children[i]);
                deleteDirectory(child);
            }
            dir.delete();
        } else {
            dir.delete();
        }
    }

    public static EntityType[] projectiles = new EntityType[]{
        EntityType.ARROW, EntityType.EGG, EntityType.ENDER_PEARL,
        EntityType.FIREBALL, EntityType.FISHING_HOOK,
        EntityType.SMALL_FIREBALL, EntityType.SNOWBALL,
        EntityType.THROWN_EXP_BOTTLE, EntityType.WITHER_SKULL
    };

    /**
     * A linear scan of projectiles.
     */
    protected static boolean isProjectile(EntityType et) {
        for(EntityType p : projectiles) {
            if(et == p) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a space after every element, the last one included: {"a", "b"} gives "a b ", and an
     * empty array gives an empty string.
     */
    public static String arrayToString(String[] array) {
        StringBuilder sb = new StringBuilder();
        for(String s : array) {
            sb.append(s).append(" ");
        }
        return sb.toString();
    }

}
