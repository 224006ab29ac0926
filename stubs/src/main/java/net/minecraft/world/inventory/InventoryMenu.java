// Stand-in for the Minecraft server class net.minecraft.world.inventory.InventoryMenu: written from this project's callers.
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/**
 * The menu over the player's own inventory (container id 0): 0 crafting result, 1-4 crafting grid,
 * 5-8 helmet..boots, 9-35 main, 36-44 hotbar, 45 off hand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0, inventory.player);
        setTitle(Component.nullToEmpty("Crafting"));
        addSlot(new Slot(new ResultContainer(), 0));
        SimpleContainer craftSlots = new SimpleContainer(4);
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(craftSlots, i));
        }
        for (int i = 39; i >= 36; i--) {
            addSlot(new Slot(inventory, i));
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i));
        }
        addSlot(new Slot(inventory, 40));
    }
}
