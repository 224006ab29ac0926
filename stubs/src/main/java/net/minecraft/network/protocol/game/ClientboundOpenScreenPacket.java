// Stand-in for the Minecraft server class net.minecraft.network.protocol.game.ClientboundOpenScreenPacket: written from this project's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

/** Tells the client to open (or reopen) a container screen with a title. */
public record ClientboundOpenScreenPacket(int containerId, MenuType type, Component title) implements Packet {
    @Override
    public String toString() {
        return "ClientboundOpenScreenPacket{containerId=" + containerId + ", type=" + type
                + ", title=\"" + title.getString() + "\"}";
    }
}
