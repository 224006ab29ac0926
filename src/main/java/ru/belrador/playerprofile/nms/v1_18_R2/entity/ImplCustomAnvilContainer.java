/*
 * Provides an anvil menu tied to no real block, whose three slots and rename text are set from
 * plugin code rather than by the player's items. The constructors build a vanilla AnvilMenu with
 * the reach check off, then use reflection to swap in a fresh result container and clear the
 * private rename text. setItemResult fixes slot 2, and afterwards every setTextWriting resends
 * that item and a zero cost so the client keeps showing it. updateTitle reopens the screen on the
 * client with this title and resends its contents. clearContainer does nothing, so closing the
 * menu hands no items back to the player.
 */
package ru.belrador.playerprofile.nms.v1_18_R2.entity;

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

import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;

public class ImplCustomAnvilContainer extends AnvilMenu implements CustomAnvilContainer {
    private final ServerPlayer entityPlayer;
    private final String title;
    private ItemStack itemResult;
    private boolean useResultSlot;

    public String itemName;

    /**
     * Reserves the player's next container id and uses the player's own world and inventory.
     */
    public ImplCustomAnvilContainer(Player player, String title) {
        this(((CraftPlayer) player).getHandle(), ((CraftWorld) player.getWorld()).getHandle(),
                ((CraftPlayer) player).getHandle().nextContainerCounter(),
                ((CraftPlayer) player).getHandle().getInventory(), title);
    }

    protected ImplCustomAnvilContainer(ServerPlayer entityPlayer, Level world, int containerId,
                                       Inventory playerInventory, String title) {
        // Position 0,0,0 is a placeholder; with checkReachable off the menu is not closed for
        // distance from it.
        super(containerId, playerInventory, ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));
        this.checkReachable = false;
        this.entityPlayer = entityPlayer;
        this.title = title;
        this.useResultSlot = false;
        // If a field name differs, the stack trace is printed and the menu keeps the vanilla
        // result container and name.
        try {
            // Swap in a fresh result container and reset the private rename text via reflection
            Field fResult = ItemCombinerMenu.class.getDeclaredField("resultSlots");
            Field fRenameText = AnvilMenu.class.getDeclaredField("itemName");

            fResult.setAccessible(true);
            fRenameText.setAccessible(true);

            fResult.set(this, new ResultContainer());
            // The public itemName mirrors the private superclass field; both start as "".
            this.itemName = "";
            fRenameText.set(this, itemName);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateTitle() {
        // Uses the player's currently open menu id, so this is meant to run while this menu is the
        // open one.
        entityPlayer.connection.send(new ClientboundOpenScreenPacket(entityPlayer.containerMenu.containerId,
                MenuType.ANVIL, Component.nullToEmpty(title)));
        entityPlayer.containerMenu.sendAllDataToRemote();
        // Slot 2 is the anvil output.
        if (itemResult != null) entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                entityPlayer.containerMenu.containerId, entityPlayer.containerMenu.getStateId(), 2, itemResult));
        // Data property 0 is the anvil level cost; sending 0 clears the cost shown.
        entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
    }

    @Override
    public void removed(net.minecraft.world.entity.player.Player player) { super.removed(player); }

    @Override
    protected void clearContainer(net.minecraft.world.entity.player.Player player, Container container) { }

    @Override
    public void setItemName_2(String text) {
        // Stored before the superclass call so getTextWriting returns exactly the text received.
        itemName = text;
        super.setItemName_2(text);
    }

    @Override
    public void setTextWriting(String text) {
        this.setItemName_2(text);
        // useResultSlot becomes true only in setItemResult; the resend keeps a fixed result on
        // screen after the superclass reacts to the new name.
        if (useResultSlot) {
            entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId,
                    entityPlayer.containerMenu.getStateId(), 2, itemResult));
            entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId,
                    0, 0));
        }
    }

    @Override
    public void setItemAuto(int slot, org.bukkit.inventory.ItemStack itemStack) {
        // Slot numbers other than 0, 1 and 2 are ignored.
        switch (slot) {
            case 0 -> setItemLeft(itemStack);
            case 1 -> setItemRight(itemStack);
            case 2 -> setItemResult(itemStack);
        }
    }
    @Override
    public void setItemLeft(org.bukkit.inventory.ItemStack itemStack) {
        getSlot(0).safeInsert(CraftItemStack.asNMSCopy(itemStack));
    }
    @Override
    public void setItemRight(org.bukkit.inventory.ItemStack itemStack) {
        getSlot(1).safeInsert(CraftItemStack.asNMSCopy(itemStack));
    }
    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack itemStack) {
        this.itemResult = CraftItemStack.asNMSCopy(itemStack);
        // The pop time is reset only when the copy is non-null.
        if (itemResult != null) itemResult.setPopTime(0);
        getSlot(2).set(itemResult);
        // From now on each rename also resends this result.
        useResultSlot = true;
    }

    public ItemStack getItemResult() {
        return itemResult;
    }

    @Override
    public String getTextWriting() {
        return itemName;
    }
    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        // The top inventory of the Bukkit view holds the anvil's own three slots.
        return getBukkitView().getTopInventory();
    }
}
