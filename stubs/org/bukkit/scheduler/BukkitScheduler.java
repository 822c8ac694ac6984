// Stand-in (stubs/) for the Bukkit API type of the same name: tasks run when the server ticks.
// Task ids start at 1 and never repeat. A delay below one tick runs on the next tick; a repeating
// task runs again every period ticks until it is cancelled.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, BukkitTask> tasks = new LinkedHashMap<Integer, BukkitTask>();
    private int lastId;
    private long tick;

    BukkitTask schedule(Runnable r, long delay, long period) {
        BukkitTask t = new BukkitTask(++lastId, r, tick + Math.max(delay, 1), period);
        tasks.put(t.id, t);
        return t;
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0).id;
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(period, 1)).id;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(period, 1));
    }

    /** An unknown or finished id is ignored. */
    public void cancelTask(int id) {
        BukkitTask t = tasks.remove(id);
        if (t != null) {
            t.cancelled = true;
        }
    }

    /** One server tick: runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        tick++;
        List<BukkitTask> due = new ArrayList<BukkitTask>();
        for (Iterator<BukkitTask> it = tasks.values().iterator(); it.hasNext();) {
            BukkitTask t = it.next();
            if (t.next <= tick) {
                due.add(t);
                if (t.period > 0) {
                    t.next = tick + t.period;
                } else {
                    it.remove();
                }
            }
        }
        for (BukkitTask t : due) {
            if (!t.cancelled) {
                try {
                    t.task.run();
                } catch (RuntimeException ex) {
                    Bukkit.getLogger().log(Level.WARNING, "Task #" + t.id + " generated an exception", ex);
                }
            }
        }
    }
}
