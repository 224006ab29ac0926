// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack): written from this project's callers.
package org.bukkit.craftbukkit.v1_17_R1.inventory;

/** The item conversions of this server version's CraftBukkit package (asNMSCopy, asBukkitCopy). */
public class CraftItemStack extends org.bukkit.craftbukkit.inventory.CraftItemStack {
    protected CraftItemStack() {
    }
}
