// Stand-in for the Minecraft server class net.minecraft.world.entity.player.Player: written from this project's callers.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

/** A player entity: its inventory, the menu over it, and the menu it has open. */
public abstract class Player {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    /** The open menu; the player's own inventoryMenu when no container is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Inventory getInventory() {
        return inventory;
    }

    public abstract org.bukkit.entity.Player getBukkitEntity();
}
