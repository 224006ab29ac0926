// Stand-in for the Minecraft server class net.minecraft.world.inventory.Slot: written from this project's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, pointing at a slot of a container. */
public class Slot {
    public final Container container;
    private final int slot;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    /** Puts the stack in the slot (the server's own change). */
    public void set(ItemStack stack) {
        container.setItem(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    /** Puts the stack in the slot as a player's action; the stand-in has no pickup side effects. */
    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    /** Puts the stack in the slot when the menu is filled initially. */
    public void initialize(ItemStack stack) {
        set(stack);
    }

    /** Puts the stack into this slot if the slot is empty; returns what was not inserted. */
    public ItemStack safeInsert(ItemStack stack) {
        // Only an empty slot takes the whole stack; the server also fills a matching stack up to
        // its limit.
        if (stack == null || stack.isEmpty() || hasItem()) {
            return stack;
        }
        set(stack);
        return ItemStack.EMPTY;
    }
}
