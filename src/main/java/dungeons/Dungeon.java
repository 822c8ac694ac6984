/*
 * Models one dungeon as a box of blocks in a world, with its mob packs, its bosses and the
 * entities it has spawned, plus five entries for its enter and exit zones and points and its
 * respawn point. A dungeon is built either from raw coordinates or from its configuration section,
 * and save writes the same layout back so the section constructor can read it again. The box and
 * zone tests accept the two corners in either order. unload and reloadBosses reset the run state,
 * and allKilled flags completion once every boss is defeated.
 */
package dungeons;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;

public class Dungeon {

    public final String world;
    public final String name;
    /**
     * The entries: ent is the enter zone tested by is_entry, enter the enter point, exit the zone
     * tested by is_exit, wexit the exit point returned by getExit, and respawn the respawn point.
     */
    private entry ent = new entry();
    private entry enter = new entry();
    private entry exit = new entry();
    private entry wexit = new entry();
    private entry respawn = new entry();    
    /**
     * These run-state fields are never written by save and start false on every construction.
     */
    public transient boolean loaded;
    public transient boolean compleated;
    /**
     * Id of the pending reset task, or 0 when none is pending; unload cancels only a nonzero id.
     */
    public transient int reloadThreadId;
    public List<Boss> bosses = new ArrayList<>();
    public List<Pack> packes = new ArrayList<>();
    public List<Entity> spawned = new ArrayList<>();
    
    public final int x0;
    public final int x1;
    public final int y0;
    public final int y1;
    public final int z0;
    public final int z1;
    public final int resetTime;
    
    public Dungeon(String sname, String sworld, int sx0, int sy0, int sz0, int sx1, int sy1, int sz1, int restime) {
        name = sname;
        world = sworld;
        x0 = sx0;
        x1 = sx1;
        y0 = sy0;
        y1 = sy1;
        z0 = sz0;
        z1 = sz1;
        resetTime = restime;
        loaded = false;
        compleated = false;
    }
    
    /**
     * Reads the layout save writes: the bounds section holds the box and all five entries, while
     * packages and bosses sit beside it.
     */
    public Dungeon(ConfigurationSection root, LokiDungeons plugin) {
        name = root.getName();
        ConfigurationSection cs = root.getConfigurationSection("bounds");
        world = cs.getString("world");
        x0 = cs.getInt("x0");
        y0 = cs.getInt("y0");
        z0 = cs.getInt("z0");
        x1 = cs.getInt("x1");
        y1 = cs.getInt("y1");
        z1 = cs.getInt("z1");
        resetTime = root.getInt("reset-time");
        enter = new entry(cs.getConfigurationSection("enter-point"));
        wexit = new entry(cs.getConfigurationSection("exit-point"));
        ent = new entry(cs.getConfigurationSection("enter-zone"));
        exit = new entry(cs.getConfigurationSection("exit-zone"));
        respawn = new entry(cs.getConfigurationSection("respawn-point"));
        
        // This key must match the one save writes, or saved packs are not found.
        cs = root.getConfigurationSection("packeges");
        for(String s : cs.getKeys(false)) {
            packes.add(new Pack(cs.getConfigurationSection(s), plugin, this));
        }
        cs = root.getConfigurationSection("bosses");
        for(String s : cs.getKeys(false)) {
            bosses.add(new Boss(cs.getConfigurationSection(s), this));
        }
        
        loaded = false;
        compleated = false;
    }
    
    public void save(FileConfiguration config) {
        // Clearing the old section first keeps stale keys, such as removed packs or bosses, out of
        // the rewritten one.
        config.set(name, null);
        ConfigurationSection root = config.createSection(name);
        ConfigurationSection cs = root.createSection("bounds");
        cs.set("world", world);
        cs.set("x0", x0);
        cs.set("y0", y0);
        cs.set("z0", z0);
        cs.set("x1", x1);
        cs.set("y1", y1);
        cs.set("z1", z1);
        root.set("reset-time", resetTime);
        enter.savePoint(cs.createSection("enter-point"));
        wexit.savePoint(cs.createSection("exit-point"));
        ent.saveZone(cs.createSection("enter-zone"));
        exit.saveZone(cs.createSection("exit-zone"));
        respawn.savePoint(cs.createSection("respawn-point"));
        
        // Both lists get a section even when empty, so a saved dungeon always has the sections the
        // loading constructor iterates.
        cs = root.createSection("packeges");
        for(Pack p : packes) {
           p.save(cs);
        }
        cs = root.createSection("bosses");
        for(Boss b : bosses) {
           b.save(cs);
        }
    }
    
    /**
     * Ends the current run: bosses are reset, any pending reset task is cancelled, and every
     * entity the dungeon spawned is removed.
     */
    public void unload() {
        reloadBosses();
        loaded = false;
        if(reloadThreadId != 0) {
            Bukkit.getScheduler().cancelTask(reloadThreadId);
        }
        reloadThreadId = 0;       
        for(Entity e : spawned) {
            e.remove();
        }
        spawned.clear();
    }
    
    /**
     * Returns true for a dungeon with no bosses; compleated is cleared first, so it ends true only
     * after every boss is found defeated.
     */
    public boolean allKilled() {
        compleated = false;
        for(Boss b : bosses) {
            if(!b.defeated) {
                return false;
            }
        }
        compleated = true;
        return true;
    }
        
    public class entry {
        public String world;
        public int x0;
        public int x1;
        public int y0;
        public int y1;
        public int z0;
        public int z1;
        
        public entry() {}
        
        public void savePoint(ConfigurationSection cs) {
            cs.set("x", x0);
            cs.set("y", y0);
            cs.set("z", z0);
            cs.set("world", world);
        }
        
        public void saveZone(ConfigurationSection cs) {
            cs.set("x0", x0);
            cs.set("y0", y0);
            cs.set("z0", z0);
            cs.set("x1", x1);
            cs.set("y1", y1);
            cs.set("z1", z1);
            cs.set("world", world);
        }
        
        /**
         * An integer x key marks a point, whose coordinates are copied into the far corner so it
         * also works as a one-block zone; otherwise the six corner keys are read.
         */
        entry (ConfigurationSection cs) {
            world = cs.getString("world");
            if(cs.isInt("x")) { 
                x0 = cs.getInt("x");
                y0 = cs.getInt("y");
                z0 = cs.getInt("z");
                x1 = x0;
                y1 = y0;
                z1 = z0;
            } else {
                x0 = cs.getInt("x0");
                y0 = cs.getInt("y0");
                z0 = cs.getInt("z0");
                x1 = cs.getInt("x1");
                y1 = cs.getInt("y1");
                z1 = cs.getInt("z1");
            }
        }
    }
    
        public boolean is_entry(int x, int y, int z, String w) {
        // A dungeon without an entry zone has no world there and matches nothing.
        if(!w.equalsIgnoreCase(ent.world)) {
            return false;
        }
        // Inclusive on both corners in either order; with x0 = 10 and x1 = 5, x = 5, 7 and 10 all
        // match.
        if(
               (x <= ent.x0 && x >= ent.x1 || x >= ent.x0
                && x <= ent.x1)
            &&(y <= ent.y0 && y >= ent.y1 || y >= ent.y0
                && y <= ent.y1)
            &&(z <= ent.z0 && z >= ent.z1 || z >= ent.z0
                && z <= ent.z1)
                ) {
                 return true;
        }
        return false;
    }
    
    public boolean is_exit(int x, int y, int z) {
        // Strict comparisons: boundary blocks count as outside, so with x0 = 0 and x1 = 10 only x
        // from 1 to 9 passes.
        if(
                (x < exit.x0 && x > exit.x1 || x > exit.x0
                && x < exit.x1)
            &&(y < exit.y0 && y > exit.y1 || y > exit.y0
                && y < exit.y1)
            &&(z < exit.z0 && z > exit.z1 || z > exit.z0
                && z < exit.z1)
                ) {
                 return true;
        }
        return false;
    }
    
    public void setEntry(int x0, int y0, int z0, int x1, int y1, int z1, String w) {
        ent.x0 = x0;
        ent.x1 = x1;
        ent.y0 = y0;
        ent.y1 = y1;
        ent.z0 = z0;
        ent.z1 = z1;
        ent.world = w;
    }
    
    public void setExit(int x0, int y0, int z0, int x1, int y1, int z1) {
        exit.x0 = x0;
        exit.x1 = x1;
        exit.y0 = y0;
        exit.y1 = y1;
        exit.z0 = z0;
        exit.z1 = z1;
        exit.world = world;
    }
    
    public void setWExit(int x0, int y0, int z0, String w) {
        wexit.x0 = x0;
        wexit.y0 = y0;
        wexit.z0 = z0;
        wexit.world = w;
    }
    
    /**
     * Uses the dungeon's own world, unlike setWExit and setRespawn, which take one.
     */
    public void setEnter(int x, int y, int z) {
        enter.x0 = x;
        enter.y0 = y;
        enter.z0 = z;
        enter.world = world;
    }
    
    public void setRespawn(int x, int y, int z, String w) {
        respawn.x0 = x;
        respawn.y0 = y;
        respawn.z0 = z;
        respawn.world = w;
    }

    public entry getRespawn() {
        return respawn;
    }
    
    public entry getEnter() {
        return enter;
    }
    
    /**
     * Returns the exit point, not the exit zone that is_exit uses.
     */
    public entry getExit() {
        return wexit;
    }   
    
    /**
     * The world of the location is not compared.
     */
    public boolean in_this(Location l) {
        return in_this(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }
        
    public boolean in_this(int x, int y, int z) {
        // Strict on every axis; with y0 = 60 and y1 = 70, y = 60 and 70 fail while 61 to 69 pass.
        if(
                (x < x0 && x > x1 || x > x0
                && x < x1)
            &&(y < y0 && y > y1 || y > y0
                && y < y1)
            &&(z < z0 && z > z1 || z > z0
                && z < z1)
                ) {
                 return true;
        }
        return false;        
    }
    
    /**
     * Makes every boss spawnable again by clearing its defeated and spawned flags, and calls
     * spawnError on each boss whose eb is set.
     */
    public void reloadBosses() {
        for(Boss b : bosses) {
            b.defeated = false;
            b.spawned = false;
            if(b.eb != null) {
                b.eb.spawnError();
            }
        }
        compleated = false;
    }
}
