// Stand-in for the Minecraft server class net.minecraft.world.inventory.AbstractContainerMenu: written from this project's callers.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.inventory.CraftItemStack;

/** A menu: numbered slots over containers, shown to one player. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    /** When true, the menu would close once the player is too far from its block. */
    public boolean checkReachable = true;
    protected final Player owner;
    private final List<Slot> slots = new ArrayList<>();
    private int stateId;
    private Component title = Component.nullToEmpty("");

    protected AbstractContainerMenu(int containerId, Player owner) {
        this.containerId = containerId;
        this.owner = owner;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    /** The title the player's screen shows for this menu. */
    public Component getTitle() {
        return title;
    }

    public void setTitle(Component title) {
        this.title = title;
    }

    /** Sends every slot of this menu to its player in one packet, with a new state id. */
    public void sendAllDataToRemote() {
        List<ItemStack> items = new ArrayList<>();
        for (Slot slot : slots) {
            items.add(slot.getItem());
        }
        if (owner instanceof ServerPlayer player) {
            player.connection.send(new ClientboundContainerSetContentPacket(containerId, incrementStateId(), items));
        }
    }

    /** Called when the player closes this menu: the item on the cursor goes back to the inventory. */
    public void removed(Player player) {
        ItemStack carried = CraftItemStack.asNMSCopy(player.getBukkitEntity().getItemOnCursor());
        if (!carried.isEmpty()) {
            player.getBukkitEntity().setItemOnCursor(null);
            // When the inventory is full the item is only logged; the server drops it in the
            // world.
            if (!player.getInventory().add(carried)) {
                System.out.println("[" + player.getBukkitEntity().getName() + "] dropped " + carried);
            }
            player.inventoryMenu.sendAllDataToRemote();
        }
    }

    /** Gives the container's items back to the player's inventory. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                // A false result from add is ignored, so the stack is lost; the server drops it
                // instead.
                player.getInventory().add(stack);
            }
        }
    }
}
