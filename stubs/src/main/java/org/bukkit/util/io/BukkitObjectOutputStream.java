// Stand-in for the Bukkit API (org.bukkit.util.io.BukkitObjectOutputStream): written from this project's callers.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Writes Bukkit objects; here items are Serializable, so this is a plain object stream. */
public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream out) throws IOException { super(out); }
}
