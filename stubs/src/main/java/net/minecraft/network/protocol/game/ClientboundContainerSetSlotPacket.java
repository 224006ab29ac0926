// Stand-in for the Minecraft server class net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket: written from this project's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** Sets one slot of a container on the client; the item is copied when the packet is made. */
public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) implements Packet {
    public ClientboundContainerSetSlotPacket {
        item = item == null ? ItemStack.EMPTY : item.copy();
    }

    @Override
    public String toString() {
        return "ClientboundContainerSetSlotPacket{containerId=" + containerId + ", stateId=" + stateId
                + ", slot=" + slot + ", item=" + item + "}";
    }
}
