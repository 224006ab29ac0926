// Stand-in for CraftBukkit (org.bukkit.craftbukkit.inventory.CraftInventory): the base inventory of the stand-in server.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/** Slots holding copies of the items put in; empty slots hold null. Equal only to itself. */
public class CraftInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final InventoryType type;

    public CraftInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    @Override
    public int getSize() { return items.length; }

    @Override
    public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public InventoryHolder getHolder() { return holder; }

    @Override
    public InventoryType getType() { return type; }

    public String getTitle() { return title; }

    /** The first empty slot below 'end', or -1. */
    public int firstEmpty(int end) {
        for (int i = 0; i < Math.min(end, getSize()); i++) {
            ItemStack item = getItem(i);
            if (item == null || item.getType().isAir()) {
                return i;
            }
        }
        return -1;
    }

    /** e.g. {@code DIAMOND_HELMET x1 name="Hat" lore=[a, b] head=Bob glow}, as the server prints items. */
    public static String describe(ItemStack item) {
        StringBuilder out = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return out.toString();
        }
        if (meta.hasDisplayName()) {
            out.append(" name=\"").append(meta.getDisplayName()).append('"');
        }
        if (meta.hasLore()) {
            out.append(" lore=").append(meta.getLore());
        }
        if (meta instanceof SkullMeta skull && skull.hasOwner()) {
            PlayerProfile profile = skull.getOwnerProfile();
            OfflinePlayer owner = skull.getOwningPlayer();
            String name = profile.getName() != null ? profile.getName() : owner == null ? null : owner.getName();
            if (name != null) {
                out.append(" head=").append(name);
            }
            if (profile.getTextures().getSkin() != null) {
                out.append(" texture=").append(profile.getTextures().getSkin());
            }
        }
        if (meta.hasEnchants()) {
            out.append(" glow");
        }
        return out.toString();
    }
}
