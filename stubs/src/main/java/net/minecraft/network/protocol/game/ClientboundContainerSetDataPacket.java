// Stand-in for the Minecraft server class net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket: written from this project's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Sets one data value of a container on the client (for an anvil, value 0 is the repair cost). */
public record ClientboundContainerSetDataPacket(int containerId, int id, int value) implements Packet {
    @Override
    public String toString() {
        return "ClientboundContainerSetDataPacket{containerId=" + containerId + ", id=" + id + ", value=" + value + "}";
    }
}
