/*
 * Reports which item a player visibly shows in each cosmetic slot, using the cosmetics plugin's
 * cached PlayerData. Where a cosmetic is absent or gives no item, the helmet and off-hand lookups
 * fall back to the online player's real equipment. Bag, balloon and spray are read straight from
 * MagicAPI by cosmetic type. Every method returns null when the player has no cosmetics data.
 */
package ru.belrador.playerprofile.providers;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

import ru.belrador.ecosmetics.api.CosmeticType;
import ru.belrador.ecosmetics.api.MagicAPI;
import ru.belrador.ecosmetics.cache.PlayerData;
import ru.belrador.ecosmetics.cache.cosmetics.Hat;
import ru.belrador.ecosmetics.cache.cosmetics.WStick;

public class ECosmetics {

    /**
     * With no hat, the real helmet is returned. With a hat, its saved item is returned only when
     * isOverlaps() is true; otherwise the real helmet is returned.
     */
    public ItemStack getHelmet(final OfflinePlayer offlinePlayer) {
        final PlayerData playerData = PlayerData.getPlayer(offlinePlayer);
        if (playerData == null) {
            return null;
        }

        final Hat hat = playerData.getHat();
        if (hat == null) {
            return offlinePlayer.getPlayer().getInventory().getHelmet();
        }

        return hat.isOverlaps() ? hat.getCurrentItemSaved() : offlinePlayer.getPlayer().getInventory().getHelmet();
    }

    public ItemStack getHat(final OfflinePlayer offlinePlayer) {
        final PlayerData playerData = PlayerData.getPlayer(offlinePlayer);
        if (playerData == null) {
            return null;
        }
        final Hat hat = playerData.getHat();
        if (hat == null) {
            return null;
        }

        // Unlike getHelmet, this ignores isOverlaps and always returns the hat's colour item.
        return hat.getItemColor();
    }

    public ItemStack getBackPack(final OfflinePlayer offlinePlayer) {
        // Whatever MagicAPI reports for the BAG type is returned as is, including null.
        return MagicAPI.getEquipped(offlinePlayer, CosmeticType.BAG);
    }

    public ItemStack getOffHand(final OfflinePlayer offlinePlayer) {
        final PlayerData playerData = PlayerData.getPlayer(offlinePlayer);
        if (playerData == null) {
            return null;
        }
        final WStick wStick = playerData.getWStick();
        if (wStick == null) {
            return offlinePlayer.getPlayer().getEquipment().getItemInOffHand();
        }

        // The stick's saved item is used whenever it is non-null. Otherwise the real off-hand item
        // is returned.
        return wStick.getCurrentItemSaved() != null ? wStick.getCurrentItemSaved() : offlinePlayer.getPlayer().getEquipment().getItemInOffHand();
    }

    public ItemStack getBalloon(final OfflinePlayer offlinePlayer) {
        return MagicAPI.getEquipped(offlinePlayer, CosmeticType.BALLOON);
    }

    public ItemStack getSpray(final OfflinePlayer offlinePlayer) {
        return MagicAPI.getEquipped(offlinePlayer, CosmeticType.SPRAY);
    }

}
