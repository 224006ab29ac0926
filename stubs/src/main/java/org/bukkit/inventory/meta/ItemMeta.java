// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): written from this project's callers.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/** Name, lore and other data of an item. ItemStack.getItemMeta hands out copies. */
public class ItemMeta implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * There is no equals here, so metas with the same data are unequal, unlike Bukkit's item
     * metas.
     */
    private String displayName;
    private List<String> lore;
    private boolean unbreakable;
    private Integer customModelData;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }

    public String getDisplayName() { return displayName == null ? "" : displayName; }

    public void setDisplayName(String name) { this.displayName = name; }

    public boolean hasLore() { return lore != null; }

    /** A copy of the lore, or null when there is none. */
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    /** Null or an empty list removes the lore. */
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    public void setCustomModelData(Integer data) { this.customModelData = data; }

    public boolean hasEnchants() { return !enchants.isEmpty(); }

    /** Returns true when the item changed. Levels are not checked here. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
