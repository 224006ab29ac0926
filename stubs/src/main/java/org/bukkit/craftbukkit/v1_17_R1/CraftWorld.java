// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_17_R1.CraftWorld): written from this project's callers.
package org.bukkit.craftbukkit.v1_17_R1;

/** The world class of this server version's CraftBukkit package. */
public class CraftWorld extends org.bukkit.craftbukkit.CraftWorld {
}
