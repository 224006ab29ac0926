// Stand-in for the Bukkit API (org.bukkit.plugin.SimplePluginManager): written from this project's callers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Keeps the loaded plugins by name, enables and disables them, and dispatches events. */
public class SimplePluginManager implements PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    /**
     * Bukkit's constructor also takes the command map; this stub has none.
     */
    public SimplePluginManager(Server server) { this.server = server; }

    /** Adds a loaded (not yet enabled) plugin. */
    public synchronized void addPlugin(Plugin plugin) {
        if (plugins.containsKey(plugin.getName())) {
            throw new IllegalArgumentException("Ambiguous plugin name `" + plugin.getName() + "'");
        }
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Bukkit turns spaces in the name into underscores before the lookup; this stub looks the name
     * up exactly as given.
     */
    @Override
    public synchronized Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public synchronized Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /**
     * Unlike Bukkit, no commands from plugin.yml are registered, and a plugin that is not a
     * JavaPlugin is skipped rather than handed to its own loader.
     */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled() || !(plugin instanceof JavaPlugin java)) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            java.setEnabled(true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", e);
            disablePlugin(plugin);
            return;
        }
        if (plugin.isEnabled()) {
            callEvent(new PluginEnableEvent(plugin));
        }
    }

    /**
     * Unlike Bukkit, no PluginDisableEvent is fired and the plugin's services are not
     * unregistered.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled() || !(plugin instanceof JavaPlugin java)) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            java.setEnabled(false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", e);
        }
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString()
                        + "\" in " + listener.getClass());
                continue;
            }
            handlerListOf(params[0]).register(
                    new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    /** The HandlerList from the static getHandlerList() of the event class or its nearest superclass. */
    private static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(m.getModifiers())) {
                    m.setAccessible(true);
                    return (HandlerList) m.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // try the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName()
                + ". Static getHandlerList method required!");
    }

    /**
     * Unlike Bukkit, the calling thread is not checked against the event's asynchronous flag.
     */
    @Override
    public void callEvent(Event event) {
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            Plugin plugin = registration.getPlugin();
            if (!plugin.isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + plugin.getDescription().getFullName(), e);
            }
        }
    }
}
