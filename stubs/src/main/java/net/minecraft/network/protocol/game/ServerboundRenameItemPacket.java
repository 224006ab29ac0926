// Stand-in for the Minecraft server class net.minecraft.network.protocol.game.ServerboundRenameItemPacket: written from this project's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Sent by the client each time the text in the anvil's name field changes. */
public record ServerboundRenameItemPacket(String name) implements Packet {
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ServerboundRenameItemPacket{name=\"" + name + "\"}";
    }
}
