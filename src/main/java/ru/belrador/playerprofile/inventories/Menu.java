/*
 * Abstract base for a profile menu over an inventory of type T: subclasses create the inventory,
 * handle clicks and supply a clone, while this class fills the slots. setItems walks every
 * configured slot, skips those the viewer lacks permission for, and places either the item chosen
 * by modify or the slot's placeholder item. modify picks the source per slot: ECosmetics or live
 * equipment when the owner is online, stored equipment when offline. viewer and owner are never
 * assigned here, and inventory and uniqueId only through setters, so all four must be set before
 * update or titlePlaceholders runs.
 */
package ru.belrador.playerprofile.inventories;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import ru.belrador.playerprofile.CustomAnvilContainer;
import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.inventories.handlers.IMenuHandler;

public abstract class Menu<T extends Inventory> implements IMenuHandler<T> {
    protected T inventory;
    protected String title;
    /**
     * Keyed by Integer for getSlot lookups; setItems places each slot at its own getNumber()
     * rather than at its key.
     */
    protected final Map<Integer, Slot> slots;
    protected UUID uniqueId;
    protected boolean isDefault;
    protected final String permission;

    protected Player viewer;
    protected PlayerData owner;

    public Menu(String title, Map<Integer, Slot> slots, String permission, boolean isDefault) {
        this.title = title;
        this.slots = slots;
        this.isDefault = isDefault;
        this.permission = permission;
    }

    @Override
    public abstract T create(PlayerProfile profile, PlayerData playerData, Player player);

    public abstract Menu<T> getClone();

    public void update() {
        setItems();
    }

    /**
     * A slot the viewer has no permission for is skipped, so whatever its inventory position held
     * stays unchanged. A null or air result from modify falls back to the placeholder item built
     * for owner and viewer.
     */
    public void setItems() {
        for (Slot slot : getSlots().values()) {
            if (!slot.hasPermission(viewer)) {
                continue;
            }
            ItemStack item = modify(owner, slot);
            if (item != null && !item.getType().isAir()) {
                inventory.setItem(slot.getNumber(), item);
            } else {
                inventory.setItem(slot.getNumber(), slot.getItemPlaceholders(owner, viewer));
            }
        }
    }

    /**
     * Returns null for default slots and air for a missing owner, both of which make setItems use
     * the placeholder. For an online owner with ECosmetics present, HAT, BACKPACK, OFF_HAND,
     * BALLOON, SPRAY and HELMET come from ECosmetics; any other type falls through to the second
     * switch, so CHEST_PLATE still reads the live chestplate.
     */
    public ItemStack modify(PlayerData playerData, Slot slot) {
        if (slot.isDefault()) {
            return null;
        }
        PlayerProfile plugin = PlayerProfile.getInstance();
        if (playerData == null) {
            return new ItemStack(Material.AIR);
        }
        OfflinePlayer player = playerData.getOfflinePlayer();

        if (playerData.isOnline()) {
            Player p = player.getPlayer();

            if (plugin.existECosmetics()) {
                switch (slot.getSlotType()) {
                    case HAT:
                        return plugin.getECosmetics().getHat(player);
                    case BACKPACK:
                        return plugin.getECosmetics().getBackPack(player);
                    case OFF_HAND:
                        return plugin.getECosmetics().getOffHand(player);
                    case BALLOON:
                        return plugin.getECosmetics().getBalloon(player);
                    case SPRAY:
                        return plugin.getECosmetics().getSpray(player);
                    case HELMET:
                        return plugin.getECosmetics().getHelmet(player);
                    case SAVED_ITEM:
                        return playerData.getItemsSaved().get(slot.getNumber());
                }
            }

            // Without ECosmetics, cosmetic types such as HAT reach default and return air, so they
            // show their placeholder while the owner is online.
            switch (slot.getSlotType()) {
                case HELMET:
                    return p.getEquipment().getHelmet();
                case SAVED_ITEM:
                    return playerData.getItemsSaved().get(slot.getNumber());
                case CHEST_PLATE:
                    return p.getEquipment().getChestplate();
                case LEGGINGS:
                    return p.getEquipment().getLeggings();
                case BOOTS:
                    return p.getEquipment().getBoots();
                default:
                    return new ItemStack(Material.AIR);
            }
        } else {

            // Offline owners are read only from stored equipment, which SQLite.loadPlayersAsync
            // fills from the database, so cosmetic slots can show items without ECosmetics.
            switch (slot.getSlotType()) {
                case HAT:
                    return playerData.getEquipment().getHat();
                case BACKPACK:
                    return playerData.getEquipment().getBackpack();
                case OFF_HAND:
                    return playerData.getEquipment().getOffhand();
                case BALLOON:
                    return playerData.getEquipment().getBalloon();
                case SPRAY:
                    return playerData.getEquipment().getSpray();
                case HELMET:
                    return playerData.getEquipment().getHelmet();
                case SAVED_ITEM:
                    return playerData.getItemsSaved().get(slot.getNumber());
                case CHEST_PLATE:
                    return playerData.getEquipment().getChestPlate();
                case LEGGINGS:
                    return playerData.getEquipment().getLeggings();
                case BOOTS:
                    return playerData.getEquipment().getBoots();
                default:
                    return new ItemStack(Material.AIR);
            }
        }
    }

    @Override
    public abstract void onClick(InventoryClickEvent event);

    public String getTitle() {
        return title;
    }

    /**
     * Rewrites title in place, so after one call %owner% and %viewer% are gone and a second call
     * finds nothing to replace for them. When PlaceholderAPI is present, remaining placeholders
     * resolve against the owner from uniqueId, not the viewer.
     */
    public void titlePlaceholders(Player player) {
        PlayerProfile playerProfile = PlayerProfile.getInstance();
        title = title.replace("%owner%", getOfflinePlayer().getName())
                .replace("%viewer%", player.getName());

        if (!playerProfile.existPlaceholderAPI())
            return;

        title = playerProfile.getPlaceholderAPI().setPlaceholders(getOfflinePlayer(), title);
    }

    public Slot getSlot(int slot) {
        return slots.get(slot);
    }

    public Map<Integer, Slot> getSlots() {
        return slots;
    }

    public void setInventory(T inventory) {
        this.inventory = inventory;
    }

    public T getInventory() {
        return inventory;
    }

    @Override
    public CustomAnvilContainer getCustomAnvilContainer() {
        // Returns null when the inventory is not a CustomAnvilContainer, so callers must check the
        // result before using it.
        if (inventory instanceof CustomAnvilContainer) {
            return (CustomAnvilContainer) inventory;
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer() {
        return Bukkit.getOfflinePlayer(uniqueId);
    }

    public void setUniqueId(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getPermission() {
        return permission;
    }
}
