/*
 * Builds a server-side anvil menu for one player whose input and output slots a plugin sets by
 * hand, keeps a public copy of the rename text, and hands nothing back when closed. Reflection in
 * the constructor puts in a fresh result container. updateTitle resends the screen, slots and cost
 * for the player's currently open menu, so it should be called once this menu is open. After
 * setItemResult, every setTextWriting resends the stored result with a cost of 0.
 */
package ru.belrador.playerprofile.nms.v1_19_R2.network.entity;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;

public class ImplCustomAnvilContainer extends AnvilMenu implements CustomAnvilContainer {

    private final ServerPlayer entityPlayer;
    private final String title;

    private ItemStack itemResult;
    /**
     * Set by setItemResult and never reset, so from then on each rename re-sends slot 2.
     */
    private boolean useResultSlot;
    /**
     * Public copy of the parent's private rename text, kept in step by the constructor and
     * setItemName_2.
     */
    public String itemName;

    public ImplCustomAnvilContainer(Player player, String title) {
        // Calling nextContainerCounter moves the player's counter on, giving every menu its own
        // window id.
        this(((CraftPlayer)player).getHandle(),
        ((CraftWorld)player.getWorld()).getHandle(),
        ((CraftPlayer)player).getHandle().nextContainerCounter(),
        ((CraftPlayer)player).getHandle().getInventory(), title);
    }

    protected ImplCustomAnvilContainer(ServerPlayer handle, Level world, int containerId, Inventory playerInventory, String title) {
        super(containerId, playerInventory, ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));
        // The menu's access is at 0,0,0 rather than at a placed anvil, so reach checking is
        // disabled.
        checkReachable = false;

        entityPlayer = handle;
        this.title = title;
        useResultSlot = false;

        // Replace the private result container and reset the rename text via reflection
        try {
            // A failed lookup or write only prints the exception, leaving the parent's result
            // container and rename text unchanged.
            Field fResult = ItemCombinerMenu.class.getDeclaredField("resultSlots");
            Field fRenameText = AnvilMenu.class.getDeclaredField("itemName");
            fResult.setAccessible(true);
            fRenameText.setAccessible(true);

            fResult.set(this, new ResultContainer());
            itemName = "";
            fRenameText.set(this, itemName);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTitle()
    {
        // Re-sends the open-screen packet for the current window id with this title, then all
        // slots and data, as the client builds the screen anew.
        entityPlayer.connection.send(new ClientboundOpenScreenPacket(entityPlayer.containerMenu.containerId,
                MenuType.ANVIL, Component.nullToEmpty(title)));
        entityPlayer.containerMenu.sendAllDataToRemote();

        if(itemResult != null) {
            entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId,
                    entityPlayer.containerMenu.getStateId(), 2, itemResult));
        }
        // Property 0 of an anvil is its level cost; setting it to 0 hides any cost for the output.
        entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
    }

    /**
     * Closing the menu runs only the parent close handling, which gives back the item on the
     * cursor; clearContainer is empty, so the anvil's items are not given back to the player.
     */
    public void removed(net.minecraft.world.entity.player.Player player) { super.removed(player); }

    protected void clearContainer(net.minecraft.world.entity.player.Player player, Container container) {}

    @Override
    public void setItemName_2(String s) {
        itemName = s;
        super.setItemName_2(s);
    }

    @Override
    public void setTextWriting(String text) {
        // Example: with a result item of paper set, renaming to "abc" stores "abc", then pushes
        // paper to slot 2 and a cost of 0, so the client shows the stored result with no cost
        // after the rename.
        setItemName_2(text);

        if(useResultSlot) {
            entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId,
                    entityPlayer.containerMenu.getStateId(), 2, itemResult));
            entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
        }
    }

    @Override
    public String getTextWriting() {
        return itemName;
    }

    @Override
    public void setItemAuto(int slotNumber, org.bukkit.inventory.ItemStack itemStack) {
        // Anvil slot order: 0 left input, 1 right input, 2 output; other numbers do nothing.
        switch (slotNumber) {
            case 0:
                setItemLeft(itemStack);
                break;
            case 1:
                setItemRight(itemStack);
                break;
            case 2:
                setItemResult(itemStack);
                break;
            default:
                break;
        }
    }

    @Override
    public void setItemLeft(org.bukkit.inventory.ItemStack itemStack) {
        getSlot(0).initialize(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemRight(org.bukkit.inventory.ItemStack itemStack) {
        getSlot(1).initialize(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack itemStack) {
        itemResult = CraftItemStack.asNMSCopy(itemStack);
        // Only the repair-cost reset needs a non-null copy; the slot is set and the flag turned on
        // even for a null result.
        if(itemResult != null)
            itemResult.setRepairCost(0);
        getSlot(2).initialize(itemResult);

        useResultSlot = true;
    }

    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        // Returns the anvil's own slots from the top of the view, not the player's inventory.
        return getBukkitView().getTopInventory();
    }
}
