// Stand-in for the Minecraft server class net.minecraft.world.inventory.ItemCombinerMenu: written from this project's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu that combines two input items into a result: slots 0 and 1 are the inputs, 2 the result,
 * 3-29 the player's main inventory and 30-38 the hotbar.
 */
public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;
    protected final Container inputSlots = new SimpleContainer(2);
    /** Where createResult puts the result; slot 2 is bound to the container held here at construction. */
    private ResultContainer resultSlots = new ResultContainer();

    protected ItemCombinerMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId, inventory.player);
        this.access = access;
        addSlot(new Slot(inputSlots, 0));
        addSlot(new Slot(inputSlots, 1));
        addSlot(new Slot(resultSlots, 0));
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i));
        }
    }

    /** Recomputes the result from the inputs. */
    protected abstract void createResult();

    protected void putResult(ItemStack stack) {
        resultSlots.setItem(0, stack);
    }

    /** Closing the menu gives the input items back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, inputSlots));
    }
}
