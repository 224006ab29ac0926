/*
 * A server-side anvil menu used as a text-input screen. Plugin code fills its three slots, and
 * typed names arrive through setTextWriting from the packet handler. The constructor takes the
 * player's next container id, a fixed block position, and reach checking off. Reflection then puts
 * in a fresh result container and an empty item name. Once a result item is chosen, it is kept and
 * sent to the client again after each rename and title reopening, with property 0 set to zero.
 */
package ru.belrador.playerprofile.nms.v1_20_R3.entity;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.bukkit.entity.Player;

import ru.belrador.playerprofile.CustomAnvilContainer;

public class ImplCustomAnvilContainer extends net.minecraft.world.inventory.AnvilMenu implements CustomAnvilContainer {
    private final net.minecraft.server.level.ServerPlayer entityPlayer;
    private final String title;
    private net.minecraft.world.item.ItemStack itemResult;
    private boolean useResultSlot;
    public String itemName;

    public ImplCustomAnvilContainer(Player player, String title) {
        // nextContainerCounter is evaluated once per construction and advances the player's
        // counter, so each menu gets a new id.
        this(((org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer) player).getHandle(), ((org.bukkit.craftbukkit.v1_20_R3.CraftWorld) player.getWorld()).getHandle(),
                ((org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer) player).getHandle().nextContainerCounter(),
                ((org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer) player).getHandle().getInventory(), title);
    }

    protected ImplCustomAnvilContainer(net.minecraft.server.level.ServerPlayer entityPlayer, net.minecraft.world.level.Level world, int containerId, Inventory playerInventory, String title) {
        // Position 0,0,0 only satisfies the parent constructor. Setting checkReachable to false
        // keeps the parent's reach check from closing the menu.
        super(containerId, playerInventory, net.minecraft.world.inventory.ContainerLevelAccess.create(world, new net.minecraft.core.BlockPos(0, 0, 0)));
        checkReachable = false;
        this.entityPlayer = entityPlayer;
        this.title = title;
        useResultSlot = false;
        try {
            // resultSlots is declared on ItemCombinerMenu, so it is looked up there. On failure
            // only a stack trace is printed and the parent's values stay.
            java.lang.reflect.Field fResult = net.minecraft.world.inventory.ItemCombinerMenu.class.getDeclaredField("resultSlots");
            java.lang.reflect.Field fRenameText = net.minecraft.world.inventory.AnvilMenu.class.getDeclaredField("itemName");
            fResult.setAccessible(true);
            fRenameText.setAccessible(true);
            fResult.set(this, new net.minecraft.world.inventory.ResultContainer());
            // When reflection succeeds, this gives getTextWriting an empty string instead of null
            // before any rename.
            itemName = "";
            fRenameText.set(this, itemName);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTitle() {
        // Reopening the anvil screen with the same id is how a new title is shown; its slots,
        // the result and property 0 are then sent again because the client reset them.
        entityPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(entityPlayer.containerMenu.containerId, MenuType.ANVIL, net.minecraft.network.chat.Component.nullToEmpty(title)));
        entityPlayer.containerMenu.sendAllDataToRemote();
        if (itemResult != null) {
            entityPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId, entityPlayer.containerMenu.getStateId(), 2, itemResult));
        }
        entityPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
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
        // The text is stored before the parent call, so getTextWriting returns it even if the
        // parent rejects the name and returns false.
        itemName = name;
        return super.setItemName(name);
    }

    @Override
    public void setTextWriting(String text) {
        setItemName(text);
        // Nothing is resent until setItemResult has run. After that, every rename pushes the
        // stored result back into slot 2 and sets property 0 to zero.
        if (useResultSlot) {
            entityPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId, entityPlayer.containerMenu.getStateId(), 2, itemResult));
            entityPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
        }
    }

    @Override
    public String getTextWriting() {
        return itemName;
    }

    @Override
    public void setItemAuto(int slot, org.bukkit.inventory.ItemStack itemStack) {
        // Slots follow the anvil layout: 0 is the left input, 1 is the right input, and 2 is the
        // result. Any other number is ignored.
        switch (slot) {
            case 0:
                setItemLeft(itemStack);
                break;
            case 1:
                setItemRight(itemStack);
                break;
            case 2:
                setItemResult(itemStack);
                break;
        }
    }

    @Override
    public void setItemLeft(org.bukkit.inventory.ItemStack itemStack) {
        // Bukkit stacks are converted with asNMSCopy before being placed. The same conversion is
        // used for the right and result slots.
        getSlot(0).setByPlayer(org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemRight(org.bukkit.inventory.ItemStack itemStack) {
        getSlot(1).setByPlayer(org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemStack.asNMSCopy(itemStack));
    }

    @Override
    public void setItemResult(org.bukkit.inventory.ItemStack itemStack) {
        // The stored result's repair cost is zeroed. The null check guards that call.
        itemResult = org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemStack.asNMSCopy(itemStack);
        if (itemResult != null) {
            itemResult.setRepairCost(0);
        }
        getSlot(2).setByPlayer(itemResult);
        // From now on, setTextWriting resends this stored item after each rename.
        useResultSlot = true;
    }

    @Override
    public org.bukkit.inventory.Inventory getBukkitInventory() {
        // Returns the top inventory of the Bukkit view, which holds the anvil's own slots rather
        // than the player's.
        return getBukkitView().getTopInventory();
    }
}
