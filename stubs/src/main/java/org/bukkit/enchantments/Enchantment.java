// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): written from this project's callers.
package org.bukkit.enchantments;

import java.io.Serializable;

/** An enchantment type; the constants are the only instances, also after deserialization. */
public final class Enchantment implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Enchantment DURABILITY = new Enchantment("DURABILITY");

    private final String name;

    private Enchantment(String name) { this.name = name; }

    private Object readResolve() { return DURABILITY; }
}
