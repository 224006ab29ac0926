// Stand-in for the Bukkit API (org.bukkit.World): written from this project's callers.
package org.bukkit;

public interface World {
}
