// Stand-in for the Minecraft server class net.minecraft.network.protocol.Packet: written from this project's callers.
package net.minecraft.network.protocol;

/** A packet travelling through a player's channel; each one prints its fields in toString. */
public interface Packet {
}
