// Stand-in for CraftBukkit (org.bukkit.craftbukkit.entity.CraftPlayer): an online player of the stand-in server.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftInventoryAnvil;
import org.bukkit.craftbukkit.inventory.CraftInventoryPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;

/**
 * A player: messages to it are printed as "[Name] <- text", inventories it opens are printed too.
 * Each version's CraftBukkit package has a thin subclass, which the server instantiates.
 */
public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uniqueId;
    private final CraftWorld world;
    private final CraftInventoryPlayer inventory;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final ServerPlayer handle;
    private ItemStack cursor;
    private InventoryView view;
    private boolean sneaking;

    public CraftPlayer(CraftServer server, String name, UUID uuid, CraftWorld world) {
        this.server = server;
        this.name = name;
        this.uniqueId = uuid;
        this.world = world;
        this.inventory = new CraftInventoryPlayer(this);
        this.handle = new ServerPlayer(this);
    }

    public ServerPlayer getHandle() { return handle; }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public World getWorld() { return world; }

    @Override
    public void sendMessage(String message) { System.out.println("[" + name + "] <- " + message); }

    @Override
    public boolean hasPermission(String permission) { return server.hasPermission(uniqueId, permission); }

    @Override
    public boolean isOnline() { return server.getPlayer(uniqueId) == this; }

    @Override
    public Player getPlayer() { return isOnline() ? this : null; }

    @Override
    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override
    public boolean isSneaking() { return sneaking; }

    @Override
    public void setSneaking(boolean sneak) { this.sneaking = sneak; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public EntityEquipment getEquipment() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        String title = inv instanceof CraftInventory c ? c.getTitle() : "";
        InventoryView opened = new InventoryView(inv, inventory, this, title);
        view = opened;
        printView("opened");
        InventoryOpenEvent event = new InventoryOpenEvent(opened);
        server.getPluginManager().callEvent(event);
        if (view != opened) {
            return view;
        }
        if (event.isCancelled()) {
            view = null;
            handle.containerMenu = handle.inventoryMenu;
            return null;
        }
        handle.containerMenu = inv instanceof CraftInventoryAnvil anvil ? anvil.getMenu() : handle.inventoryMenu;
        return opened;
    }

    /**
     * Fires InventoryCloseEvent for the open view, then closes it: the closed menu's removed hands
     * back the cursor item, and whatever it leaves on the cursor is gone with the menu.
     */
    @Override
    public void closeInventory() {
        InventoryView closing = view;
        if (closing == null) {
            return;
        }
        AbstractContainerMenu menu = handle.containerMenu;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (view == closing) {
            view = null;
            handle.containerMenu = handle.inventoryMenu;
        }
        menu.removed(handle);
        cursor = null;
    }

    @Override
    public InventoryView getOpenInventory() { return view; }

    @Override
    public ItemStack getItemOnCursor() { return cursor; }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override
    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    /** Prints the open top inventory: "[Name] verb "Title" (n slots)" and one line per non-empty slot. */
    public void printView(String verb) {
        Inventory top = view.getTopInventory();
        String title = top instanceof CraftInventory c && c.getTitle() != null ? c.getTitle() : view.getTitle();
        StringBuilder out = new StringBuilder("[" + name + "] " + verb + " \"" + title + "\" (")
                .append(top.getSize()).append(" slots)");
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null && !item.getType().isAir()) {
                out.append("\n  slot ").append(i).append(": ").append(CraftInventory.describe(item));
            }
        }
        System.out.println(out);
    }
}
