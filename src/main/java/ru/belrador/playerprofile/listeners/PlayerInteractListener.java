/*
 * Opens a player's profile menu to another player who sneaks and right-clicks them, but only while
 * the shift-open setting is on.
 */
package ru.belrador.playerprofile.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

import ru.belrador.playerprofile.PlayerProfile;
import ru.belrador.playerprofile.data.PlayerData;

public class PlayerInteractListener implements Listener {

    private final PlayerProfile plugin;

    public PlayerInteractListener(PlayerProfile plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        if (!plugin.isShiftOpenProfile()) {
            return;
        }

        // Interact-entity events fire once for each hand, so skipping OFF_HAND keeps the menu from
        // opening twice.
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            return;
        }

        if (!(event.getRightClicked() instanceof Player)) return;
        Player target = (Player) event.getRightClicked();

        // Entities carrying NPC metadata are skipped even though they are Player instances.
        if (target.hasMetadata("NPC")) return;

        Player player = event.getPlayer();

        if (!player.isSneaking()) return;

        PlayerData owner = PlayerData.getPlayer(target);

        // The profile menu is chosen for the clicked target, who is the owner, and create receives
        // the clicker as the player.
        plugin.getMenuLoader().getProfileMenu(target).create(plugin, owner, player);
    }
}
