/*
 * Makes a server-side anvil menu that is opened without any anvil block, for a plugin screen. The
 * screen lets the player type text, and the plugin can put items into the two input slots and a
 * fixed item into the result slot. Rename text goes to setTextWriting, which records it through
 * the setItemName_2 override and pushes the fixed result back to the client. updateTitle re-opens
 * the screen under the title fixed at construction and re-sends all slots. It acts on the player's
 * open menu, so it works on this menu only while this menu is shown.
 */
package ru.belrador.playerprofile.nms.v1_18_R1.entity;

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

import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;

/**
 * Реализуем кастомный инвентарь наковальни
 *
 * Также часть вынесена в {@link PChannelHandler}
 */
public class ImplCustomAnvilContainer extends AnvilMenu implements CustomAnvilContainer {
    private final ServerPlayer entityPlayer;
    private final String title;

    private ItemStack itemResult;
    private boolean useResultSlot;

    /**
     * Кастомный текст при переименовании предметов (взависимости от указанного текста)
     */
    public String itemName;

    /**
     * Конструктор кастомного интерфейса наковальни
     * @param player игрок
     * @param title заголовок интерфейса
     */
    public ImplCustomAnvilContainer(Player player, String title) {
        // Unwraps the Bukkit player into its server player, world and inventory, and takes a fresh
        // container id from that player's own counter.
        this(
                ((CraftPlayer) player).getHandle(),
                ((CraftWorld) player.getWorld()).getHandle(),
                ((CraftPlayer) player).getHandle().nextContainerCounter(),
                ((CraftPlayer) player).getHandle().getInventory(),
                title
        );
    }

    protected ImplCustomAnvilContainer(
            ServerPlayer entityPlayer, Level world, int containerId, Inventory playerInventory, String title) {
        // The level access points at 0,0,0 instead of a real anvil. Setting checkReachable to
        // false keeps the menu from being closed for being out of reach of that spot.
        super(containerId, playerInventory, ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));

        this.checkReachable = false;
        this.entityPlayer = entityPlayer;
        this.title = title;

        this.setTitle(Component.nullToEmpty(title));
        this.useResultSlot = false;

        // Reflection swaps the parent's resultSlots for a new ResultContainer and sets the
        // parent's private itemName to "", which the public itemName mirrors. If a field is not
        // found, the stack trace is printed and the menu keeps the parent's values.
        try {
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

    /**
     * removed keeps the parent close logic, which gives back the item on the cursor; clearContainer
     * is empty, so the menu's items are not handed back to the player.
     */
    @Override
    public void removed(net.minecraft.world.entity.player.Player player) { super.removed(player); }
    @Override
    protected void clearContainer(net.minecraft.world.entity.player.Player player, Container container) {}

    /**
     * Whenever anything calls this method, the name given to the parent is copied to itemName,
     * which is what getTextWriting returns.
     */
    @Override
    public void setItemName_2(String itemName) {
        this.itemName = itemName;
        super.setItemName_2(itemName);
    }

    /**
     * An open-screen packet with the same container id and the title makes the client rebuild the
     * screen. sendAllDataToRemote then restores the slot contents. Slot 2 is overwritten with
     * itemResult if one was set, and anvil property 0, the repair cost, is set to 0.
     */
    @Override
    public void updateTitle() {
        /* Обновляем заголовок */
        entityPlayer.connection.send(new ClientboundOpenScreenPacket(
                entityPlayer.containerMenu.containerId,
                MenuType.ANVIL,
                Component.nullToEmpty(title)

        ));
        entityPlayer.containerMenu.sendAllDataToRemote();
        if (itemResult != null) {
            entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    entityPlayer.containerMenu.containerId,
                    entityPlayer.containerMenu.getStateId(),
                    2, itemResult));
        }
        entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
    }

    /**
     * This goes through the override above, so itemName and the parent stay in step. Once
     * setItemResult has run, slot 2 is re-sent with itemResult and the cost with 0. After each
     * rename the client therefore shows that item, whatever the parent call left in the slot.
     */
    @Override
    public void setTextWriting(String text) {
        /* Обновляем выходной/результирующий предмет */
        this.setItemName_2(text);
        if (useResultSlot) {
            entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    entityPlayer.containerMenu.containerId,
                    entityPlayer.containerMenu.getStateId(),
                    2, this.itemResult));
            entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
        }
    }

    @Override
    public String getTextWriting() {
        return itemName;
    }

    @Override
    public void setItemAuto(int slot, org.bukkit.inventory.ItemStack itemStack) {
        // Slot 0 is the left input, 1 the right input and 2 the result. Any other index does
        // nothing.
        switch (slot) {
            case 0 -> setItemLeft(itemStack);
            case 1 -> setItemRight(itemStack);
            case 2 -> setItemResult(itemStack);
        }
    }

    @Override
    public void setItemLeft(org.bukkit.inventory.ItemStack itemStack) {
        this.getSlot(0).safeInsert(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemRight(org.bukkit.inventory.ItemStack itemStack) {
        this.getSlot(1).safeInsert(CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack itemStack) {
        // The result is also kept in itemResult so that updateTitle and setTextWriting can send it
        // again. Pop time 0 shows the item without the pickup animation. useResultSlot switches on
        // the re-send in setTextWriting.
        this.itemResult = CraftItemStack.asNMSCopy(itemStack);
        if (this.itemResult != null) {
            this.itemResult.setPopTime(0);
        }
        this.getSlot(2).set(this.itemResult);
        this.useResultSlot = true;
    }

    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        // The top inventory of the view holds only the anvil's slots, not the player's own
        // inventory.
        return getBukkitView().getTopInventory();
    }
}
