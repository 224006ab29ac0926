// Stand-in for the Minecraft server class net.minecraft.world.item.ItemStack: written from this project's callers.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/**
 * A server-side item stack. Here it wraps a Bukkit stack (type, amount, meta) and adds the
 * server-only values: pop-animation time, repair cost and a name given by an anvil.
 */
public final class ItemStack {
    /** The shared empty stack; it is never changed. */
    public static final ItemStack EMPTY = new ItemStack(null);

    private final org.bukkit.inventory.ItemStack bukkit;
    private int popTime;
    private int repairCost;
    private Component hoverName;

    /** Wraps the given Bukkit stack as it is (callers pass a copy); null makes an empty stack. */
    public ItemStack(org.bukkit.inventory.ItemStack bukkit) {
        this.bukkit = bukkit;
    }

    public boolean isEmpty() {
        return bukkit == null || bukkit.getType().isAir() || bukkit.getAmount() <= 0;
    }

    /** The wrapped Bukkit stack itself, or null when empty. */
    public org.bukkit.inventory.ItemStack getBukkitStack() {
        return isEmpty() ? null : bukkit;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(bukkit.clone());
        copy.popTime = popTime;
        copy.repairCost = repairCost;
        copy.hoverName = hoverName;
        return copy;
    }

    public void setPopTime(int popTime) {
        if (this != EMPTY) {
            this.popTime = popTime;
        }
    }

    public void setRepairCost(int repairCost) {
        if (this != EMPTY) {
            this.repairCost = repairCost;
        }
    }

    public void setHoverName(Component name) {
        if (this != EMPTY) {
            this.hoverName = name;
        }
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "EMPTY";
        }
        return bukkit.getType() + " x" + bukkit.getAmount()
                + (hoverName != null ? " name=\"" + hoverName.getString() + "\"" : "")
                + (repairCost != 0 ? " repairCost=" + repairCost : "")
                + (popTime != 0 ? " popTime=" + popTime : "");
    }
}
