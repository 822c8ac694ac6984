// The console of the stand-in server (stubs/): started in a server folder, it loads the plug-in,
// lets the op player Steve join the main world and reads lines; after each line the server ticks
// once. At "stop" or the end of the input it disables the plug-in.
package org.bukkit.craftbukkit.v1_6_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_6_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPortalEnterEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Main {
    private final CraftServer server;
    private final CraftPlayer player;
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    private Main(CraftServer server, CraftPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** The one argument is the server folder, by default the current one. */
    public static void main(String[] args) throws Exception {
        // CraftBukkit's Main reads named options for its folders; here a bare first argument sets
        // the server folder.
        CraftServer server = new CraftServer(new File(args.length > 0 ? args[0] : "."));
        server.loadPlugin();
        Main main = new Main(server, server.join("Steve", true));
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (echo) {
                System.out.println("> " + line);
            }
            int ticks = 1;
            try {
                ticks = main.run(line.trim().split(" +"), line.trim());
            } catch (RuntimeException ex) {
                System.out.println("[console] cannot do that: " + ex);
            }
            for (int i = 0; i < ticks; i++) {
                server.tick();
            }
        }
        server.stop();
    }

    /** Runs one line; gives the number of ticks that follow it. */
    private int run(String[] w, String line) {
        if (line.startsWith("/")) {
            server.dispatch(player, line.substring(1));
        } else if (w[0].equals("tab")) {
            System.out.println("[tab] " + server.tabComplete(player, line.substring(3).trim().replaceFirst("^/", "")));
        } else if (w[0].equals("hold")) {
            player.setItemInHand(new ItemStack(Integer.parseInt(w[1])));
            System.out.println("[" + player.getName() + "] holds " + player.getItemInHand());
        } else if (w[0].equals("left") || w[0].equals("right")) {
            call(new PlayerInteractEvent(player, w[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                    player.getItemInHand(), block(w)));
        } else if (w[0].equals("portal")) {
            Location l = block(w).getLocation().add(0.5, 0, 0.5);
            player.teleport(l);
            call(new EntityPortalEnterEvent(player, l));
        } else if (w[0].equals("redstone")) {
            BlockRedstoneEvent e = new BlockRedstoneEvent(block(w), 0, 15);
            call(e);
            System.out.println("[world] the current there is " + e.getNewCurrent());
        } else if (w[0].equals("hit")) {
            Entity e = entity(w[1]);
            EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player, e, EntityDamageEvent.DamageCause.ENTITY_ATTACK,
                    Double.parseDouble(w[2]));
            if (!call(hit) && e instanceof LivingEntity) {
                ((LivingEntity) e).damage(hit.getDamage());
            }
        } else if (w[0].equals("use")) {
            call(new PlayerInteractEntityEvent(player, entity(w[1])));
        } else if (w[0].equals("put")) {
            int id = Integer.parseInt(w[2]);
            player.getWindow().setItem(Integer.parseInt(w[1]), id == 0 ? null : new ItemStack(id));
        } else if (w[0].equals("close")) {
            player.closeInventory();
        } else if (w[0].equals("take")) {
            if (block(w).getTypeId() != 54) {
                throw new IllegalArgumentException("no chest there");
            }
            Inventory chest = ((Chest) block(w).getState()).getBlockInventory();
            List<ItemStack> taken = new ArrayList<ItemStack>();
            for (ItemStack item : chest.getContents()) {
                if (item != null) {
                    taken.add(item);
                }
            }
            System.out.println("[" + player.getName() + "] takes " + taken);
            chest.clear();
        } else if (w[0].equals("die")) {
            player.damage(player.getHealth());
        } else if (w[0].equals("wait")) {
            return Integer.parseInt(w[1]);
        } else if (!line.isEmpty()) {
            server.dispatch(console, line);
        }
        return 1;
    }

    private Block block(String[] w) {
        return player.getWorld().getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private Entity entity(String id) {
        Entity e = server.getEntity(Integer.parseInt(id.replace("#", "")));
        if (e == null) {
            throw new IllegalArgumentException("no entity #" + id);
        }
        return e;
    }

    /** Calls the event; tells and gives whether it ended cancelled. */
    private boolean call(Event e) {
        Bukkit.getPluginManager().callEvent(e);
        boolean cancelled = e instanceof Cancellable && ((Cancellable) e).isCancelled();
        if (cancelled) {
            System.out.println("[server] " + e.getClass().getSimpleName() + " was cancelled");
        }
        return cancelled;
    }
}
