// Stand-in for the Bukkit API (org.bukkit.entity.Entity): written from this project's callers.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable, CommandSender {
    World getWorld();
}
