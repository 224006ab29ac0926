// Stand-in for the Bukkit API (org.bukkit.event.EventPriority): written from this project's callers.
package org.bukkit.event;

/** Handlers run from LOWEST to NORMAL. */
public enum EventPriority {
    /**
     * Bukkit also defines LOW, HIGH, HIGHEST and MONITOR.
     */
    LOWEST, NORMAL
}
