// Stand-in (stubs/) for the Bukkit API type of the same name: a 16 x 16 column of a World.
package org.bukkit;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    public boolean load() {
        world.loadChunk(x, z);
        return true;
    }
}
