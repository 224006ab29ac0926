// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): written from this project's callers.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** A stack of items: type, amount and meta. Serializable for the Bukkit object streams. */
public class ItemStack implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * There is no equals here, so stacks compare by identity. Bukkit's compares type, amount and
     * meta.
     */
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    /** A copy of the meta (a SkullMeta for heads); null for air. Apply changes with setItemMeta. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        if (meta != null) {
            return meta.clone();
        }
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    /** Stores a copy of the meta; false for air, which has none. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta != null && type.isAir()) {
            return false;
        }
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta m = getItemMeta();
        if (m == null) {
            // Air throws here, while Bukkit leaves the stack unchanged.
            throw new IllegalArgumentException("Cannot enchant " + type);
        }
        m.addEnchant(enchantment, level, true);
        meta = m;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
