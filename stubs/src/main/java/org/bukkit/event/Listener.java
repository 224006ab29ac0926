// Stand-in for the Bukkit API (org.bukkit.event.Listener): written from this project's callers.
package org.bukkit.event;

/** Marker for classes whose @EventHandler methods are registered with PluginManager.registerEvents. */
public interface Listener {
}
