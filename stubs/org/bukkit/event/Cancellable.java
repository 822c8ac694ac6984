// Stand-in (stubs/) for the Bukkit API interface of the same name.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
