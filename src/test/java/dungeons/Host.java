package dungeons;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_6_R3.CraftServer;
import org.bukkit.craftbukkit.v1_6_R3.entity.CraftPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The stand-in server in a folder of its own, started as a server owner starts it: config.yml,
 * plugin.yml, onEnable, and the op player Steve in the main world.
 */
class Host {
    final File folder;
    final CraftServer server;
    final LokiDungeons plugin;
    final CraftPlayer steve;

    /** config is written to plugins/LokiDungeons/config.yml first, unless it is null. */
    Host(File folder, String config) throws Exception {
        this.folder = folder;
        if (config != null) {
            write("config.yml", config);
        }
        server = new CraftServer(folder);
        plugin = (LokiDungeons) server.loadPlugin();
        steve = server.join("Steve", true);
    }

    /** An enabled plug-in. */
    Host(File folder) throws Exception {
        this(folder, "enable: true\n");
    }

    File file(String name) {
        return new File(folder, "plugins/LokiDungeons/" + name);
    }

    void write(String name, String text) throws IOException {
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** Steve types the command, without its slash. */
    String cmd(String line) {
        int told = steve.messages.size();
        server.dispatch(steve, line);
        return String.join("\n", steve.messages.subList(told, steve.messages.size()));
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    World world() {
        return server.getWorld("world");
    }

    World dungeons() {
        return server.getWorld("dungeons");
    }

    /** Steve sets a corner with the wand: 0 with a left click, 1 with a right click. */
    void select(int corner, Block b) {
        steve.setItemInHand(new ItemStack(369));
        call(new PlayerInteractEvent(steve, corner == 0 ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, steve.getItemInHand(), b));
    }

    void select(int x0, int y0, int z0, int x1, int y1, int z1) {
        World w = steve.getWorld();
        select(0, w.getBlockAt(x0, y0, z0));
        select(1, w.getBlockAt(x1, y1, z1));
    }

    /**
     * Builds the dungeon "keep" as an admin does: bounds 0,1,0 to 30,10,30; enter point 5,2,5;
     * exit zone 25,2,25 to 28,5,28; respawn point 6,2,6; a pack of 3 zombies at 10,2,10; the
     * boss Golem (Zombie, 40 health) at 20,2,20 with its init block at 15,2,15, death block at
     * 21,2,21, chest at 19,2,19 and 3 diamonds of loot; then, in the main world, the entry zone
     * 10,64,10 to 12,66,12 and the exit point 0,64,5. Steve ends in the main world.
     */
    Dungeon keep() {
        steve.teleport(dungeons().getSpawnLocation());
        select(0, 1, 0, 30, 10, 30);
        cmd("ldcd keep 600");
        select(5, 2, 5, 5, 2, 5);
        cmd("ldce keep enter");
        select(6, 2, 6, 6, 2, 6);
        cmd("ldce keep respawn");
        select(25, 2, 25, 28, 5, 28);
        cmd("ldce keep exit");
        select(10, 2, 10, 10, 2, 10);
        cmd("ldcm keep pack Zombie 3");
        select(20, 2, 20, 20, 2, 20);
        cmd("ldcm keep boss Golem Zombie 40");
        select(15, 2, 15, 15, 2, 15);
        cmd("ldeb keep Golem positions init");
        select(21, 2, 21, 21, 2, 21);
        cmd("ldeb keep Golem positions death");
        select(19, 2, 19, 19, 2, 19);
        cmd("ldeb keep Golem positions chest");
        cmd("ldeb keep Golem loot 264:3-0:0;");
        steve.teleport(world().getSpawnLocation());
        select(10, 64, 10, 12, 66, 12);
        cmd("ldce keep enter");
        select(0, 64, 5, 0, 64, 5);
        cmd("ldce keep exit");
        return plugin.getDungeon("keep");
    }
}
