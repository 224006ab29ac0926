/*
 * An anvil menu that the plugin drives directly instead of through a placed block. The constructor
 * opens it at the origin with the reach check off, then uses reflection to swap in a fresh result
 * container and an empty rename text. Items come in through setItemAuto or the three setters, and
 * the rename text is mirrored in the public itemName field. Once setItemResult has been called,
 * each setTextWriting call re-sends the stored result to slot 2. updateTitle re-sends the
 * open-screen packet with the title, followed by the full contents.
 */
package ru.belrador.playerprofile.nms.v1_20_R4.entity;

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

@SuppressWarnings("all")
public class ImplCustomAnvilContainer extends AnvilMenu implements CustomAnvilContainer {
	
	private final ServerPlayer entityPlayer;
	private final String title;
	private ItemStack itemResult;
	private boolean useResultSlot;
	public String itemName;
	
	public ImplCustomAnvilContainer(final Player player, final String title) {
		// Takes a fresh container id from the player's counter, plus the player's world and
		// inventory, and passes them to the protected constructor.
		this(((CraftPlayer) player).getHandle(), ((CraftWorld) player.getWorld()).getHandle(), ((CraftPlayer) player).getHandle().nextContainerCounter(), ((CraftPlayer) player).getHandle().getInventory(), title);
	}
	
	protected ImplCustomAnvilContainer(final ServerPlayer entityPlayer, final Level world, final int containerId, final Inventory playerInventory, final String title) {
		// The fixed origin position means no real anvil block is involved. With checkReachable
		// false, the menu is not judged by the player's distance from that position.
		super(containerId, playerInventory, ContainerLevelAccess.create(world, new BlockPos(0, 0, 0)));
		
		this.checkReachable = false;
		this.entityPlayer = entityPlayer;
		this.title = title;
		useResultSlot = false;
		
		try {
			// The private parent fields are set by name. resultSlots gets a new ResultContainer,
			// and the parent's itemName is set to the same empty string as the local field. If a
			// lookup fails, only a stack trace is printed and construction still completes.
			Field fResult = ItemCombinerMenu.class.getDeclaredField("resultSlots");
			Field fRenameText = AnvilMenu.class.getDeclaredField("itemName");
			fResult.setAccessible(true);
			fRenameText.setAccessible(true);
			fResult.set(this, new ResultContainer());
			itemName = "";
			fRenameText.set(this, itemName);
		} catch (final NoSuchFieldException | IllegalAccessException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void updateTitle() {
		// Sends the open-screen packet again under the current menu's container id so the client
		// shows the title, then sends a full sync. The stored result and data property 0 with
		// value 0 are sent after that sync, so they are not overwritten by it.
		entityPlayer.connection.send(new ClientboundOpenScreenPacket(entityPlayer.containerMenu.containerId, MenuType.ANVIL, Component.nullToEmpty(title)));
		entityPlayer.containerMenu.sendAllDataToRemote();
		if (itemResult != null)
			entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId, entityPlayer.containerMenu.getStateId(), 2, itemResult));
		entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
	}
	
	/**
	 * Runs the parent close handling, which gives back the item on the cursor; the anvil's items
	 * stay, since clearContainer is left empty.
	 */
	@Override
	public void removed(net.minecraft.world.entity.player.Player player) { super.removed(player); }
	
	@Override
	protected void clearContainer(net.minecraft.world.entity.player.Player player, Container container) {}
	
	@Override
	public boolean setItemName(String text) {
		// The text is stored before the parent call, so getTextWriting returns it whether or not
		// the parent accepts it. The parent's boolean result is returned as is.
		itemName = text;
		return super.setItemName(text);
	}
	
	@Override
	public void setTextWriting(final String text) {
		setItemName(text);
		// This only runs after setItemResult has set the flag. It re-sends the stored result so
		// the client's slot 2 shows it again after the parent's rename handling.
		if (useResultSlot) {
			entityPlayer.connection.send(new ClientboundContainerSetSlotPacket(entityPlayer.containerMenu.containerId, entityPlayer.containerMenu.getStateId(), 2, itemResult));
			entityPlayer.connection.send(new ClientboundContainerSetDataPacket(entityPlayer.containerMenu.containerId, 0, 0));
		}
	}
	
	@Override
	public String getTextWriting() {
		return itemName;
	}
	
	@Override
	public void setItemAuto(final int slot, final org.bukkit.inventory.ItemStack itemStack) {
		// Slot numbers 0, 1 and 2 map to left, right and result, and any other number is ignored.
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
	public void setItemLeft(final org.bukkit.inventory.ItemStack itemStack) {
		getSlot(0).setByPlayer(CraftItemStack.asNMSCopy(itemStack));
	}
	
	@Override
	public void setItemRight(final org.bukkit.inventory.ItemStack itemStack) {
		getSlot(1).setByPlayer(CraftItemStack.asNMSCopy(itemStack));
	}
	
	@Override
	public void setItemResult(final org.bukkit.inventory.ItemStack itemStack) {
		itemResult = CraftItemStack.asNMSCopy(itemStack);
		if (itemResult != null)
			itemResult.setPopTime(0);
		getSlot(2).setByPlayer(itemResult);
		// From here on, each setTextWriting call pushes itemResult to the client, and nothing in
		// this class clears the flag.
		useResultSlot = true;
	}
	
	@Override
	public org.bukkit.inventory.Inventory getBukkitInventory() {
		// This is the top inventory of the Bukkit view, which is the anvil side rather than the
		// player's inventory.
		return this.getBukkitView().getTopInventory();
	}
}
