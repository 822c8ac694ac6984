// Stand-in (stubs/) for the Bukkit API class of the same name; the stand-in dispatches without it.
package org.bukkit.event;

public class HandlerList {
}
