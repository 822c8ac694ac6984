// Stand-in (stubs/) for the Bukkit API type of the same name: the server lands it on the tick
// after it spawned.
package org.bukkit.entity;

public class FallingBlock extends Entity {
    private final int blockId;

    public FallingBlock(int blockId, byte data) {
        this.blockId = blockId;
    }

    public int getBlockId() {
        return blockId;
    }
}
