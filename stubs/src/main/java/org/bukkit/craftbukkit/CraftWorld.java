// Stand-in for CraftBukkit (org.bukkit.craftbukkit.CraftWorld): the stand-in server's only world.
package org.bukkit.craftbukkit;

import net.minecraft.server.level.ServerLevel;

import org.bukkit.World;

public class CraftWorld implements World {
    private ServerLevel handle;

    /** The server level of this world, made on first use. */
    public ServerLevel getHandle() {
        if (handle == null) {
            handle = new ServerLevel();
        }
        return handle;
    }
}
