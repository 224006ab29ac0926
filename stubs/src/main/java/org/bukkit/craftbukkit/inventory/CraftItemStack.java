// Stand-in for CraftBukkit (org.bukkit.craftbukkit.inventory.CraftItemStack): written from this project's callers.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.inventory.ItemStack;

/** Converts between Bukkit item stacks and the server's item stacks; both directions copy. */
public class CraftItemStack {
    protected CraftItemStack() {
    }

    /** A server stack holding a copy of the Bukkit stack; null or air gives the empty stack. */
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType().isAir()) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        return new net.minecraft.world.item.ItemStack(original.clone());
    }

    /** A Bukkit copy of the server stack; the empty stack gives null. */
    public static ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack original) {
        // Empty gives null here; CraftBukkit returns an AIR stack.
        if (original == null || original.isEmpty()) {
            return null;
        }
        return original.getBukkitStack().clone();
    }
}
