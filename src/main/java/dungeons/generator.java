package dungeons;

import java.util.Random;

import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;

/**
 * Generator of the dungeon world: a flat, empty world with a bedrock floor at y 0, so that
 * dungeons are built from nothing.
 */
public class generator extends ChunkGenerator {

    @Override
    public byte[][] generateBlockSections(World world, Random random, int x, int z, BiomeGrid biomes) {
        // Sixteen sections of 16 layers make the 256 blocks of height. Section 0 holds y 0 to 15;
        // its first 256 entries are the layer y 0.
        byte[][] result = new byte[16][];
        result[0] = new byte[4096];
        for(int i = 0; i < 256; i++) {
            result[0][i] = 7;
        }
        return result;
    }
}
