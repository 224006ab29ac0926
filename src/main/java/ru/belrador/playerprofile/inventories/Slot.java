/*
 * Configured menu icon: a base item, optional online and offline variants, an action list, a type,
 * an executor rule and a permission. MenuLoader builds one per icon and clones it for each layout
 * position. At render time the getItemPlaceholders methods pick the variant for the owner's online
 * state, fill placeholders against the owner and put the owner's skin on heads without a
 * configured texture. On click, runActions checks who clicked before running each action string.
 */
package ru.belrador.playerprofile.inventories;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.providers.PlaceholderAPI;

public class Slot {
    private final String id;
    /**
     * Inventory index inside the menu; the only mutable field, set by the layout in
     * MenuLoader.load.
     */
    private int number;
    private final String permission;

    private final ItemStack itemStack;

    /**
     * Only used for STATUS slots; either may be null, and getStatusPlayer then falls back to the
     * base item.
     */
    private final ItemStack online, offline;

    private final ActionExecutorType actionExecutorType;

    private final List<String> actions;
    private final SlotType slotType;
    /**
     * True when a head texture was configured, which stops both getItemPlaceholders methods from
     * replacing the head with the owner's skin.
     */
    private final boolean texture;

    public Slot(String id, int number, ItemStack itemStack, List<String> actions, SlotType slotType, boolean texture, ActionExecutorType actionExecutorType, String permission) {
        this(id, number, itemStack, null, null, actions, slotType, texture, actionExecutorType, permission);
    }

    public Slot(String id, int number, ItemStack itemStack, ItemStack online, ItemStack offline, List<String> actions, SlotType slotType, boolean texture, ActionExecutorType actionExecutorType, String permission) {
        this.id = id;
        this.number = number;
        this.itemStack = itemStack;
        this.online = online;
        this.offline = offline;
        this.actions = actions;
        this.slotType = slotType;
        this.texture = texture;
        this.actionExecutorType = actionExecutorType;
        this.permission = permission;
    }

    /**
     * Copies all three item stacks so edits to one placement's items never reach the template, but
     * the actions list is shared between clones.
     */
    public Slot getClone() {
        return new Slot(
                id,
                number,
                itemStack != null ? itemStack.clone() : null,
                online != null ? online.clone() : null,
                offline != null ? offline.clone() : null,
                actions,
                slotType,
                texture,
                actionExecutorType,
                permission
        );
    }

    public List<String> getActions() {
        return actions;
    }

    /**
     * OWNER actions run only for the owner, VIEWER actions only for someone who is not the owner,
     * and BOTH for anyone. Actions run in configured order.
     */
    public void runActions(OfflinePlayer owner, Player player) {
        if (actionExecutorType == ActionExecutorType.OWNER ? !player.getUniqueId().equals(owner.getUniqueId())
                : actionExecutorType == ActionExecutorType.VIEWER && player.getUniqueId().equals(owner.getUniqueId()))
            return;

        for (String action : this.getActions()) {
            runAction(action, owner, player);
        }
    }

    /**
     * The prefix picks the target: a message to the owner, a message to the viewer, a command as
     * the viewer, or a console command. "close_inventory" closes the viewer's inventory. Anything
     * else runs as a viewer command. %viewer% and %owner% are substituted first, e.g. "console:
     * heal %viewer%" clicked by Player1 runs "heal Player1" from the console.
     */
    public void runAction(String action, OfflinePlayer owner, Player player) {
        PlayerProfile plugin = PlayerProfile.getInstance();

        if (action.startsWith("owner_message: ")) {
            action = action.replace("owner_message: ", "")
                    .replace("%viewer%", player.getName())
                    .replace("%owner%", owner.getName());

            // The owner's message is dropped when the owner is offline, since there is no player
            // to send it to.
            if (!owner.isOnline()) return;

            if (plugin.existPlaceholderAPI()) {
                action = plugin.getPlaceholderAPI().setPlaceholders(owner, action);
            }

            final Player ownerPlayer = owner.getPlayer();
            ownerPlayer.sendMessage(action);
        } else if (action.startsWith("viewer_message: ")) {
            action = action.replace("viewer_message: ", "")
                    .replace("%viewer%", player.getName())
                    .replace("%owner%", owner.getName());

            if (plugin.existPlaceholderAPI()) {
                // PlaceholderAPI resolves against the owner, not the viewer, in every branch.
                action = plugin.getPlaceholderAPI().setPlaceholders(owner, action);
            }

            player.sendMessage(action);
        } else if (action.startsWith("player: ")) {
            action = action.replace("player: ", "")
                    .replace("%viewer%", player.getName())
                    .replace("%owner%", owner.getName());

            if (plugin.existPlaceholderAPI()) {
                action = plugin.getPlaceholderAPI().setPlaceholders(owner, action);
            }
            player.performCommand(action);
        } else if (action.startsWith("console: ")) {
            action = action.replace("console: ", "")
                    .replace("%viewer%", player.getName())
                    .replace("%owner%", owner.getName());

            if (plugin.existPlaceholderAPI()) {
                action = plugin.getPlaceholderAPI().setPlaceholders(owner, action);
            }
            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), action);
        } else if (action.equalsIgnoreCase("close_inventory")) {
            player.closeInventory();
        } else {
            action = action.replace("%viewer%", player.getName())
                    .replace("%owner%", owner.getName());

            if (plugin.existPlaceholderAPI()) {
                action = plugin.getPlaceholderAPI().setPlaceholders(owner, action);
            }
            player.performCommand(action);
        }
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /**
     * Without PlaceholderAPI the template itself is returned, not a copy, so callers must not
     * modify it, and no owner skin is applied in that case.
     */
    public ItemStack getItemPlaceholders(PlayerData playerData) {
        PlayerProfile plugin = PlayerProfile.getInstance();

        if (itemStack == null) return null;

        if (!plugin.existPlaceholderAPI()) return itemStack;

        ItemStack itemCopy = itemStack.clone();
        PlaceholderAPI placeholderAPI = plugin.getPlaceholderAPI();
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemMeta metaCopy = itemCopy.getItemMeta();

        if (metaCopy == null) return itemCopy;

        if (metaCopy.hasDisplayName()) {
            // Placeholders are read from the template's meta and written into the copy, so the
            // template keeps its raw placeholders for later renders.
            metaCopy.setDisplayName(placeholderAPI.setPlaceholders(playerData.getOfflinePlayer(), itemMeta.getDisplayName()));
        }

        if (metaCopy.hasLore()) {
            metaCopy.setLore(placeholderAPI.setPlaceholders(playerData.getOfflinePlayer(), itemMeta.getLore()));
        }

        // Heads without a configured texture show the owner's skin.
        if (metaCopy instanceof SkullMeta && !this.texture) {
            SkullMeta skullMeta = (SkullMeta) metaCopy;
            skullMeta.setOwningPlayer(playerData.getOfflinePlayer());
            itemCopy.setItemMeta(skullMeta);
        } else {
            itemCopy.setItemMeta(metaCopy);
        }

        return itemCopy;
    }

    /**
     * Picks the status-appropriate item first and always returns a copy. %owner% and %viewer% are
     * replaced only when PlaceholderAPI is present, but the owner's skin is applied to untextured
     * heads either way.
     */
    public ItemStack getItemPlaceholders(PlayerData playerData, Player player) {
        PlayerProfile plugin = PlayerProfile.getInstance();

        ItemStack itemStack = this.getStatusPlayer(playerData);
        if (itemStack == null) return null;

        ItemStack itemCopy = itemStack.clone();
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemMeta metaCopy = itemCopy.getItemMeta();

        if (plugin.existPlaceholderAPI()) {
            PlaceholderAPI placeholderAPI = plugin.getPlaceholderAPI();

            if (metaCopy == null) return itemCopy;

            if (metaCopy.hasDisplayName())
                metaCopy.setDisplayName(placeholderAPI.setPlaceholders(playerData.getOfflinePlayer(), itemMeta.getDisplayName())
                        .replace("%owner%", playerData.getPlayerName())
                        .replace("%viewer%", player.getName()));

            if (metaCopy.hasLore()) {
                ArrayList<String> lore = new ArrayList<>();
                for (String line : itemMeta.getLore()) {
                    lore.add(line
                            .replace("%owner%", playerData.getPlayerName())
                            .replace("%viewer%", player.getName()));
                }

                metaCopy.setLore(placeholderAPI.setPlaceholders(playerData.getOfflinePlayer(), lore));
            }
        }

        if (metaCopy instanceof SkullMeta && !this.texture) {
            SkullMeta skullMeta = (SkullMeta) metaCopy;
            skullMeta.setOwningPlayer(playerData.getOfflinePlayer());
            itemCopy.setItemMeta(skullMeta);
        } else {
            itemCopy.setItemMeta(metaCopy);
        }

        return itemCopy;
    }

    /**
     * Non-status slots always use the base item; status slots use the variant for the owner's
     * current state, falling back to the base item when that variant is absent.
     */
    public ItemStack getStatusPlayer(PlayerData playerData) {
        if (!this.isStatus()) return itemStack;

        if (playerData.isOnline()) {
            return online != null ? online : itemStack;
        } else {
            return offline != null ? offline : itemStack;
        }
    }

    public String getId() {
        return id;
    }

    public SlotType getSlotType() {
        return slotType;
    }

    public boolean isDefault() {
        return slotType == SlotType.DEFAULT;
    }

    public boolean isStatus() {
        return slotType == SlotType.STATUS;
    }

    public ItemStack getOffline() {
        return offline;
    }

    public ItemStack getOnline() {
        return online;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * An empty permission means the slot is open to everyone.
     */
    public boolean hasPermission(Player player) {
        if (permission.isEmpty()) return true;

        return player.hasPermission(permission);
    }
}
