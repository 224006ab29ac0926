// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer): written from this project's callers.
package org.bukkit.craftbukkit.v1_18_R2.entity;

import java.util.UUID;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;

/** The player class of this server version's CraftBukkit package. */
public class CraftPlayer extends org.bukkit.craftbukkit.entity.CraftPlayer {
    public CraftPlayer(CraftServer server, String name, UUID uuid, CraftWorld world) {
        super(server, name, uuid, world);
    }
}
