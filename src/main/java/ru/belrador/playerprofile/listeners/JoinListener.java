/*
 * On join, fetches the player's PlayerData, refreshes its player reference and online flag, then
 * injects the player into the NMS handler.
 */
package ru.belrador.playerprofile.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;

public class JoinListener implements Listener {
    private final PlayerProfile plugin = PlayerProfile.getInstance();

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerData data = PlayerData.getPlayer(player);
        // Stores the live Player so later getOfflinePlayer().getPlayer() calls, as in StatusMenu,
        // find this session's player.
        data.setOfflinePlayer(player);
        data.setOnline(true);

        plugin.getNmsHandler().injectPlayer(player);
    }
}
