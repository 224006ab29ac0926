// Stand-in for the Minecraft server class net.minecraft.world.level.Level: written from this project's callers.
package net.minecraft.world.level;

/** A level (world); here it only knows the Bukkit world it belongs to. */
public class Level {
    private final org.bukkit.World world;

    protected Level(org.bukkit.World world) {
        this.world = world;
    }

    public org.bukkit.World getWorld() {
        return world;
    }
}
