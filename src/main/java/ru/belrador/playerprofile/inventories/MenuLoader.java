/*
 * Builds every profile menu and the status menu from configuration files at construction and on
 * later calls to load or loadStatusMenu. Each configured item passes through buildItemStack, may
 * receive a custom head texture, and is wrapped in a Slot. Profile menus then place those slots by
 * reading a character grid ("layout"), one line per inventory row. Finished profile menus go into
 * a static, insertion-ordered map that the lookup methods scan to choose a menu for a player. The
 * status menu is kept on the instance and stays null when its configuration cannot be read.
 */
package ru.belrador.playerprofile.inventories;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.files.FileCreator;
import ru.belrador.playerprofile.inventories.handlers.IMenuHandler;
import ru.belrador.playerprofile.inventories.handlers.StatusMenu;
import ru.belrador.playerprofile.utils.Utils;

public class MenuLoader {
    /**
     * Handed out by getActiveInventories as the live map rather than a copy, so handlers
     * registered or removed elsewhere show up here.
     */
    private final Map<Inventory, IMenuHandler<?>> activeInventories = new HashMap<>();
    /**
     * Static, so every MenuLoader instance shares it and load on any instance replaces the menus
     * for all of them. Insertion order decides which menu wins in getProfileMenu(Player) and
     * getDefaultProfileMenu when several match.
     */
    private static final Map<String, Menu<?>> menuMap = new LinkedHashMap<>();
    /**
     * Stays null until loadStatusMenu gets through every check, which is what getChangeStatusMenu
     * returns when the status file is missing or incomplete.
     */
    private StatusMenu statusMenu;
    private final PlayerProfile plugin = PlayerProfile.getInstance();

    /**
     * The status menu loads before the profile menus; neither step reads what the other builds.
     */
    public MenuLoader() {
        loadStatusMenu();
        load();
    }

    public void loadStatusMenu() {
        activeInventories.put(null, new ProfileMenu("", 5, new HashMap<>(), "", false));
        // Cleared first so that an early return below leaves no status menu from an earlier load.
        this.statusMenu = null;

        final FileCreator status = plugin.getStatus();

        if (!status.contains("menu")) {
            plugin.getLogger().warning("The status menu has not been loaded because the path is not found!");
            return;
        }

        String title = status.getString("menu.title");
        // ItemsAdder takes precedence: Nexo font images are replaced only when ItemsAdder is
        // absent. The same rule applies to every title, display name and lore below.
        if (plugin.existItemsAdder()) {
            title = plugin.getItemsAdder().replaceFontImages(title);
        } else if (plugin.existNexo()) {
            title = plugin.getNexo().replaceFontImages(title);
        }

        if (status.getConfigurationSection("menu.items") == null) {
            plugin.getLogger().warning("Status menu configuration is missing 'menu.items' section.");
            return;
        }

        // Keyed by slot number, so two items configured with the same slot leave only the one read
        // later.
        final HashMap<Integer, Slot> slotMap = new HashMap<>();
        for (String key : status.getConfigurationSection("menu.items").getKeys(false)) {
            String path = "menu.items." + key;

            ItemStack item = buildItemStack(status, path, key);
            if (item == null) {
                plugin.getLogger().severe("Item '" + key + "' in StatusMenu has no 'material', 'item-adder', or 'nexo' defined.");
                continue;
            }

            final String texture = status.getStringWF(path + ".texture");
            if (!texture.isEmpty()) {
                item = Utils.getCustomHead(item, texture);
            }

            SlotType slotType = SlotType.DEFAULT;
            if (status.contains(path + ".type")) {
                try {
                    // Unlike load, an unknown type here drops the item entirely instead of falling
                    // back to DEFAULT.
                    slotType = SlotType.valueOf(status.getString(path + ".type").toUpperCase());
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().severe("The " + key + " item type does not exist in StatusMenu.");
                    continue;
                }
            }

            // Items without a "slot" entry go to slot 0 and can overwrite each other there.
            int slot = status.getInt(path + ".slot", 0);

            // Status items get no actions, no online/offline variants, no permission and the BOTH
            // executor. Their textured flag keeps a configured head from being reskinned with the
            // owner's head.
            slotMap.put(slot, new Slot(
                    key,
                    slot,
                    item,
                    null,
                    slotType,
                    !texture.isEmpty(),
                    ActionExecutorType.BOTH,
                    ""
            ));
        }

        this.statusMenu = new StatusMenu(title, slotMap);
        plugin.getLogger().info("Successfully loaded the status menu!");
    }

    /**
     * Rebuilds the shared menu map from every menu file. A file without an "icons" section, or
     * whose layout line count differs from "rows", is left out of the map entirely.
     */
    public void load() {
        // Cleared first so that menus whose files are gone, or that now fail to load, disappear
        // after a reload.
        menuMap.clear();

        for (final FileCreator menus : plugin.getMenus().getFiles().values()) {
            plugin.getLogger().info("Loading menu from file: " + menus.getFileName());

            String title = "";
            if (menus.contains("title")) {
                title = menus.getString("title");

                if (plugin.existItemsAdder()) {
                    title = plugin.getItemsAdder().replaceFontImages(title);
                } else if (plugin.existNexo()) {
                    title = plugin.getNexo().replaceFontImages(title);
                }
            }

            final boolean isDefault = menus.getBoolean("default");
            final String permission = menus.getString("permission","");
            // Defaults to 4 rows. The layout check further down needs exactly this many lines.
            final int rows = menus.getInt("rows", 4);

            if (menus.getConfigurationSection("icons") == null) {
                plugin.getLogger().warning("File " + menus.getFileName() + " has no 'icons' section. Skipping.");
                continue;
            }

            // Keyed by icon name. Only single-character names can ever be placed, because the
            // layout is read one character at a time.
            final HashMap<String, Slot> slotMap = new HashMap<>();

            for (String key : menus.getConfigurationSection("icons").getKeys(false)) {
                String path = "icons." + key;

                ItemStack item;
                ItemStack onlineItem = null;
                ItemStack offlineItem = null;

                SlotType slotType = SlotType.DEFAULT;
                if (menus.contains(path + ".type")) {
                    try {
                        slotType = SlotType.valueOf(menus.getString(path + ".type").toUpperCase());
                    } catch (IllegalArgumentException e) {
                        // An unknown type is logged and the icon falls back to DEFAULT rather than
                        // being skipped.
                        plugin.getLogger().severe("The " + key + " icon type does not exist.");
                    }
                }

                // A status icon has no base item of its own; it needs an "online" and/or "offline"
                // section, each built like a normal item with its own texture.
                if (slotType == SlotType.STATUS) {
                    final String onlineTexture = menus.getStringWF(path + ".online.texture");
                    if (menus.contains(path + ".online"))
                        onlineItem = buildItemStack(menus, path + ".online", key + "(online)");
                    if (onlineItem != null && !onlineTexture.isEmpty())
                        onlineItem = Utils.getCustomHead(onlineItem, onlineTexture);

                    final String offlineTexture = menus.getStringWF(path + ".offline.texture");
                    if (menus.contains(path + ".offline"))
                        offlineItem = buildItemStack(menus, path + ".offline", key + "(offline)");
                    if (offlineItem != null && !offlineTexture.isEmpty())
                        offlineItem = Utils.getCustomHead(offlineItem, offlineTexture);

                    // The offline variant is preferred as the base item. For example, with only
                    // "online" defined, the base is a clone of the online item.
                    item = offlineItem != null ? offlineItem.clone() : onlineItem != null ? onlineItem.clone() : null;
                    if (item == null) {
                        plugin.getLogger().severe("Status icon '" + key + "' must have at least an 'online' or 'offline' section defined.");
                        continue;
                    }
                } else {
                    // A non-status icon needs a base item; its "online" and "offline" sections are
                    // optional overrides that Slot.getStatusPlayer only uses for STATUS slots.
                    item = buildItemStack(menus, path, key);
                    if (item == null) continue;

                    final String texture = menus.getStringWF(path + ".texture");
                    if (!texture.isEmpty()) {
                        item = Utils.getCustomHead(item, texture);
                    }

                    if (menus.contains(path + ".online")) {
                        onlineItem = buildItemStack(menus, path + ".online", key + "(online)");

                        final String onlineTexture = menus.getStringWF(path + ".online.texture");
                        if (onlineItem != null && !onlineTexture.isEmpty()) {
                            onlineItem = Utils.getCustomHead(onlineItem, onlineTexture);
                        }
                    }

                    if (menus.contains(path + ".offline")) {
                        offlineItem = buildItemStack(menus, path + ".offline", key + "(offline)");

                        final String offlineTexture = menus.getStringWF(path + ".offline.texture");
                        if (offlineItem != null && !offlineTexture.isEmpty()) {
                            offlineItem = Utils.getCustomHead(offlineItem, offlineTexture);
                        }
                    }
                }

                final String itemPermission = menus.getString(path + ".permission", "");

                final List<String> actions = menus.getStringList(path + ".actions");

                ActionExecutorType actionExecutorType = ActionExecutorType.BOTH;
                if (menus.contains(path + ".action-executor")) {
                    try {
                        actionExecutorType = ActionExecutorType.valueOf(menus.getString(path + ".action-executor").toUpperCase());
                    } catch (IllegalArgumentException e) {
                        // An unknown executor is logged and the icon keeps BOTH.
                        plugin.getLogger().severe("The " + key + " icon action executor type does not exist.");
                    }
                }

                // A status icon counts as textured when either variant has a texture, so the
                // owner's skin does not replace it.
                final String texture = menus.getStringWF(path + ".texture") + (slotType == SlotType.STATUS
                        ? menus.getStringWF(path + ".online.texture") + menus.getStringWF(path + ".offline.texture") : "");
                slotMap.put(key, new Slot(
                        key,
                        0,
                        item,
                        onlineItem,
                        offlineItem,
                        actions,
                        slotType,
                        !texture.isEmpty(),
                        actionExecutorType,
                        itemPermission
                ));
            }

            final List<String> layout = menus.getStringListWF("layout");

            // On a mismatch the whole menu is skipped, not only its layout, because the continue
            // bypasses the menuMap.put at the end of this loop.
            if (layout.size() != rows) {
                plugin.getLogger().warning("Layout size does not match row count in " + menus.getFileName() + ". Skipping layout.");
                continue;
            }

            final HashMap<Integer, Slot> slots = new HashMap<>();

            // Starts at 1 because getRealSlot subtracts one from the row.
            int row = 1;
            for (String line : layout) {
                // Lines longer than one inventory row are skipped; their row stays empty.
                if (line.length() > 9) { row++; continue; }

                for (int i = 0; i < line.length(); i++) {
                    // Characters that name no icon, such as a space used as padding, leave that
                    // inventory slot empty.
                    String id = String.valueOf(line.charAt(i));
                    final Slot slot = slotMap.get(id);

                    if (slot != null) {
                        // For the character at index 3 of the second line, getRealSlot(3, 2) gives
                        // (2 - 1) * 9 + 3 = 12.
                        int num = getRealSlot(i, row);

                        // The shared template gets the number first and is then cloned, so an icon
                        // character repeated in the layout produces separate Slot copies, each
                        // holding its own position.
                        slot.setNumber(num);
                        slots.put(num, slot.getClone());
                    }
                }
                row++;
            }

            // Registered under the file's name; a later file with the same name replaces the
            // earlier one.
            menuMap.put(menus.getName(), new ProfileMenu(title, rows, slots, permission, isDefault));
        }
    }

    /**
     * Builds one configured item from the section at path, or returns null when no source key is
     * present or the source lookup fails. The key is used only in log messages.
     */
    private ItemStack buildItemStack(FileCreator menus, String path, String key) {
        ItemStack item = null;

        // Sources are checked in the order material, item-adder, nexo; only the first one present
        // is used.
        if (menus.contains(path + ".material")) {
            try {
                final Material material = Material.valueOf(menus.getString(path + ".material").toUpperCase());

                // The amount defaults to 1 when not configured.
                item = new ItemStack(material, menus.getInt(path + ".amount", 1));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().severe("The '" + key + "' icon material does not exist.");
                return null;
            }
        } else if (menus.contains(path + ".item-adder")) {
            if (!plugin.existItemsAdder()) {
                plugin.getLogger().severe("ItemsAdder not installed... Skipping item '" + key + "'.");
                return null;
            }

            final String itemsAdderId = menus.getString(path + ".item-adder");

            item = plugin.getItemsAdder().getCustomItemStack(itemsAdderId);
            if (item == null) {
                plugin.getLogger().severe("The '" + key + "' icon item from ItemsAdder does not exist.");
                return null;
            }
        } else if (menus.contains(path + ".nexo")) {
            if (!plugin.existNexo()) {
                plugin.getLogger().severe("Nexo is not installed... Skipping item '" + key + "'.");
                return null;
            }

            final String nexoId = menus.getString(path + ".nexo");

            item = plugin.getNexo().getCustomItemStack(nexoId);
            if (item == null) {
                plugin.getLogger().severe("The '" + key + "' icon item from Nexo does not exist.");
                return null;
            }
        } else {
            return null;
        }

        final ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta != null) {
            String display = menus.getString(path + ".display", "");

            if (plugin.existItemsAdder()) {
                display = plugin.getItemsAdder().replaceFontImages(display);
            } else if (plugin.existNexo()) {
                display = plugin.getNexo().replaceFontImages(display);
            }

            // An empty or missing display keeps the item's own name, which matters for ItemsAdder
            // and Nexo items that already carry one.
            if (!display.isEmpty()) {
                itemMeta.setDisplayName(display);
            }

            if (menus.contains(path + ".lore")) {
                final List<String> lore = menus.getStringList(path + ".lore");

                if (plugin.existItemsAdder()) {
                    lore.replaceAll(line -> plugin.getItemsAdder().replaceFontImages(line));
                } else if (plugin.existNexo()) {
                    lore.replaceAll(line -> plugin.getNexo().replaceFontImages(line));
                }

                itemMeta.setLore(lore);
            }

            // Written on every item that has meta, so a configuration without the flag still sets
            // the value explicitly.
            itemMeta.setUnbreakable(menus.getBoolean(path + ".unbreakable"));

            if (menus.getBoolean(path + ".hide-attributes")) {
                itemMeta.addItemFlags(
                        ItemFlag.HIDE_ATTRIBUTES,
                        ItemFlag.HIDE_DYE,
                        ItemFlag.HIDE_POTION_EFFECTS
                );
            }

            if (menus.contains(path + ".custom-model-data")) {
                itemMeta.setCustomModelData(menus.getInt(path + ".custom-model-data"));
            }

            // The glint comes from a level-1 durability enchantment whose tooltip line is hidden
            // by HIDE_ENCHANTS.
            if (menus.getBoolean(path + ".glow")) {
                item.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
                itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }

            item.setItemMeta(itemMeta);
        }

        return item;
    }

    /**
     * Looks up only the menu loaded from the file named "profile"; returns null if none was
     * loaded.
     */
    public Menu<?> getProfileMenu() {
        return menuMap.get("profile");
    }

    /**
     * Returns the first menu, in load order, whose non-empty permission the player holds. Menus
     * without a permission are never chosen here; they can only come back through
     * getDefaultProfileMenu.
     */
    public Menu<?> getProfileMenu(Player player) {
        for (final Menu<?> menu : menuMap.values()) {
            if (!menu.getPermission().isEmpty() && player.hasPermission(menu.getPermission())) {
                return menu;
            }
        }

        return getDefaultProfileMenu();
    }

    /**
     * Falls back to the menu named "menu" only when no loaded menu is marked default; may return
     * null.
     */
    public Menu<?> getDefaultProfileMenu() {
        for (final Menu<?> menu : menuMap.values()) {
            if (menu.isDefault())
                return menu;
        }

        return menuMap.get("menu");
    }

    /**
     * Converts a zero-based column and one-based row into an inventory index, e.g. column 0 of row
     * 1 is 0 and column 8 of row 4 is 35.
     */
    public int getRealSlot(int x, int y) {
        return (y - 1) * 9 + x;
    }

    public StatusMenu getChangeStatusMenu() {
        return statusMenu;
    }

    public Map<Inventory, IMenuHandler<?>> getActiveInventories() {
        return activeInventories;
    }
}
