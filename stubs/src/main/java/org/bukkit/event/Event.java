// Stand-in for the Bukkit API (org.bukkit.event.Event): written from this project's callers.
package org.bukkit.event;

/** Something that happened on the server; PluginManager.callEvent passes it to the listeners. */
public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }

    /** Each concrete event class keeps one HandlerList, also returned by its static getHandlerList(). */
    public abstract HandlerList getHandlers();
}
