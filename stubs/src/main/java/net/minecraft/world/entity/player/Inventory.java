// Stand-in for the Minecraft server class net.minecraft.world.entity.player.Inventory: written from this project's callers.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.bukkit.craftbukkit.inventory.CraftItemStack;

/**
 * A player's inventory, read and written through the Bukkit player's inventory, which uses the
 * same numbering: 0-8 hotbar, 9-35 main, 36-39 boots..helmet, 40 off hand.
 */
public class Inventory implements Container {
    private static final int SIZE = 41;

    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private org.bukkit.inventory.Inventory bukkit() {
        return player.getBukkitEntity().getInventory();
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < bukkit().getSize() ? CraftItemStack.asNMSCopy(bukkit().getItem(slot)) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        bukkit().setItem(slot, CraftItemStack.asBukkitCopy(stack));
    }

    /** Puts the stack in the first empty hotbar or main slot; false when there is none. */
    public boolean add(ItemStack stack) {
        // Only empty slots are used; the server first adds to matching stacks.
        for (int i = 0; i < 36; i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, stack);
                return true;
            }
        }
        return false;
    }
}
