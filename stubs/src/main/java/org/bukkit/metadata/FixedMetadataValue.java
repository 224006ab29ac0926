// Stand-in for the Bukkit API (org.bukkit.metadata.FixedMetadataValue): written from this project's callers.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value that never changes. */
public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;

    /**
     * This holds no value, unlike Bukkit's, whose constructor also takes the value it returns.
     */
    public FixedMetadataValue(Plugin owningPlugin) {
        this.owningPlugin = owningPlugin;
    }

    @Override
    public Plugin getOwningPlugin() { return owningPlugin; }
}
