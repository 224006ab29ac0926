/*
 * Wraps a server-side anvil menu that a plugin fills and redraws by hand, instead of letting the
 * vanilla anvil run it. The public constructor turns a Bukkit player into the server player,
 * world, a fresh container id and inventory. The protected constructor then builds the menu at the
 * world origin with the reach check off. Items go in through setItemAuto and its three setters,
 * and the result is also kept as a copy in itemResult. Once a result is set, each setTextWriting
 * call re-sends that copy and a zero cost so the client keeps showing it, and updateTitle reopens
 * the screen with the stored title and resends everything.
 */
package ru.belrador.playerprofile.nms.v1_21_R1.entity;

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
    /**
     * Player whose connection receives every packet this class sends directly.
     */
    private final ServerPlayer entityPlayer;
    private final String title;
    /**
     * Copy of the last stack passed to setItemResult; null until then.
     */
    private ItemStack itemResult;
    /**
     * Becomes true on the first setItemResult and is never reset; after that, renames re-send slot
     * 2.
     */
    private boolean useResultSlot;
    /**
     * Local mirror of the rename text, set empty in the constructor and updated by setItemName.
     */
    public String itemName;

    public ImplCustomAnvilContainer(Player player, String title) {
        this(
                ((CraftPlayer) player).getHandle(),
                ((CraftWorld) player.getWorld()).getHandle(),
                ((CraftPlayer) player).getHandle().nextContainerCounter(),
                ((CraftPlayer) player).getHandle().getInventory(),
                title
        );
    }

    protected ImplCustomAnvilContainer(ServerPlayer entityPlayer, Level world, int containerId, Inventory playerInventory, String title) {
        super(containerId, playerInventory, ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));
        // The access points at block 0,0,0 rather than a real anvil, so the reach check is turned
        // off and the player's distance to that position isn't checked.
        this.checkReachable = false;
        this.entityPlayer = entityPlayer;
        this.title = title;
        this.useResultSlot = false;

        // Reflection swaps in a new result container and seeds the superclass's own itemName with
        // the same empty string; if either field is missing, the trace is printed and the menu is
        // still built with the superclass values.
        try {
            Field fResult = ItemCombinerMenu.class.getDeclaredField("resultSlots");
            Field fRenameText = AnvilMenu.class.getDeclaredField("itemName");
            fResult.setAccessible(true);
            fRenameText.setAccessible(true);
            fResult.set(this, new ResultContainer());
            this.itemName = "";
            fRenameText.set(this, this.itemName);
        } catch (NoSuchFieldException | IllegalAccessException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void updateTitle() {
        // Sends an open-screen packet under the id of whatever menu the player currently has open,
        // so the client redraws the anvil with this title; a null title becomes empty text.
        this.entityPlayer.connection.send(new ClientboundOpenScreenPacket(
                this.entityPlayer.containerMenu.containerId,
                MenuType.ANVIL,
                Component.nullToEmpty(this.title)));

        // Resending the anvil's slots refreshes the client after the screen is reopened.
        this.entityPlayer.containerMenu.sendAllDataToRemote();

        // The stored result is pushed after the full resync so that slot 2 ends up showing it.
        if (this.itemResult != null) {
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    this.entityPlayer.containerMenu.containerId,
                    this.entityPlayer.containerMenu.getStateId(),
                    2,
                    this.itemResult
            ));
        }

        // Window property 0 of an anvil is its level cost; forcing it to 0 means no cost is
        // displayed.
        this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(this.entityPlayer.containerMenu.containerId, 0, 0));
    }

    /**
     * Runs the superclass's close handling, which gives back the item on the cursor; the menu's
     * items stay, since clearContainer is left empty.
     */
    @Override
    public void removed(net.minecraft.world.entity.player.Player player) {
        super.removed(player);
    }

    @Override
    protected void clearContainer(net.minecraft.world.entity.player.Player player, Container container) {
        // Do nothing when clearing container
    }

    /**
     * Updates the local copy before delegating, so getTextWriting sees the new name even if the
     * superclass call returns false.
     */
    @Override
    public boolean setItemName(String name) {
        this.itemName = name;
        return super.setItemName(name);
    }

    @Override
    public void setTextWriting(String text) {
        // The superclass rename can rebuild slot 2, so once a result has been set it is sent again
        // after the rename.
        this.setItemName(text);
        if (this.useResultSlot) {
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    this.entityPlayer.containerMenu.containerId,
                    this.entityPlayer.containerMenu.getStateId(),
                    2,
                    itemResult
            ));
            this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(
                    this.entityPlayer.containerMenu.containerId,
                    0,
                    0
            ));
        }
    }

    @Override
    public String getTextWriting() {
        // Returns the last name given to setItemName, or the constructor's empty string.
        return this.itemName;
    }

    @Override
    public void setItemAuto(int slot, org.bukkit.inventory.ItemStack itemStack) {
        // Slots 0 and 1 are the inputs and 2 is the result; any other number is ignored.
        switch (slot) {
            case 0 -> this.setItemLeft(itemStack);
            case 1 -> this.setItemRight(itemStack);
            case 2 -> this.setItemResult(itemStack);
        }
    }

    @Override
    public void setItemLeft(org.bukkit.inventory.ItemStack itemStack) {
        // The Bukkit stack is converted to a server copy, so later changes to the caller's stack
        // don't reach the slot.
        this.getSlot(0).setByPlayer(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemRight(org.bukkit.inventory.ItemStack itemStack) {
        this.getSlot(1).setByPlayer(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack itemStack) {
        this.itemResult = CraftItemStack.asNMSCopy(itemStack);
        if (this.itemResult != null) {
            // Clears the pop animation timer on the copy before it is shown.
            this.itemResult.setPopTime(0);
        }
        this.getSlot(2).setByPlayer(this.itemResult);
        // From here on, every setTextWriting call re-sends this result.
        this.useResultSlot = true;
    }

    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        // The top inventory of the Bukkit view holds the anvil's own slots, not the player's
        // inventory.
        return this.getBukkitView().getTopInventory();
    }
}
