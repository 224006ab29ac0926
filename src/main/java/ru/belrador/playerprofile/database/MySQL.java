/*
 * Stores player profiles in one MySQL table through a HikariCP connection pool, one row per
 * player, found by UUID string. Construction reads connection settings from the plugin config,
 * builds the pool and ensures the table exists, in that order. loadPlayersAsync reads every row on
 * a scheduler thread into the PlayerData registries. savePlayer snapshots a player's equipment on
 * the calling thread, then writes either an INSERT or an UPDATE, chosen by checkInfo. Item stacks
 * are stored as Base64 text through Utils, with an empty string for an empty slot, and saved items
 * as one serialized string.
 */
package ru.belrador.playerprofile.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.files.FileCreator;
import ru.belrador.playerprofile.utils.Utils;

public class MySQL extends SQL {

    /**
     * Table name from the config key database.table, concatenated into every statement below.
     */
    private final String table;

    /**
     * The pool has to exist before createTable() runs, since that method takes a connection from
     * it; hikariCP and plugin are fields inherited from SQL.
     */
    public MySQL() {
        final FileCreator config = plugin.getConfig();

        final String hostname = config.getString("database.host");
        final int port = config.getInt("database.port");
        final String username = config.getString("database.user");
        final String password = config.getString("database.password");
        final String database = config.getString("database.database_name");
        this.table = config.getString("database.table");

        this.hikariCP = new HikariCP(hostname, port, username, password, database);
        this.hikariCP.setProperties(this);

        createTable();
    }

    @Override
    public void createTable() {
        // id is a surrogate auto-increment key. UniqueId has no unique constraint, so one row per
        // player depends on savePlayer looking for the row before inserting. Armour, cosmetic and
        // saved-item columns are LONGTEXT to hold Base64 text.
        final String sql =
                "CREATE TABLE IF NOT EXISTS `" + table + "` (" +
                        "id INT AUTO_INCREMENT, " +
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
                        "ItemsSaved LONGTEXT, " +
                        "PRIMARY KEY (id))";

        // try-with-resources returns the connection to the pool and closes the statement even if
        // execution fails; the failure is logged, not rethrown, so the constructor still
        // completes.
        try (Connection connection = hikariCP.getHikariDataSource().getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            preparedStatement.executeUpdate();
            plugin.getLogger().info("MySQL table created successfully");
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not create table: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void loadPlayersAsync() {
        // The whole read runs on an async scheduler thread, which is why PlayerData's registries
        // are synchronized maps; the method returns before any profile is loaded.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            plugin.getLogger().info("Loading players...");
            final String sql = "SELECT * FROM " + this.table;

            try (Connection connection = hikariCP.getHikariDataSource().getConnection();
                 PreparedStatement preparedStatement = connection.prepareStatement(sql);
                 ResultSet resultSet = preparedStatement.executeQuery()) {

                // Counts rows processed; the total is logged once the result set is exhausted.
                int i = 0;
                while (resultSet.next()) {
                    final String uniqueId = resultSet.getString("UniqueId");
                    final String playerName = resultSet.getString("PlayerName");

                    final String helmet = resultSet.getString("Helmet");
                    final String chestplate = resultSet.getString("ChestPlate");
                    final String leggings = resultSet.getString("Leggings");
                    final String boots = resultSet.getString("Boots");

                    final String hat = resultSet.getString("Hat");
                    final String backpack = resultSet.getString("Backpack");
                    final String offhand = resultSet.getString("Offhand");
                    final String balloon = resultSet.getString("Balloon");
                    final String spray = resultSet.getString("Spray");

                    final String status = resultSet.getString("Status");
                    // JDBC getBoolean returns false for a NULL PublicProfile, so such rows load as
                    // private.
                    final boolean publicProfile = resultSet.getBoolean("PublicProfile");
                    final String items = resultSet.getString("ItemsSaved");

                    // The name mapping is written here and again inside addOfflinePlayer when the
                    // profile is new; for a profile already in memory, only this line updates
                    // allPlayers.
                    PlayerData.allPlayers.put(playerName, UUID.fromString(uniqueId));
                    final PlayerData playerData = PlayerData.addOfflinePlayer(uniqueId, playerName);
                    if (playerData == null) {
                        plugin.getLogger().severe("Could not load player data: " + playerName);
                        continue;
                    }

                    // If the UUID was already registered, the stored status, visibility, equipment
                    // and items are applied over its in-memory values, and it is marked offline.
                    playerData.setOnline(false);
                    playerData.setStatus(status);
                    playerData.setPublicProfile(publicProfile);

                    // Each column is decoded separately. The four armour slots are always
                    // replaced, while the five cosmetic slots only take effect when ECosmetics is
                    // present.
                    playerData.getEquipment().update(
                            Utils.itemStackFromBase64(helmet),
                            Utils.itemStackFromBase64(chestplate),
                            Utils.itemStackFromBase64(leggings),
                            Utils.itemStackFromBase64(boots),
                            Utils.itemStackFromBase64(hat),
                            Utils.itemStackFromBase64(backpack),
                            Utils.itemStackFromBase64(offhand),
                            Utils.itemStackFromBase64(balloon),
                            Utils.itemStackFromBase64(spray)
                    );
                    // Rows written before saved items were stored hold NULL here.
                    if (items != null) playerData.loadItemsSavedDeserialized(items);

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
    public void savePlayer(Player player, boolean async) {
        final PlayerData playerData = PlayerData.getPlayer(player);
        playerData.getEquipment().update();

        playerData.setOfflinePlayer(Bukkit.getOfflinePlayer(playerData.getUniqueId()));
        playerData.setOnline(false);

        Runnable saveTask = () -> {
            // checkInfo returns false both when no row matches and when the lookup throws, and
            // either case leads to the INSERT branch.
            boolean playerExists = checkInfo(playerData);
            String query;
            if (!playerExists) {
                // id is passed as NULL so AUTO_INCREMENT assigns it; the fourteen placeholders
                // follow the column list in order.
                query = "INSERT INTO " + this.table + " (id, UniqueId, PlayerName, Helmet, ChestPlate, Leggings, Boots, Hat, Backpack, Offhand, Balloon, Spray, Status, PublicProfile, ItemsSaved) VALUES(NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            } else {
                query = "UPDATE " + this.table + " SET PlayerName = ?, Helmet = ?, ChestPlate = ?, Leggings = ?, Boots = ?, Hat = ?, Backpack = ?, Offhand = ?, Balloon = ?, Spray = ?, Status = ?, PublicProfile = ?, ItemsSaved = ? WHERE UniqueId = ?";
            }

            try (Connection connection = hikariCP.getHikariDataSource().getConnection();
                 PreparedStatement ps = connection.prepareStatement(query)) {

                // Parameter order differs between the two statements: INSERT starts with UniqueId,
                // while UPDATE binds it last, at position 14, for the WHERE clause.
                if (!playerExists) {
                    ps.setString(1, playerData.getUniqueId().toString());
                    ps.setString(2, playerData.getPlayerName());
                    // A null slot is written as an empty string, and anything else is
                    // Base64-encoded; for example, a player with no boots gets an empty Boots
                    // column.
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
                    // getItemsSavedSerialized yields an empty string for an empty map, which
                    // loadItemsSavedDeserialized skips on the next load.
                    ps.setString(14, playerData.getItemsSavedSerialized());
                } else {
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

        // When async is true, the write is queued on the Bukkit async scheduler and the method
        // returns at once; otherwise it runs on the caller's thread and has finished by the time
        // the method returns.
        if (async) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, saveTask);
        } else {
            saveTask.run();
        }
    }

    @Override
    public void savePlayers() {
        // Only players with a registered profile are saved, and getExistPlayer avoids creating
        // profiles for the rest. Each save runs synchronously, so every write has completed when
        // the loop ends, and each saved player is left marked offline.
        for (final Player player : plugin.getServer().getOnlinePlayers()) {
            final PlayerData playerData = PlayerData.getExistPlayer(player);
            if (playerData != null) {
                savePlayer(player, false);
            }
        }
    }

    /**
     * True when at least one row has this UUID; advancing to the first row is enough, and no
     * column of it is read.
     */
    private boolean checkInfo(PlayerData playerData) {
        final String query = "SELECT * FROM " + this.table + " WHERE UniqueId = ?";
        try (Connection connection = hikariCP.getHikariDataSource().getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            preparedStatement.setString(1, playerData.getUniqueId().toString());
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                return resultSet.next();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to check player info in MySQL: " + e.getMessage());
            e.printStackTrace();
            // On SQLException the error is logged and false is returned, the same answer as for a
            // missing row.
            return false;
        }
    }

    @Override
    public DatabaseType getDatabaseType() {
        return DatabaseType.MYSQL;
    }
}
