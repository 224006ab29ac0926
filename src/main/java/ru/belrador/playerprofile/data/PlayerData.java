/*
 * Holds one player's profile state (identity, status text, public flag, equipment snapshot, menu
 * handles and saved items by slot) and keeps every loaded profile in two static registries.
 * Profiles enter the registries through getPlayer for a live player or addOfflinePlayer for a
 * stored UUID string. Both reuse an existing entry for the same UUID rather than replacing it.
 * Lookups go by UUID in players, or by exact name through allPlayers and then players. Saved items
 * travel to and from storage as one string, and the empty string stands for no items in both
 * directions.
 */
package ru.belrador.playerprofile.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.inventories.Menu;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;
import ru.belrador.playerprofile.utils.Utils;

public class PlayerData {

    private final UUID uniqueId;

    private final String playerName;

    /**
     * Created once per profile with a back-reference to this object, so PlayerEquipment.update()
     * can reach the live player through getOfflinePlayer().
     */
    private final PlayerEquipment equipment;

    /**
     * online starts false and changes only through setOnline; publicProfile is set to true by the
     * constructor.
     */
    private boolean online, publicProfile;
    /**
     * Menu to return to after the status menu closes; while null, both returnToMenu methods close
     * the inventory instead.
     */
    private Menu menu;
    /**
     * Cleared to null by both returnToMenu methods before they reopen or close anything.
     */
    private StatusMenu statusMenu;

    /**
     * Keyed by exact name, since HashMap lookups are case-sensitive. A second UUID under the same
     * name overwrites the first, and an old name stays mapped after a rename. Both maps are
     * synchronized, since the database loads profiles into them off the main thread.
     */
    public final static Map<String, UUID> allPlayers = Collections.synchronizedMap(new HashMap<>());
    /**
     * UUID-to-profile registry; getPlayer and addOfflinePlayer add entries, and nothing in this
     * class removes them.
     */
    public final static Map<UUID, PlayerData> players = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set from Bukkit.getOfflinePlayer in the constructor and replaceable through
     * setOfflinePlayer; its getPlayer() is null while the player is offline.
     */
    private OfflinePlayer offlinePlayer;

    private String status;
    /**
     * Slot number to item; the field is final, so loading merges into this map instead of swapping
     * it.
     */
    private final Map<Integer, ItemStack> itemsSaved;

    public PlayerData(Player player) {
        this(player.getUniqueId(), player.getName());
    }

    /**
     * Every new profile starts public, with an empty saved-items map and the plugin's default
     * status. That status is copied at construction, so a later change to the default does not
     * reach profiles that already exist.
     */
    public PlayerData(UUID uniqueId, final String playerName) {
        this.offlinePlayer = Bukkit.getOfflinePlayer(uniqueId);
        this.uniqueId = uniqueId;
        this.playerName = playerName;
        // PlayerEquipment's constructor only stores the reference, so it reads none of the fields
        // assigned below.
        this.equipment = new PlayerEquipment(this);
        this.publicProfile = true;
        this.itemsSaved = new HashMap<>();
        this.status = PlayerProfile.getInstance().getDefaultStatus();
    }

    /*
    Получения/создание игрока
     */
    public static PlayerData getExistPlayer(Player player) {
        // Lookup only: returns null for a player never registered, whereas getPlayer creates the
        // entry.
        return players.get(player.getUniqueId());
    }

    public static PlayerData getPlayer(Player player) {
        // The first call for this UUID creates and registers a profile. Later calls return the
        // stored one, so allPlayers gets this name only on first registration.
        if (!players.containsKey(player.getUniqueId())) {
            final PlayerData playerData = new PlayerData(player);
            players.put(player.getUniqueId(), playerData);
            allPlayers.put(player.getName(), player.getUniqueId());
            return playerData;
        }
        return players.get(player.getUniqueId());
    }

    /**
     * The name lookup is exact and case-sensitive. Returns null when the name is unknown, or when
     * its UUID has no entry in players.
     */
    public static PlayerData getOfflinePlayer(String player) {
        if (!allPlayers.containsKey(player)) {
            return null;
        }
        final UUID uniqueId = allPlayers.get(player);
        return players.get(uniqueId);
    }

    public static PlayerData addOfflinePlayer(String uuid, String playerName) {
        // UUID.fromString throws IllegalArgumentException on a malformed string, so a bad stored
        // id stops the call before anything is registered.
        final UUID uniqueId = UUID.fromString(uuid);
        if (!players.containsKey(uniqueId)) {
            PlayerData playerData = new PlayerData(uniqueId, playerName);
            players.put(uniqueId, playerData);
            allPlayers.put(playerName, uniqueId);
            return playerData;
        }
        return players.get(uniqueId);
    }

    /*
    Геттеры
     */
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public void setOfflinePlayer(OfflinePlayer offlinePlayer) {
        this.offlinePlayer = offlinePlayer;
    }

    public OfflinePlayer getOfflinePlayer() {
        return this.offlinePlayer;
    }

    public PlayerEquipment getEquipment() {
        return equipment;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public Menu getMenu() {
        return this.menu;
    }

    /**
     * Both return paths drop the status menu first, then reopen the stored menu or close the
     * inventory; the Success variant also calls menu.update() before reopening, which this one
     * skips.
     */
    public void returnToMenuCancel() {
        setStatusMenu(null);

        Menu menu = getMenu();
        if (menu == null) {
            getOfflinePlayer().getPlayer().closeInventory();
        } else {
            getOfflinePlayer().getPlayer().openInventory(menu.getInventory());
        }
    }

    public void returnToMenuSuccess() {
        setStatusMenu(null);

        Menu menu = getMenu();
        if (menu == null) {
            getOfflinePlayer().getPlayer().closeInventory();
        } else {
            menu.update();
            getOfflinePlayer().getPlayer().openInventory(menu.getInventory());
        }
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isPublicProfile() {
        return this.publicProfile;
    }

    public void togglePublicProfile() {
        this.publicProfile = !this.publicProfile;
    }

    public void setPublicProfile(boolean publicProfile) {
        this.publicProfile = publicProfile;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void openBookDescription() {
        final Player player = getOfflinePlayer().getPlayer();
        if (player == null) {
            return;
        }
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusMenu(StatusMenu statusMenu) {
        this.statusMenu = statusMenu;
    }

    public StatusMenu getStatusMenu() {
        return this.statusMenu;
    }

    public Map<Integer, ItemStack> getItemsSaved() {
        return itemsSaved;
    }

    public void removeItemSaved(int slot) {
        this.itemsSaved.remove(slot);
    }

    public void addItemSaved(int slot, ItemStack itemSaved) {
        this.itemsSaved.put(slot, itemSaved);
    }

    /**
     * An empty map becomes the empty string without going through Utils, matching the early return
     * in loadItemsSavedDeserialized.
     */
    public String getItemsSavedSerialized() {
        if (itemsSaved.isEmpty()) return "";
        return Utils.serializeInventoryToBase64(itemsSaved);
    }

    /**
     * items must be non-null. An empty string, or a null result from deserialization, leaves the
     * map untouched. putAll merges: slots already present and absent from the string are kept, and
     * slots in both take the loaded item.
     */
    public void loadItemsSavedDeserialized(String items) {
        if (items.isEmpty()) return;
        final Map<Integer, ItemStack> itemStackMap = Utils.deserializeInventoryFromBase64(items);
        if (itemStackMap == null) return;
        this.itemsSaved.putAll(itemStackMap);
    }

}
