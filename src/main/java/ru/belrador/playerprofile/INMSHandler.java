/*
 * Per-version player operations, including building a CustomAnvilContainer with a given title for
 * a player.
 */
package ru.belrador.playerprofile;

import org.bukkit.entity.Player;

public interface INMSHandler {
    void injectPlayer(Player p);
    void removePlayer(Player p);
    CustomAnvilContainer getCustomAnvil(Player p, String title);
}
