/*
 * Provides an anvil menu with no anvil block behind it, letting plugin code fill its slots with
 * Bukkit items, capture the rename text the player types and resend state to the client by hand.
 * The protected constructor creates the menu and uses reflection to swap in a new result container
 * and an empty rename text. setTextWriting passes text through setItemName and, once a result has
 * been set, resends slot 2. updateTitle assumes this menu is the player's current menu, because
 * each packet it sends takes that menu's id.
 */
package ru.belrador.playerprofile.nms.v1_21_R5.entity;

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

/**
 * Custom Anvil container implementation
 */
public class ImplCustomAnvilContainer extends AnvilMenu implements CustomAnvilContainer {

    private final ServerPlayer entityPlayer;
    private final String title;
    /**
     * Last result copied in by setItemResult; it stays null until a non-null copy arrives, and
     * updateTitle and setTextWriting send it to slot 2.
     */
    private ItemStack itemResult;
    /**
     * Turned on by the first setItemResult call and never turned off, so setTextWriting resends
     * the result only after one has been set.
     */
    private boolean useResultSlot;
    /**
     * Updated together with the rename text by setItemName; it is still null if reflection fails
     * before the empty string is assigned.
     */
    public String itemName;

    public ImplCustomAnvilContainer(final Player player, final String title) {
        this(((CraftPlayer) player).getHandle(), ((CraftWorld) player.getWorld()).getHandle(),
                ((CraftPlayer) player).getHandle().nextContainerCounter(),
                ((CraftPlayer) player).getHandle().getInventory(), title);
    }

    protected ImplCustomAnvilContainer(final ServerPlayer entityPlayer, final Level world, final int containerId, final Inventory playerInventory, final String title) {
        super(containerId, playerInventory, ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));
        // The access uses the world origin, not a block the player opened, so skipping the
        // reachability check keeps distance from closing the menu.
        this.checkReachable = false;
        this.entityPlayer = entityPlayer;
        this.title = title;
        this.useResultSlot = false;

        try {
            // Replaces the result container and sets the parent's rename field to the empty
            // string; a missing field or denied access prints the trace and leaves the parent's
            // values in place.
            final Field fResult = ItemCombinerMenu.class.getDeclaredField("resultSlots");
            final Field fRenameText = AnvilMenu.class.getDeclaredField("itemName");
            fResult.setAccessible(true);
            fRenameText.setAccessible(true);
            fResult.set(this, new ResultContainer());
            this.itemName = "";
            fRenameText.set(this, this.itemName);
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reopens the anvil screen with this menu's title, showing a null title as empty text, then
     * resends the slots, the custom result when present, and 0 for data property 0.
     */
    @Override
    public void updateTitle() {
        // Send information to open the named Anvil
        this.entityPlayer.connection.send(new ClientboundOpenScreenPacket(
                this.entityPlayer.containerMenu.containerId, MenuType.ANVIL,
                Component.nullToEmpty(this.title)));
        // Send all items of the anvil menu
        this.entityPlayer.containerMenu.sendAllDataToRemote();
        // Send resulting item to see changed item
        if (this.itemResult != null) {
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    this.entityPlayer.containerMenu.containerId, this.entityPlayer.containerMenu.getStateId(), 2, this.itemResult));
        }
        // Send xp update.
        this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(this.entityPlayer.containerMenu.containerId, 0, 0));
    }

    /**
     * Runs the parent's close handling, which gives back the item on the cursor; the input slots
     * are kept, since clearContainer is left empty.
     */
    @Override
    public void removed(net.minecraft.world.entity.player.Player player) { super.removed(player); }

    @Override
    protected void clearContainer(net.minecraft.world.entity.player.Player player, Container container) {}

    @Override
    public boolean setItemName(String name) {
        this.itemName = name;
        return super.setItemName(name);
    }

    /**
     * Called with each typed name; once the parent has handled the rename, the stored result and a
     * zero cost go out again so the client keeps the plugin's result on screen.
     */
    @Override
    public void setTextWriting(String text) {
        this.setItemName(text);
        if (this.useResultSlot) {
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    this.entityPlayer.containerMenu.containerId,
                    this.entityPlayer.containerMenu.getStateId(), 2, this.itemResult));
            this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(
                    this.entityPlayer.containerMenu.containerId, 0, 0));
        }
    }

    @Override
    public String getTextWriting() {
        return this.itemName;
    }

    /**
     * Slots 0 and 1 are the inputs and 2 is the result; other indexes are ignored.
     */
    @Override
    public void setItemAuto(int slot, org.bukkit.inventory.ItemStack is) {
        switch (slot) {
            case 0: this.setItemLeft(is); break;
            case 1: this.setItemRight(is); break;
            case 2: this.setItemResult(is); break;
        }
    }

    @Override
    public void setItemLeft(org.bukkit.inventory.ItemStack is) {
        getSlot(0).setByPlayer(CraftItemStack.asNMSCopy(is));
    }

    @Override
    public void setItemRight(org.bukkit.inventory.ItemStack is) {
        getSlot(1).setByPlayer(CraftItemStack.asNMSCopy(is));
    }

    /**
     * The copy's pop time is reset before it is placed in slot 2, and the flag turns on even if
     * the copy is null.
     */
    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack is) {
        this.itemResult = CraftItemStack.asNMSCopy(is);
        if (this.itemResult != null) {
            this.itemResult.setPopTime(0);
        }
        getSlot(2).setByPlayer(this.itemResult);
        this.useResultSlot = true;
    }

    /**
     * The top inventory of the Bukkit view is the anvil's slots, as opposed to the player's own
     * inventory.
     */
    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        return this.getBukkitView().getTopInventory();
    }
}
