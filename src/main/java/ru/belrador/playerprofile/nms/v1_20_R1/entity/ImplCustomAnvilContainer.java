/*
 * Opens an anvil screen that is not tied to a real block, fills its three slots from Bukkit stacks
 * and tracks the text typed into the rename box. The Bukkit-facing constructor unwraps the player
 * and takes a new container id. After setItemResult has stored a result stack, each setTextWriting
 * call re-sends that stack and a zero cost to the client. updateTitle reopens the screen with the
 * stored title and then restores the same result and cost.
 */
package ru.belrador.playerprofile.nms.v1_20_R1.entity;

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

import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;

public class ImplCustomAnvilContainer extends AnvilMenu implements CustomAnvilContainer {

    private final String title;     // Титульное название
    private final ServerPlayer entityPlayer;        // Обычный объект игрока
    /**
     * Holds the stack last given to setItemResult; the same object is placed in slot 2 and re-sent
     * by updateTitle and setTextWriting.
     */
    private ItemStack itemResult;
    /**
     * Starts false and becomes true on the first setItemResult call; nothing sets it back.
     */
    private boolean useResultSlot;
    public String itemName;             // Текст, введённый в поле переименования

    /**
     * Each call takes the player's next container id, so every instance gets its own id.
     */
    public ImplCustomAnvilContainer(final Player player, final String title) {
        this(((CraftPlayer) player).getHandle(),
                ((CraftWorld) player.getWorld()).getHandle(),
                ((CraftPlayer) player).getHandle().nextContainerCounter(),
                ((CraftPlayer) player).getHandle().getInventory(),
                title);
    }

    protected ImplCustomAnvilContainer(final ServerPlayer entityPlayer,
                                       final Level world,
                                       final int containerId,
                                       final Inventory playerInventory,
                                       final String title) {
        // The level access points at block 0,0,0 of the player's world, not at an anvil the player
        // is using.
        super(containerId, playerInventory,
                ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));
        // Reach checking is turned off because the player is normally far from that dummy
        // position, and the menu would otherwise fail its validity check.
        this.checkReachable = false;
        this.entityPlayer = entityPlayer;
        this.title = title;
        this.useResultSlot = false;

        // The parent's result container and rename text are replaced by reflection. If a field
        // lookup throws, the stack trace is printed and construction still completes, but the
        // local itemName stays null, so getTextWriting returns null until a name is set.
        try {
            Field fResult = ItemCombinerMenu.class.getDeclaredField("resultSlots");
            Field fRenameText = AnvilMenu.class.getDeclaredField("itemName");
            fResult.setAccessible(true);
            fRenameText.setAccessible(true);
            fResult.set(this, new ResultContainer());
            // The same empty string is stored here and in the parent's field, so both start with
            // no text.
            this.itemName = "";
            fRenameText.set(this, this.itemName);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called while this menu is the player's open one, because every packet uses the id of
     * containerMenu, not of this instance. The open-screen packet makes the client redraw the
     * anvil with the stored title, and the full resync then resends the server's slots.
     */
    @Override
    public void updateTitle() {
        this.entityPlayer.connection.send(new ClientboundOpenScreenPacket(
                this.entityPlayer.containerMenu.containerId,
                MenuType.ANVIL, Component.nullToEmpty(this.title)));
        this.entityPlayer.containerMenu.sendAllDataToRemote();
        // The custom result is sent after the resync, so it replaces whatever the resync put in
        // slot 2.
        if (this.itemResult != null) {
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    this.entityPlayer.containerMenu.containerId,
                    this.entityPlayer.containerMenu.getStateId(),
                    2, this.itemResult));
        }
        // Data slot 0 of an anvil is its level cost; sending 0 keeps the client from showing a
        // repair price.
        this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(
                this.entityPlayer.containerMenu.containerId, 0, 0));
    }

    /**
     * Runs the parent close handling, which gives back the item on the cursor; the menu's items
     * stay, since clearContainer is left empty.
     */
    @Override
    public void removed(final net.minecraft.world.entity.player.Player player) {
        super.removed(player);
    }

    @Override
    protected void clearContainer(final net.minecraft.world.entity.player.Player player, final Container container) {
    }

    /**
     * Records the text before the parent handles it and returns the parent's boolean unchanged.
     */
    @Override
    public boolean setItemName(String name) {
        this.itemName = name;
        return super.setItemName(name);
    }

    /**
     * Receives the typed rename text. When a custom result is active, slot 2 and a zero cost are
     * sent to the client again after the name is applied, so the stored stack stays on screen; the
     * server-side slot is not rewritten here.
     */
    @Override
    public void setTextWriting(String text) {
        this.setItemName(text);
        if (this.useResultSlot) {
            this.entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    this.entityPlayer.containerMenu.containerId,
                    this.entityPlayer.containerMenu.getStateId(),
                    2, this.itemResult));
            this.entityPlayer.connection.send(new ClientboundContainerSetDataPacket(
                    this.entityPlayer.containerMenu.containerId, 0, 0));
        }
    }

    @Override
    public String getTextWriting() {
        return this.itemName;
    }

    /**
     * Slot index 0 is the left input, 1 the right input and 2 the result; any other index, for
     * example 3 or -1, is ignored.
     */
    @Override
    public void setItemAuto(int slot, org.bukkit.inventory.ItemStack itemStack) {
        switch (slot) {
            case 0 -> this.setItemLeft(itemStack);
            case 1 -> this.setItemRight(itemStack);
            case 2 -> this.setItemResult(itemStack);
            default -> {
            }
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

    /**
     * Устанавливает предмет в слот результата.
     * @param itemStack предмет для отображения в слоте результата
     */
    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack itemStack) {
        this.itemResult = CraftItemStack.asNMSCopy(itemStack);
        if (this.itemResult != null) {
            this.itemResult.setRepairCost(0);  // Сбрасываем стоимость предыдущего ремонта
        }
        this.getSlot(2).set(this.itemResult);
        this.useResultSlot = true;
    }

    /**
     * Returns the top inventory of the Bukkit view, which is this anvil's own inventory rather
     * than the player's.
     */
    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        return this.getBukkitView().getTopInventory();
    }
}
