// Stand-in for the Minecraft server class net.minecraft.server.level.ServerLevel: written from this project's callers.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

/** The server side of a level; built once per world by CraftWorld.getHandle(). */
public class ServerLevel extends Level {
}
