// Stand-in (stubs/) for the Bukkit API interface of the same name; CraftServer implements it.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    World createWorld(WorldCreator creator);

    World getWorld(String name);

    List<World> getWorlds();

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
