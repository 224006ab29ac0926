// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible): written from this project's callers.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);
}
