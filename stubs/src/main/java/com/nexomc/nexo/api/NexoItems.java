// Stand-in for the Nexo API (com.nexomc.nexo.api.NexoItems): written from this project's callers.
package com.nexomc.nexo.api;

import com.nexomc.nexo.NexoPlugin;
import com.nexomc.nexo.items.ItemBuilder;

public final class NexoItems {

    /** The builder of a Nexo item, or null when Nexo is not enabled or the id is unknown. */
    public static ItemBuilder itemFromId(String id) {
        NexoPlugin plugin = NexoPlugin.instance();
        return plugin == null || id == null ? null : plugin.item(id);
    }
}
