// Stand-in (stubs/) for the Bukkit API class of the same name. The stand-in world asks it for
// the block ids of each chunk when the chunk first loads: sections of 16 x 16 x 16 ids, indexed
// (y * 16 + z) * 16 + x, where a null section is air.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.World;

public abstract class ChunkGenerator {
    public interface BiomeGrid {
    }

    public byte[][] generateBlockSections(World world, Random random, int x, int z, BiomeGrid biomes) {
        return null;
    }
}
