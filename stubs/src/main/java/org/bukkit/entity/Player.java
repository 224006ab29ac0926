// Stand-in for the Bukkit API (org.bukkit.entity.Player): written from this project's callers.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
    /** Runs a command line (without the leading slash) as this player. */
    boolean performCommand(String command);
    boolean isSneaking();
    void setSneaking(boolean sneak);
}
