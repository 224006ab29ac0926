// Stand-in for the Minecraft server class net.minecraft.world.Container: written from this project's callers.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Something that holds item stacks in numbered slots. Empty slots hold ItemStack.EMPTY. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Takes the stack out of the slot, leaving it empty. */
    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }
}
