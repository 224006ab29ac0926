// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_20_R3.CraftWorld): written from this project's callers.
package org.bukkit.craftbukkit.v1_20_R3;

/** The world class of this server version's CraftBukkit package. */
public class CraftWorld extends org.bukkit.craftbukkit.CraftWorld {
}
