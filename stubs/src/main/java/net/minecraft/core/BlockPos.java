// Stand-in for the Minecraft server class net.minecraft.core.BlockPos: written from this project's callers.
package net.minecraft.core;

/** A block position in a level. */
public record BlockPos(int x, int y, int z) {
}
