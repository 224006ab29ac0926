/*
 * Server-side anvil menu with no real block behind it, filled with items and a title by plugin
 * code, whose rename text is fed in from the packet handler. The constructor swaps in a fresh
 * result container and clears the rename text by reflection. setItemResult stores a copy of the
 * result item and sets useResultSlot; after that, updateTitle and setTextWriting push the stored
 * item to slot 2 and zero the cost display. The public itemName mirrors the parent's private
 * rename text for getTextWriting.
 */
package ru.belrador.playerprofile.nms.v1_21_R3.entity;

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

import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;

public class ImplCustomAnvilContainer extends AnvilMenu implements CustomAnvilContainer {

    private final ServerPlayer entityPlayer;
    private final String title;
    /**
     * Copy of the last item given to setItemResult; null until then, and the item re-sent to
     * client slot 2.
     */
    private ItemStack itemResult;
    /**
     * Set true by the first setItemResult and never reset, so from then on each rename re-sends
     * the result slot.
     */
    private boolean useResultSlot;

    public String itemName;

    public ImplCustomAnvilContainer(Player player, String title) {
        // nextContainerCounter gives this menu a fresh container id for the player.
        this(((CraftPlayer) player).getHandle(), ((CraftWorld) player.getWorld()).getHandle(), ((CraftPlayer) player).getHandle().nextContainerCounter(), ((CraftPlayer) player).getHandle().getInventory(), title);
    }

    protected ImplCustomAnvilContainer(ServerPlayer entityPlayer, Level world, int containerId, Inventory playerInventory, String title) {
        super(containerId, playerInventory, ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));

        // The menu sits at block position 0,0,0 with no anvil there; turning off the reach check
        // keeps it open wherever the player stands.
        this.checkReachable = false;

        this.entityPlayer = entityPlayer;
        this.title = title;
        this.useResultSlot = false;

        // Replace the private result container and reset the rename text
        try {
            Field fResult = ItemCombinerMenu.class.getDeclaredField("resultSlots");
            Field fRenameText = AnvilMenu.class.getDeclaredField("itemName");

            fResult.setAccessible(true);
            fRenameText.setAccessible(true);

            fResult.set(this, new ResultContainer());
            this.itemName = "";
            fRenameText.set(this, this.itemName);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If reflection fails, the menu keeps the parent's result container and rename text
            // and is still built.
            e.printStackTrace();
        }
    }

    @Override
    public void updateTitle() {
        // Re-sending the open-screen packet with the current container id changes the shown title;
        // the client then needs the slot contents again, hence sendAllDataToRemote.
        this.entityPlayer.connection.send(new ClientboundOpenScreenPacket(entityPlayer.containerMenu.containerId, MenuType.ANVIL, Component.nullToEmpty(this.title)));
        this.entityPlayer.containerMenu.sendAllDataToRemote();

        if (this.itemResult != null)
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId, this.entityPlayer.containerMenu.getStateId(), 2, itemResult));

        // Data property 0 of an anvil menu is its level cost, so the client shows a cost of 0.
        this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
    }

    /**
     * Runs the parent close handling, which gives back the item on the cursor; the menu's items
     * stay, since clearContainer is left empty.
     */
    @Override
    public void removed(net.minecraft.world.entity.player.Player player) {
        super.removed(player);
    }

    @Override
    protected void clearContainer(net.minecraft.world.entity.player.Player player, Container container) {

    }

    @Override
    public boolean setItemName(String name) {
        // The mirror is set before the parent call, so getTextWriting returns the new name even
        // when the parent returns false.
        this.itemName = name;
        return super.setItemName(name);
    }

    @Override
    public void setTextWriting(String text) {
        this.setItemName(text);

        // Re-sends the stored result after the rename so the client keeps showing the item from
        // setItemResult.
        if (this.useResultSlot) {
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId, this.entityPlayer.containerMenu.getStateId(), 2, itemResult));
            this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
        }
    }

    @Override
    public String getTextWriting() {
        return this.itemName;
    }

    @Override
    public void setItemAuto(int slot, org.bukkit.inventory.ItemStack itemStack) {
        // Slots 0, 1 and 2 map to left, right and result; any other number, such as 3, does
        // nothing.
        switch (slot) {
            case 0 -> this.setItemLeft(itemStack);
            case 1 -> this.setItemRight(itemStack);
            case 2 -> this.setItemResult(itemStack);
        }
    }

    @Override
    public void setItemLeft(org.bukkit.inventory.ItemStack itemStack) {
        getSlot(0).setByPlayer(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemRight(org.bukkit.inventory.ItemStack itemStack) {
        getSlot(1).setByPlayer(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack itemStack) {
        this.itemResult = CraftItemStack.asNMSCopy(itemStack);
        // setPopTime(0) clears the pickup animation offset on the copy before it is placed and
        // later re-sent.
        if (this.itemResult != null) this.itemResult.setPopTime(0);
        getSlot(2).setByPlayer(this.itemResult);
        this.useResultSlot = true;
    }

    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        return this.getBukkitView().getTopInventory();
    }
}
