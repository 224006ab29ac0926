/*
 * Anvil menu opened without a real anvil block, whose left, right and result slots are filled from
 * Bukkit item stacks and whose typed name is tracked for the caller. The constructor uses
 * reflection to give it a fresh result container and an empty name. setItemResult stores a copy of
 * the result with repair cost 0 and turns on result mode. After that, setTextWriting and
 * updateTitle re-send the stored result and a zero data value to the client. Rename text arrives
 * through setTextWriting, which records it in itemName so getTextWriting can return it.
 */
package ru.belrador.playerprofile.nms.v1_19_R3.entity;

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

import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;

public class ImplCustomAnvilContainer extends AnvilMenu implements CustomAnvilContainer {

    private final ServerPlayer entityPlayer;
    private final String title;
    /**
     * Last result set through setItemResult, kept so it can be re-sent to slot 2 after renames and
     * title updates.
     */
    private ItemStack itemResult;
    /**
     * False until setItemResult runs; no shown code sets it back to false.
     */
    private boolean useResultSlot;
    public String itemName;


    public ImplCustomAnvilContainer(Player player, String title) {
        this(((CraftPlayer) player).getHandle(),
                ((CraftWorld) player.getWorld()).getHandle(),((CraftPlayer) player).getHandle().nextContainerCounter(),
                ((CraftPlayer) player).getHandle().getInventory(),
                title);
    }

    protected ImplCustomAnvilContainer(ServerPlayer entityPlayer, Level world, int containerId, Inventory playerInventory, String title) {
        // Access is bound to (0, 0, 0) in the player's world. With checkReachable turned off
        // below, the menu is not closed for being far from that spot.
        super(containerId, playerInventory, ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));
        this.checkReachable = false;
        this.entityPlayer = entityPlayer;
        this.title = title;

        this.useResultSlot = false;
        try {
            // Both fields are set by reflection. If either lookup fails, the stack trace is
            // printed and neither field is set, and itemName here stays null, so getTextWriting
            // returns null until a rename arrives.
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
    public void updateTitle() {
        // Re-sends the open screen for whatever menu the player currently has open, with the new
        // title (null becomes empty text), then resyncs all of that menu's slots.
        this.entityPlayer.connection.send(new ClientboundOpenScreenPacket(
                entityPlayer.containerMenu.containerId,
                MenuType.ANVIL,
                Component.nullToEmpty(title)
        ));

        this.entityPlayer.containerMenu.sendAllDataToRemote();
        if (itemResult != null)
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    this.entityPlayer.containerMenu.containerId,
                    this.entityPlayer.containerMenu.getStateId(),
                    2,
                    this.itemResult));

        // Sets data property 0 of the open menu to 0; in an anvil menu that property is the level
        // cost.
        this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(
                this.entityPlayer.containerMenu.containerId,
                0,
                0));
    }

    /**
     * Runs the parent close handling, which gives back the item on the cursor; slot items stay,
     * since clearContainer is left empty.
     */
    @Override
    public void removed(net.minecraft.world.entity.player.Player player) {
        super.removed(player);
    }

    @Override
    protected void clearContainer(net.minecraft.world.entity.player.Player player, Container container) {
    }

    @Override
    public void setItemName_2(String itemName) {
        this.itemName = itemName;
        super.setItemName_2(itemName);
    }

    /**
     * When a result has been set, the parent rename handling is followed by re-sending the stored
     * result and a zero property 0. This keeps the client showing the fixed result rather than
     * whatever the rename produced. With no result set, only the name changes.
     */
    @Override
    public void setTextWriting(String text) {
        this.setItemName_2(text);
        if (this.useResultSlot) {
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    this.entityPlayer.containerMenu.containerId,
                    this.entityPlayer.containerMenu.getStateId(),
                    2,
                    this.itemResult));
            this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(
                    this.entityPlayer.containerMenu.containerId,
                    0,
                    0));
        }
    }

    @Override
    public String getTextWriting() {
        return this.itemName;
    }


    @Override
    public void setItemAuto(int slot, org.bukkit.inventory.ItemStack itemStack) {
        // Slot numbers other than 0, 1 and 2 are ignored.
        switch (slot) {
            case 0 -> this.setItemLeft(itemStack);
            case 1 -> this.setItemRight(itemStack);
            case 2 -> this.setItemResult(itemStack);
        }
    }

    @Override
    public void setItemLeft(org.bukkit.inventory.ItemStack itemStack) {
        this.getSlot(0).set(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemRight(org.bukkit.inventory.ItemStack itemStack) {
        this.getSlot(1).set(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack itemStack) {
        // The result is stored as a copy, so later changes to the Bukkit stack do not reach the
        // menu. The repair cost is zeroed on the copy only when the conversion gives a non-null
        // stack.
        this.itemResult = CraftItemStack.asNMSCopy(itemStack);
        if (this.itemResult != null) {
            this.itemResult.setRepairCost(0);
        }
        this.getSlot(2).set(this.itemResult);
        this.useResultSlot = true;
    }

    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        // Returns the top inventory of the Bukkit view, which holds the anvil's own slots rather
        // than the player's.
        return this.getBukkitView().getTopInventory();
    }

}
