// Stand-in for the Bukkit API (org.bukkit.metadata.MetadataValue): written from this project's callers.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Plugin getOwningPlugin();
}
