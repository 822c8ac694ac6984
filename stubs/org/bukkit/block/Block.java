// Stand-in (stubs/) for the Bukkit API type of the same name: a block of a World, by type id. A
// chest (54) holds one inventory of its own. Changes of type are printed.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private int type;
    private byte data;
    private Inventory inventory;

    public Block(World world, int x, int y, int z, int type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public int getTypeId() {
        return type;
    }

    public boolean setTypeId(int id) {
        return setTypeIdAndData(id, (byte) 0, true);
    }

    public boolean setTypeIdAndData(int id, byte data, boolean applyPhysics) {
        if (id != type) {
            System.out.println("[world] block " + world.getName() + " " + x + "," + y + "," + z + ": " + type + " -> " + id);
        }
        type = id;
        this.data = data;
        if (type != 54) {
            inventory = null;
        }
        return true;
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    /** A Chest for a chest block, else a plain state. */
    public BlockState getState() {
        if (type != 54) {
            return new BlockState(this);
        }
        Chest chest = new Chest(this);
        if (inventory == null) {
            inventory = new Inventory(chest, 27, "container.chest");
        }
        return chest;
    }

    Inventory inventory() {
        return inventory;
    }
}
