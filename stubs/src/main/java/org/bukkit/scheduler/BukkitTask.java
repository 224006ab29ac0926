// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask): written from this project's callers.
package org.bukkit.scheduler;

/**
 * Empty here, unlike Bukkit, which offers getTaskId and cancel.
 */
public interface BukkitTask {
}
