// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** The stand-in keeps no copy of the block, so there is nothing to write back. */
    public boolean update() {
        return true;
    }
}
