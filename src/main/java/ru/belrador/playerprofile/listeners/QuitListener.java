/*
 * Quit handling is registered at LOWEST priority, which Bukkit calls before the same event's
 * handlers of higher priority, so the save starts ahead of them; saving runs before the player is
 * removed from the NMS handler.
 */
package ru.belrador.playerprofile.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.belrador.playerprofile.PlayerProfile;

public class QuitListener implements Listener {
    private final PlayerProfile plugin = PlayerProfile.getInstance();

    /**
     * Вызывается при выходе игрока с сервера. Сохраняет данные профиля и удаляет игрока из NMS-обработчика.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getSql().savePlayer(player, true);
        plugin.getNmsHandler().removePlayer(player);
    }

}
