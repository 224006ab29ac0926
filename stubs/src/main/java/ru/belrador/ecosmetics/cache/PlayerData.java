// Stand-in for the ECosmetics API (ru.belrador.ecosmetics.cache.PlayerData): written from this project's callers.
package ru.belrador.ecosmetics.cache;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

import ru.belrador.ecosmetics.ECosmeticsPlugin;
import ru.belrador.ecosmetics.api.CosmeticType;
import ru.belrador.ecosmetics.cache.cosmetics.Hat;
import ru.belrador.ecosmetics.cache.cosmetics.WStick;

/** The cosmetics one player has on, read from players.yml. */
public class PlayerData {

    private final Hat hat;
    private final WStick wStick;
    private final Map<CosmeticType, ItemStack> equipped = new EnumMap<>(CosmeticType.class);

    private PlayerData(Hat hat, WStick wStick) {
        this.hat = hat;
        this.wStick = wStick;
    }

    /** Null when ECosmetics is not enabled or players.yml has no entry for the player. */
    public static PlayerData getPlayer(OfflinePlayer player) {
        ECosmeticsPlugin plugin = ECosmeticsPlugin.getRunning();
        if (plugin == null || player == null || player.getName() == null) {
            return null;
        }
        YamlConfiguration players = plugin.players();
        String name = player.getName();
        if (!players.contains(name)) {
            return null;
        }
        ItemStack hatItem = plugin.item(players.getString(name + ".hat.material"));
        ItemStack stickItem = plugin.item(players.getString(name + ".stick"));
        PlayerData data = new PlayerData(
                hatItem == null ? null : new Hat(hatItem, players.getBoolean(name + ".hat.overlaps")),
                stickItem == null ? null : new WStick(stickItem));
        for (CosmeticType type : CosmeticType.values()) {
            ItemStack item = plugin.item(players.getString(name + "." + type.name().toLowerCase()));
            if (item != null) {
                data.equipped.put(type, item);
            }
        }
        return data;
    }

    public Hat getHat() {
        return hat;
    }

    public WStick getWStick() {
        return wStick;
    }

    /** The item of an equipped cosmetic of that type, or null (used by MagicAPI). */
    public ItemStack getEquipped(CosmeticType type) {
        ItemStack item = equipped.get(type);
        return item == null ? null : item.clone();
    }
}
