// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): written from this project's callers.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** The loaded plugin with this name (enabled or not), or null. */
    Plugin getPlugin(String name);
    Plugin[] getPlugins();
    boolean isPluginEnabled(String name);
    void enablePlugin(Plugin plugin);
    void disablePlugin(Plugin plugin);

    /** Registers every @EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Passes the event to the registered handlers of enabled plugins, by priority. */
    void callEvent(Event event);
}
