/*
 * Profile menu that opens as a chest inventory of rows times nine slots and holds that inventory
 * itself. Each call to create works on a fresh clone, so every open view has its own inventory and
 * owner/viewer state. onClick then decides, per slot type, whether a click is blocked, moves
 * stored items, or runs the slot's actions.
 */
package ru.belrador.playerprofile.inventories;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;

public class ProfileMenu extends Menu<Inventory> implements InventoryHolder {
    /**
     * Height of the inventory; create multiplies it by 9 for the size.
     */
    protected final int rows;

    public ProfileMenu(String title, int rows, Map<Integer, Slot> slots, String permission, boolean isDefault) {
        super(title, slots, permission, isDefault);

        this.rows = rows;
    }

    @Override
    public Inventory create(PlayerProfile plugin, PlayerData owner, Player viewer) {
        // With no viewer the owner is opening their own profile, so the owner's online player is
        // used and must be online.
        Player player = viewer == null ? owner.getOfflinePlayer().getPlayer() : viewer;
        // The menu is recorded on the viewer's data, or on the owner's when the owner opens their
        // own profile.
        PlayerData playerData;

        if (viewer == null) {
            playerData = owner;
        } else {
            playerData = PlayerData.getPlayer(viewer);
        }

        // The privacy check applies only to another player's profile; the owner, and holders of
        // the bypass permission, always get through.
        if (viewer != null && !viewer.hasPermission("playerprofile.bypass.private_profile")
                && !viewer.getUniqueId().equals(owner.getUniqueId()) && !owner.isPublicProfile()) {
            viewer.sendMessage(plugin.getConfig().getString("messages.prefix") + plugin.getConfig().getString("messages.player-profile-not-public"));
            return null;
        }

        // A clone keeps the template shared between players untouched; setting viewer, owner and
        // inventory on it only affects this one view.
        Menu<Inventory> menu = this.getClone();
        playerData.setMenu(menu);

        menu.viewer = player;
        menu.owner = owner;
        menu.setUniqueId(owner.getUniqueId());
        menu.titlePlaceholders(player);
        menu.setInventory(Bukkit.createInventory((InventoryHolder)menu, ((ProfileMenu) menu).getRows() * 9, menu.getTitle()));

        menu.setItems();
        player.openInventory(menu.getInventory());

        return menu.getInventory();
    }

    /**
     * Clicks are cancelled unless the owner is handling their own stored items or a drag-and-drop
     * slot. Clicks in the lower player inventory are allowed only for the owner and never with
     * shift, which stops shift-moving items into the menu.
     */
    @Override
    public void onClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();

        if (event.getClickedInventory() == null) {
            return;
        }

        if (event.getClickedInventory().getType() == InventoryType.PLAYER) {
            if (!player.getUniqueId().equals(uniqueId) || event.isShiftClick()) {
                event.setCancelled(true);
            }
            return;
        }

        Slot slot = this.getSlot(event.getSlot());
        if (slot == null) {
            event.setCancelled(true);
            return;
        }

        // Saved-item slots swap the cursor and the slot contents by hand while cancelling the
        // vanilla handling, and mirror the change in the owner's data.
        if (slot.getSlotType() == SlotType.SAVED_ITEM && player.getUniqueId().equals(uniqueId)) {
            event.setCancelled(true);

            PlayerData playerData = PlayerData.getPlayer(player);
            ItemStack item = event.getCurrentItem();
            // With an empty cursor the item is picked up and its saved entry removed. Clicking an
            // empty saved slot with an empty cursor changes nothing.
            if (event.getCursor().getType().isAir()) {
                player.setItemOnCursor(item);
                if (item == null) return;

                event.setCurrentItem(null);
                playerData.removeItemSaved(event.getSlot());
            } else {
                ItemStack cursor = event.getCursor().clone();
                player.setItemOnCursor(item);

                event.setCurrentItem(cursor);
                playerData.addItemSaved(event.getSlot(), cursor);
            }

            return;
        }

        // Left uncancelled, so the owner gets normal vanilla item movement in drag-and-drop slots.
        if (slot.getSlotType() == SlotType.DRAG_AND_DROP && player.getUniqueId().equals(uniqueId)) return;

        // Actions run only when the clicked slot shows an item; clicks on empty menu slots are
        // cancelled and do nothing.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) event.setCancelled(true);
        else {
            event.setCancelled(true);
            slot.runActions(this.getOfflinePlayer(), player);
        }
    }

    @Override
    public Menu<Inventory> getClone() {
        // A new map holding the same Slot objects, so slots are shared with the template rather
        // than copied.
        HashMap<Integer, Slot> slots = new HashMap<>(this.getSlots());

        return new ProfileMenu(this.title, this.rows, slots, this.permission, this.isDefault);
    }

    @Override
    public void onOpen(InventoryOpenEvent event) {}

    @Override
    public void onClose(InventoryCloseEvent event) {}

    public int getRows() {
        return rows;
    }

    @Override
    public Inventory getInventory() {
        return super.getInventory();
    }
}
