// Stand-in (stubs/) for the Bukkit API type of the same name: finds the @EventHandler methods of
// listeners and calls those whose parameter is the event's class or a superclass of it, LOWEST
// first and MONITOR last. As on Bukkit, a handler's exception is logged and the others still run.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Object[]> handlers = new ArrayList<Object[]>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1) {
                m.setAccessible(true);
                handlers.add(new Object[] {listener, m});
            }
        }
    }

    public void callEvent(Event event) {
        List<Object[]> called = new ArrayList<Object[]>();
        for (Object[] h : handlers) {
            if (((Method) h[1]).getParameterTypes()[0].isInstance(event)) {
                called.add(h);
            }
        }
        Collections.sort(called, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return ((Method) a[1]).getAnnotation(EventHandler.class).priority()
                        .compareTo(((Method) b[1]).getAnnotation(EventHandler.class).priority());
            }
        });
        for (Object[] h : called) {
            try {
                ((Method) h[1]).invoke(h[0], event);
            } catch (InvocationTargetException ex) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Calls onDisable once. */
    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.setEnabled(false);
        }
    }
}
