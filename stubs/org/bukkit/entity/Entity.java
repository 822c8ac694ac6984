// Stand-in (stubs/) for the Bukkit API type of the same name: an entity with an id, a place in a
// world and metadata. Spawns, removals and teleports are printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

/**
 * Entity ids count up from 1 across every spawn, through one static counter. Unlike Bukkit, where
 * a teleport can be refused, teleport here always returns true and ignores the cause. setMetadata
 * also replaces every value under the key, whereas Bukkit keeps a separate value for each owning
 * plugin.
 */
public class Entity {
    private static int lastId;

    private EntityType type;
    private Location location;
    private int id;
    private boolean removed;
    private Vector velocity = new Vector(0, 0, 0);
    private final Map<String, List<FixedMetadataValue>> metadata = new HashMap<String, List<FixedMetadataValue>>();

    void spawn(EntityType type, Location l) {
        this.type = type;
        this.id = ++lastId;
        this.location = l.clone();
        l.getWorld().entities.add(this);
        System.out.println("[world] spawned " + this + " at " + location);
    }

    public int getEntityId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    /** The entities in the box around this one, this one left out. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<Entity>();
        for (Entity e : getWorld().entities) {
            Location l = e.location;
            if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                near.add(e);
            }
        }
        return near;
    }

    public boolean teleport(Location l) {
        getWorld().entities.remove(this);
        location = l.clone();
        getWorld().entities.add(this);
        System.out.println("[world] " + this + " teleported to " + location);
        return true;
    }

    public boolean teleport(Location l, PlayerTeleportEvent.TeleportCause cause) {
        return teleport(l);
    }

    public boolean teleport(Entity e) {
        return teleport(e.location);
    }

    public void remove() {
        if (!removed) {
            removed = true;
            getWorld().entities.remove(this);
            System.out.println("[world] removed " + this);
        }
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        return !removed;
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, new ArrayList<FixedMetadataValue>(java.util.Collections.singletonList(value)));
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<FixedMetadataValue> getMetadata(String key) {
        return metadata.containsKey(key) ? metadata.get(key) : new ArrayList<FixedMetadataValue>();
    }

    @Override
    public String toString() {
        return type + " #" + id;
    }
}
