// Stand-in for the ECosmetics API (ru.belrador.ecosmetics.api.MagicAPI): written from this project's callers.
package ru.belrador.ecosmetics.api;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

import ru.belrador.ecosmetics.cache.PlayerData;

public final class MagicAPI {

    /** The item of the player's equipped cosmetic of that type, or null when none. */
    public static ItemStack getEquipped(OfflinePlayer player, CosmeticType type) {
        PlayerData data = PlayerData.getPlayer(player);
        return data == null ? null : data.getEquipped(type);
    }
}
