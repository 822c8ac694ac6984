// Stand-in (stubs/) for the Bukkit API type of the same name: blocks, chunks filled by the
// world's generator when they first load, and the entities in the world. No physics and no
// terrain beyond the generator's. What the world does is printed.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;

public class World {
    public enum Environment { NORMAL }

    private final String name;
    private final ChunkGenerator generator;
    private final Map<String, Block> blocks = new HashMap<String, Block>();
    private final Set<String> chunks = new HashSet<String>();
    /** The stand-in's own list of the entities in this world, players included. */
    public final List<Entity> entities = new ArrayList<Entity>();

    public World(String name, ChunkGenerator generator) {
        this.name = name;
        this.generator = generator;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public boolean isChunkLoaded(int x, int z) {
        return chunks.contains(x + "," + z);
    }

    public void loadChunk(int cx, int cz) {
        if (!chunks.add(cx + "," + cz) || generator == null) {
            return;
        }
        byte[][] sections = generator.generateBlockSections(this, new Random(), cx, cz, null);
        for (int s = 0; sections != null && s < sections.length; s++) {
            for (int i = 0; sections[s] != null && i < sections[s].length; i++) {
                if (sections[s][i] != 0) {
                    // The section layout of the API: index (y * 16 + z) * 16 + x within the section.
                    int x = (cx << 4) + (i & 15), z = (cz << 4) + ((i >> 4) & 15), y = (s << 4) + (i >> 8);
                    blocks.put(x + "," + y + "," + z, new Block(this, x, y, z, sections[s][i] & 0xFF));
                }
            }
        }
    }

    public Block getBlockAt(int x, int y, int z) {
        loadChunk(x >> 4, z >> 4);
        String key = x + "," + y + "," + z;
        Block b = blocks.get(key);
        if (b == null) {
            b = new Block(this, x, y, z, 0);
            blocks.put(key, b);
        }
        return b;
    }

    public Block getBlockAt(Location l) {
        return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    /** The air block above the highest block that is not air. */
    public Block getHighestBlockAt(int x, int z) {
        for (int y = 255; y >= 0; y--) {
            if (getBlockAt(x, y, z).getTypeId() != 0) {
                return getBlockAt(x, y + 1, z);
            }
        }
        return getBlockAt(x, 0, z);
    }

    /** A copy, so callers may remove entities while they go through it. */
    public List<Entity> getEntities() {
        return new ArrayList<Entity>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<Player>();
        for (Entity e : entities) {
            if (e instanceof Player) {
                players.add((Player) e);
            }
        }
        return players;
    }

    public Entity spawnEntity(Location l, EntityType type) {
        return type.create(l);
    }

    public <T extends Entity> T spawn(Location l, Class<T> c) {
        return c.cast(EntityType.fromClass(c).create(l));
    }

    public FallingBlock spawnFallingBlock(Location l, int id, byte data) {
        return EntityType.FALLING_BLOCK.place(new FallingBlock(id, data), l);
    }

    public boolean createExplosion(Location l, float power) {
        return createExplosion(l.getX(), l.getY(), l.getZ(), power, false, true);
    }

    public boolean createExplosion(double x, double y, double z, float power, boolean fire, boolean breakBlocks) {
        System.out.println("[world] explosion of power " + power + " at " + new Location(this, x, y, z)
                + (fire ? ", fire" : "") + (breakBlocks ? ", breaking blocks" : ""));
        return true;
    }

    public void strikeLightning(Location l) {
        System.out.println("[world] lightning strikes " + l);
    }
}
