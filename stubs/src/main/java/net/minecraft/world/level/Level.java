// Stand-in for the Minecraft server class net.minecraft.world.level.Level: written from this project's callers.
package net.minecraft.world.level;

/** A level (world). */
public class Level {
}
