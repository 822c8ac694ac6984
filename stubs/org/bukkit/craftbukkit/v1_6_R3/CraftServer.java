// Stand-in (stubs/) for the Bukkit server: it loads the plug-in from plugin.yml, holds the worlds
// ("world" first), the commands, the event dispatch and the scheduler, lets players join, and
// ticks: falling blocks land, then due tasks run. It is not a game: no physics, AI or terrain.
package org.bukkit.craftbukkit.v1_6_R3;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_6_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class CraftServer implements Server {
    private final File folder;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<World> worlds = new ArrayList<World>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
    private JavaPlugin plugin;

    /** A server whose plugins/ lies in folder. */
    public CraftServer(File folder) {
        this.folder = folder;
        for (Handler h : logger.getHandlers()) {
            logger.removeHandler(h);
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                System.out.println("[" + r.getLevel() + "] " + r.getMessage());
                if (r.getThrown() != null) {
                    r.getThrown().printStackTrace(System.out);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // Unlike a real server's main world, this one has no generator, so its chunks load empty
        // and hold only blocks that are set later.
        worlds.add(new World("world", null));
        Bukkit.setServer(this);
    }

    /** Creates the main class that plugin.yml names, gives it its commands and enables it. */
    public JavaPlugin loadPlugin() throws Exception {
        YamlConfiguration description = new YamlConfiguration();
        // Unlike CraftBukkit, which scans plugins/ for jar files, this stub reads the single
        // plug-in from plugin.yml on the class path.
        description.load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = description.getString("name");
        ConfigurationSection declared = description.getConfigurationSection("commands");
        for (String command : declared.getKeys(false)) {
            ConfigurationSection c = declared.getConfigurationSection(command);
            commands.put(command.toLowerCase(), new PluginCommand(command, c.getString("usage"), c.getString("permission")));
        }
        plugin = (JavaPlugin) Class.forName(description.getString("main")).newInstance();
        plugin.initialize(this, name, new File(folder, "plugins" + File.separator + name), commands);
        logger.info("Enabling " + name + " v" + description.getString("version"));
        plugin.setEnabled(true);
        return plugin;
    }

    public CraftPlayer join(String name, boolean op) {
        CraftPlayer player = EntityType.PLAYER.place(new CraftPlayer(name, op), worlds.get(0).getSpawnLocation());
        logger.info(name + " joined the game");
        return player;
    }

    /** Runs a command line, without its slash, as the sender types it. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("\u00a7cYou do not have permission to perform this command.");
            return;
        }
        try {
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, words[0], args)) {
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
            }
        } catch (RuntimeException ex) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", ex);
        }
    }

    /** The completions of a command line without its slash; a trailing space gives an empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null) {
            // Without a completer this gives nothing, where Bukkit falls back to completing the
            // names of players online.
            return Collections.emptyList();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** One server tick: falling blocks land where they are, then the due tasks run. */
    public void tick() {
        for (World w : worlds) {
            for (Entity e : w.getEntities()) {
                if (e instanceof FallingBlock) {
                    FallingBlock fb = (FallingBlock) e;
                    Block b = w.getBlockAt(fb.getLocation());
                    EntityChangeBlockEvent landing = new EntityChangeBlockEvent(fb, b, Material.getMaterial(fb.getBlockId()));
                    pluginManager.callEvent(landing);
                    if (!landing.isCancelled()) {
                        b.setTypeId(fb.getBlockId());
                    }
                    fb.remove();
                }
            }
        }
        scheduler.tick();
    }

    public Entity getEntity(int id) {
        for (World w : worlds) {
            for (Entity e : w.entities) {
                if (e.getEntityId() == id) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Disables the plug-in. */
    public void stop() {
        // Only the plug-in is disabled; worlds are neither saved nor unloaded as on a real
        // shutdown.
        pluginManager.disablePlugin(plugin);
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Loads or creates the world once. */
    public World createWorld(WorldCreator creator) {
        World w = getWorld(creator.name());
        if (w == null) {
            w = new World(creator.name(), creator.generator());
            worlds.add(w);
            logger.info("Preparing level \"" + creator.name() + "\"");
        }
        return w;
    }

    public World getWorld(String name) {
        for (World w : worlds) {
            if (w.getName().equalsIgnoreCase(name)) {
                return w;
            }
        }
        return null;
    }

    public List<World> getWorlds() {
        return new ArrayList<World>(worlds);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Bukkit requires this size to be a multiple of nine, but this stub accepts any size
        // without a check.
        return new Inventory(owner, size, title);
    }
}
