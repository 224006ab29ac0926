// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): written from this project's callers.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The handlers registered for one event class, in calling order: by priority, then by registration.
 * Every event class (or a superclass of it) keeps one, returned by getHandlers() and the static
 * getHandlerList().
 */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();

    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    public synchronized void register(RegisteredListener listener) {
        int i = handlers.size();
        while (i > 0 && handlers.get(i - 1).getPriority().ordinal() > listener.getPriority().ordinal()) {
            i--;
        }
        handlers.add(i, listener);
    }

    /** Removes the plugin's handlers from every list; null removes all handlers. */
    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) {
                synchronized (list) {
                    list.handlers.removeIf(h -> plugin == null || h.getPlugin() == plugin);
                }
            }
        }
    }
}
