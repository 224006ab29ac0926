package ru.belrador.playerprofile.database;

import org.bukkit.entity.Player;

import ru.belrador.playerprofile.PlayerProfile;

/**
 * Base of the storage backends; each one sets hikariCP in its constructor.
 */
public abstract class SQL {

    protected final PlayerProfile plugin = PlayerProfile.getInstance();
    /**
     * Stays null unless the subclass constructor assigns it, and every backend method relies on
     * it.
     */
    protected HikariCP hikariCP;

    public abstract void createTable();

    public abstract void loadPlayersAsync();

    public abstract void savePlayer(Player player, boolean async);

    public abstract void savePlayers();

    public abstract DatabaseType getDatabaseType();
}
