/*
 * Implements a status-editing menu on a custom anvil: a template instance holds the title and
 * slots, and create clones it, resolves title placeholders, opens the anvil for the owner and
 * stores the clone on the owner's PlayerData. A click on a CHANGE_STATUS_ACCEPT slot saves the
 * typed anvil text as the status. A click on any other defined slot, or closing the anvil, calls
 * returnToMenuCancel. InventoryListener routes events here by comparing them with the stored
 * menu's inventory.
 */
package ru.belrador.playerprofile.inventories.handlers;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.AnvilInventory;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.Menu;
import ru.belrador.playerprofile.inventories.Slot;
import ru.belrador.playerprofile.inventories.SlotType;

public class StatusMenu extends Menu<AnvilInventory> {

    private CustomAnvilContainer customAnvilContainer;
    private PlayerData playerData;

    public StatusMenu(String title, Map<Integer, Slot> slots) {
        super(title, slots, "", false);
    }

    @Override
    public AnvilInventory create(PlayerProfile plugin, PlayerData owner, Player player) {
        // Works on a fresh clone, so the template's title and fields stay unchanged across calls;
        // the template itself never gets a container.
        StatusMenu menu = getClone();
        menu.titlePlaceholders(owner);
        menu.playerData = owner;
        // The anvil is made for, and opened to, the owner's online player taken from the owner's
        // OfflinePlayer.
        menu.customAnvilContainer = plugin.getNmsHandler().getCustomAnvil(owner.getOfflinePlayer().getPlayer(),
                menu.getTitle());
        // The overridden setInventory zeroes the repair costs before the superclass stores the
        // inventory.
        menu.setInventory((AnvilInventory) menu.customAnvilContainer.getBukkitInventory());
        owner.getOfflinePlayer().getPlayer().openInventory(menu.getInventory());
        // Items are placed after the anvil opens, and setItems ends by refreshing the title
        // through updateTitle.
        menu.setItems(owner);
        // Registering the clone on the owner lets InventoryListener recognize its inventory in
        // later events.
        owner.setStatusMenu(menu);
        return menu.getInventory();
    }

    public void titlePlaceholders(PlayerData originalPlayer) {
        PlayerProfile plugin = PlayerProfile.getInstance();
        // Without PlaceholderAPI the title is left as is, and %player% is not replaced either;
        // with it, "Status of %player%" for Steve becomes "Status of Steve" before other
        // placeholders resolve.
        if (!plugin.existPlaceholderAPI()) {
            return;
        }

        title = plugin.getPlaceholderAPI().setPlaceholders(originalPlayer.getOfflinePlayer(),
                title.replace("%player%", originalPlayer.getPlayerName()));
    }

    public void setItems(PlayerData owner) {
        for (Slot slot : getSlots().values()) {
            customAnvilContainer.setItemAuto(slot.getNumber(), slot.getItemPlaceholders(owner));
        }
        customAnvilContainer.updateTitle();
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        Slot slot = getSlot(event.getSlot());
        if (slot == null) {
            return;
        }

        if (slot.getSlotType() == SlotType.CHANGE_STATUS_ACCEPT) {
            // Missing or empty anvil text leaves the menu open with nothing changed.
            if (customAnvilContainer.getTextWriting() == null || customAnvilContainer.getTextWriting().isEmpty()) {
                return;
            }

            playerData.setStatus(customAnvilContainer.getTextWriting());

            playerData.returnToMenuSuccess();
            return;
        }

        // Every other defined slot, of any type, cancels.
        playerData.returnToMenuCancel();
    }

    @Override
    public void onOpen(InventoryOpenEvent event) {
    }

    @Override
    public void onClose(InventoryCloseEvent event) {
        PlayerProfile plugin = PlayerProfile.getInstance();
        // Runs on a later server tick through the scheduler instead of inside the close event
        // handler.
        plugin.getServer().getScheduler().runTask(plugin, () -> playerData.returnToMenuCancel());
    }

    @Override
    public void setInventory(AnvilInventory inventory) {
        // All three cost fields are zeroed on every inventory stored through this menu.
        inventory.setRepairCost(0);
        inventory.setMaximumRepairCost(0);
        inventory.setRepairCostAmount(0);

        super.setInventory(inventory);
    }

    @Override
    public StatusMenu getClone() {
        // Copies the slot map so the clone cannot change the template's map; the Slot objects
        // themselves are shared.
        Map<Integer, Slot> slots = new HashMap<>(getSlots());
        return new StatusMenu(this.title, slots);
    }

    @Override
    public AnvilInventory getInventory() {
        return super.getInventory();
    }

    @Override
    public CustomAnvilContainer getCustomAnvilContainer() {
        return customAnvilContainer;
    }
}
