// Stand-in (stubs/) for the Bukkit API class of the same name. The stand-in's PluginManager finds
// handlers by the event's class, so the handler lists are not used.
package org.bukkit.event;

public abstract class Event {
}
