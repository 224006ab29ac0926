/*
 * Stores player profiles in a local SQLite file, players.db in the plugin data folder, through a
 * pooled connection source inherited from SQL. Construction sets the file, configures the pool
 * with this instance and then creates the players table, so later queries can borrow a connection.
 * At startup loadPlayersAsync reads every row into PlayerData on a scheduler thread, decoding each
 * Base64 equipment column back into an item. savePlayer goes the other way: it checks whether a
 * row exists for the UUID, then runs either an INSERT or an UPDATE with the same fourteen values
 * bound in a different order.
 */
package ru.belrador.playerprofile.database;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.utils.Utils;

public class SQLite extends SQL {

    /**
     * Database file returned by getFileSQL; it is assigned before setProperties receives this
     * instance.
     */
    private final File fileSQL;

    public SQLite() {
        hikariCP = new HikariCP();
        this.fileSQL = new File(plugin.getDataFolder(), "players.db");
        // The pool is configured only after fileSQL is assigned, and createTable comes last
        // because it borrows a connection from that pool.
        hikariCP.setProperties(this);
        createTable();
    }

    /**
     * IF NOT EXISTS lets this run on every start without touching an existing table or its rows.
     * The id column is filled by SQLite itself, which is why the INSERT in savePlayer passes NULL
     * for it. Failures are only logged, so the constructor still finishes when the table cannot be
     * created.
     */
    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS players (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "UniqueId VARCHAR(255), " +
                "PlayerName VARCHAR(255), " +
                "Helmet LONGTEXT, " +
                "ChestPlate LONGTEXT, " +
                "Leggings LONGTEXT, " +
                "Boots LONGTEXT, " +
                "Hat LONGTEXT, " +
                "Backpack LONGTEXT, " +
                "Offhand LONGTEXT, " +
                "Balloon LONGTEXT, " +
                "Spray LONGTEXT, " +
                "Status VARCHAR(255), " +
                "PublicProfile BOOLEAN, " +
                "ItemsSaved LONGTEXT)";

        try (Connection connection = hikariCP.getHikariDataSource().getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            preparedStatement.executeUpdate();
            plugin.getLogger().info("SQLite table created successfully");
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not create table: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads every row on a Bukkit async task, so the caller returns before any PlayerData exists.
     * The counter only grows for rows that produced PlayerData, so with three rows of which one
     * gives null the log reads Loaded 2 players.
     */
    @Override
    public void loadPlayersAsync() {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            plugin.getLogger().info("Loading players...");
            String sql = "SELECT * FROM players";
            try (Connection connection = hikariCP.getHikariDataSource().getConnection();
                 PreparedStatement preparedStatement = connection.prepareStatement(sql);
                 ResultSet resultSet = preparedStatement.executeQuery()) {

                int i = 0;
                while (resultSet.next()) {
                    String uniqueId = resultSet.getString("UniqueId");
                    String playerName = resultSet.getString("PlayerName");
                    String helmet = resultSet.getString("Helmet");
                    String chestplate = resultSet.getString("ChestPlate");
                    String leggings = resultSet.getString("Leggings");
                    String boots = resultSet.getString("Boots");
                    String hat = resultSet.getString("Hat");
                    String backpack = resultSet.getString("Backpack");
                    String offhand = resultSet.getString("Offhand");
                    String balloon = resultSet.getString("Balloon");
                    String spray = resultSet.getString("Spray");
                    String status = resultSet.getString("Status");
                    boolean publicProfile = resultSet.getBoolean("PublicProfile");
                    String items = resultSet.getString("ItemsSaved");

                    // The name-to-UUID entry is written before addOfflinePlayer is tried, so it
                    // stays in place even for a row that is then skipped.
                    PlayerData.allPlayers.put(playerName, UUID.fromString(uniqueId));
                    PlayerData playerData = PlayerData.addOfflinePlayer(uniqueId, playerName);
                    if (playerData == null) {
                        plugin.getLogger().severe("Could not load player data: " + playerName);
                        continue;
                    }
                    // Loaded profiles start offline, so Menu.modify serves their items from this
                    // stored equipment rather than from a live player.
                    playerData.setOnline(false);
                    playerData.setStatus(status);
                    playerData.setPublicProfile(publicProfile);
                    // Each column holds a Base64 item written by savePlayer; the nine decoded
                    // items are passed in the fixed order helmet, chestplate, leggings, boots,
                    // hat, backpack, offhand, balloon, spray.
                    playerData.getEquipment().update(
                            Utils.itemStackFromBase64(helmet),
                            Utils.itemStackFromBase64(chestplate),
                            Utils.itemStackFromBase64(leggings),
                            Utils.itemStackFromBase64(boots),
                            Utils.itemStackFromBase64(hat),
                            Utils.itemStackFromBase64(backpack),
                            Utils.itemStackFromBase64(offhand),
                            Utils.itemStackFromBase64(balloon),
                            Utils.itemStackFromBase64(spray));
                    playerData.loadItemsSavedDeserialized(items);
                    i++;
                }
                plugin.getLogger().info("Loaded " + i + " players");

            } catch (SQLException e) {
                plugin.getLogger().severe("Could not load players: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    @Override
    public DatabaseType getDatabaseType() {
        return DatabaseType.SQLITE;
    }

    /**
     * The PlayerData changes run on the calling thread before the task is built, so the equipment
     * update and offline flag are in place before the row is written, whether now or on an async
     * task. For example, the first save of a UUID finds no row and inserts with the UUID as
     * parameter 1; a later save finds the row, updates it and binds the UUID as parameter 14 in
     * the WHERE clause.
     */
    @Override
    public void savePlayer(Player player, boolean async) {
        PlayerData playerData = PlayerData.getPlayer(player);
        playerData.getEquipment().update();
        playerData.setOfflinePlayer(Bukkit.getOfflinePlayer(playerData.getUniqueId()));
        playerData.setOnline(false);

        Runnable saveTask = () -> {
            String query;
            // checkInfo also returns false when its query fails, which sends this save down the
            // INSERT branch.
            boolean playerExists = checkInfo(playerData);
            if (!playerExists) {
                // NULL for id lets SQLite assign the autoincrement key; the remaining fourteen
                // placeholders are bound below.
                query = "INSERT INTO players (id, UniqueId, PlayerName, Helmet, ChestPlate, Leggings, Boots, " +
                        "Hat, Backpack, Offhand, Balloon, Spray, Status, PublicProfile, ItemsSaved) " +
                        "VALUES(NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            } else {
                query = "UPDATE players SET PlayerName = ?, Helmet = ?, ChestPlate = ?, Leggings = ?, Boots = ?, " +
                        "Hat = ?, Backpack = ?, Offhand = ?, Balloon = ?, Spray = ?, Status = ?, " +
                        "PublicProfile = ?, ItemsSaved = ? WHERE UniqueId = ?";
            }

            try (Connection connection = hikariCP.getHikariDataSource().getConnection();
                 PreparedStatement ps = connection.prepareStatement(query)) {
                // The parameter layout must match the query chosen above, since INSERT takes UUID
                // first while UPDATE takes it last in the WHERE clause.
                if (!playerExists) {
                    ps.setString(1, playerData.getUniqueId().toString());
                    ps.setString(2, playerData.getPlayerName());
                    // A missing item is written as an empty string instead of SQL NULL; present
                    // items are stored as Base64 text that loadPlayersAsync decodes.
                    ps.setString(3, playerData.getEquipment().getHelmet() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getHelmet()));
                    ps.setString(4, playerData.getEquipment().getChestPlate() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getChestPlate()));
                    ps.setString(5, playerData.getEquipment().getLeggings() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getLeggings()));
                    ps.setString(6, playerData.getEquipment().getBoots() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getBoots()));
                    ps.setString(7, playerData.getEquipment().getHat() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getHat()));
                    ps.setString(8, playerData.getEquipment().getBackpack() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getBackpack()));
                    ps.setString(9, playerData.getEquipment().getOffhand() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getOffhand()));
                    ps.setString(10, playerData.getEquipment().getBalloon() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getBalloon()));
                    ps.setString(11, playerData.getEquipment().getSpray() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getSpray()));
                    ps.setString(12, playerData.getStatus());
                    ps.setBoolean(13, playerData.isPublicProfile());
                    ps.setString(14, playerData.getItemsSavedSerialized());
                } else {
                    // Same values as the INSERT branch shifted down by one position, because the
                    // UUID moves from the first placeholder to the WHERE clause.
                    ps.setString(1, playerData.getPlayerName());
                    ps.setString(2, playerData.getEquipment().getHelmet() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getHelmet()));
                    ps.setString(3, playerData.getEquipment().getChestPlate() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getChestPlate()));
                    ps.setString(4, playerData.getEquipment().getLeggings() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getLeggings()));
                    ps.setString(5, playerData.getEquipment().getBoots() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getBoots()));
                    ps.setString(6, playerData.getEquipment().getHat() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getHat()));
                    ps.setString(7, playerData.getEquipment().getBackpack() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getBackpack()));
                    ps.setString(8, playerData.getEquipment().getOffhand() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getOffhand()));
                    ps.setString(9, playerData.getEquipment().getBalloon() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getBalloon()));
                    ps.setString(10, playerData.getEquipment().getSpray() == null ? "" : Utils.itemStackToBase64(playerData.getEquipment().getSpray()));
                    ps.setString(11, playerData.getStatus());
                    ps.setBoolean(12, playerData.isPublicProfile());
                    ps.setString(13, playerData.getItemsSavedSerialized());
                    ps.setString(14, playerData.getUniqueId().toString());
                }
                ps.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to save player information: " + e.getMessage());
                e.printStackTrace();
            }
        };

        // With async false the write happens on the calling thread and is finished when savePlayer
        // returns.
        if (async) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, saveTask);
        } else {
            saveTask.run();
        }
    }

    /**
     * Saves only online players whose getExistPlayer result is not null, each synchronously, so
     * all their rows are written before this method returns.
     */
    @Override
    public void savePlayers() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            PlayerData playerData = PlayerData.getExistPlayer(player);
            if (playerData != null) {
                savePlayer(player, false);
            }
        }
    }

    /**
     * Reports whether any row has this UUID by testing whether the query yields a first result; a
     * SQLException is logged and treated as no row.
     */
    private boolean checkInfo(PlayerData playerData) {
        String query = "SELECT * FROM players WHERE UniqueId = ?";
        try (Connection connection = hikariCP.getHikariDataSource().getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            preparedStatement.setString(1, playerData.getUniqueId().toString());
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                return resultSet.next();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to check player info: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public File getFileSQL() {
        return fileSQL;
    }
}
