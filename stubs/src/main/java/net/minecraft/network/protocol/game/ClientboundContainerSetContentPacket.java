// Stand-in for the Minecraft server class net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket: written from this project's callers.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** Sends every slot of a container to the client; printed briefly (slot count and the non-empty slots). */
public record ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items) implements Packet {
    public ClientboundContainerSetContentPacket {
        // Unlike the server's packet, the stacks are not copied and no cursor item is sent.
        items = List.copyOf(items);
    }

    @Override
    public String toString() {
        List<String> filled = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                filled.add(i + "=" + items.get(i));
            }
        }
        return "ClientboundContainerSetContentPacket{containerId=" + containerId + ", stateId=" + stateId
                + ", slots=" + items.size() + ", items={" + String.join(", ", filled) + "}}";
    }
}
