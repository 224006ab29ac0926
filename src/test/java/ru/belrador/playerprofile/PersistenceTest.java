/*
 * Checks that profiles survive a restart in SQLite and in MySQL. storeAndRestart scripts two
 * players, restarts the server and checks what a third player sees. The SQLite test then reads
 * players.db directly. The MySQL test first sets up and starts a MariaDB server process on a free
 * local port and waits until it accepts logins. It then appends a MySQL database section to the
 * config, runs the same script and stops the process in finally.
 */
package ru.belrador.playerprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Profiles written on quit and on stop, and loaded by the next start, in SQLite and in MySQL (a
 * MariaDB server that the test starts on 127.0.0.1).
 */
class PersistenceTest {

    @TempDir
    File folder;

    /**
     * Alice sets a status, a helmet and a saved item, goes private and quits; Bob is saved by the
     * stop. After the restart a new player sees both as they were.
     */
    private void storeAndRestart(StandIn server) {
        // Alice gets a status, a helmet and three diamonds in saved slot 20, then turns private
        // and quits. Bob only sets a status and stays online, so his data reaches storage only
        // through the stop in restart.
        server.run("join alice", "join bob", "wear alice helmet DIAMOND_HELMET", "alice: /playerprofile",
                "alice: /playerprofile status", "rename alice Mining", "click alice 2",
                "cursor alice DIAMOND 3", "click alice 20", "alice: /playerprofile toggle",
                "bob: /playerprofile status", "rename bob Fishing", "click bob 2", "quit alice");
        server.restart();
        // Two players means both alice, saved at quit, and bob, saved at stop.
        assertTrue(server.output().contains("Loaded 2 players"), server.output());

        // Without the bypass permission dave gets the private message, which shows the private
        // mode was stored.
        assertTrue(server.run("join dave", "dave: /playerprofile alice").contains("[dave] <- §8[§bProfile§8] §4The profile"));
        final String alice = server.run("perm dave playerprofile.bypass.private_profile", "dave: /playerprofile alice");
        assertTrue(alice.contains("[dave] opened \"§8Profile of alice\""), alice);
        assertTrue(alice.contains("slot 0: DIAMOND_HELMET x1"));
        // Offline, the status icon is the gray dye with the stored status as its lore.
        assertTrue(alice.contains("slot 6: GRAY_DYE x1 name=\"§7Offline\" lore=[Mining]"));
        assertTrue(alice.contains("slot 20: DIAMOND x3"));
        assertTrue(server.run("dave: /playerprofile bob").contains("slot 6: GRAY_DYE x1 name=\"§7Offline\" lore=[Fishing]"));

        // The owner who joins again finds the stored profile.
        assertTrue(server.run("join alice", "alice: /playerprofile").contains("slot 6: LIME_DYE x1 name=\"§aOnline\" lore=[Mining]"));
    }

    @Test
    void sqliteKeepsProfilesAcrossRestarts() throws Exception {
        try (StandIn server = new StandIn(folder, "1.21.8", "PlaceholderAPI")) {
            storeAndRestart(server);
            // After the restart alice has joined again, so quitting writes her row a second time
            // before the file is read.
            server.run("quit alice", "wait");
        }
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "plugins/PlayerProfile/players.db"));
             ResultSet row = connection.createStatement().executeQuery("SELECT COUNT(*), Boots, Hat, Status FROM players WHERE PlayerName = 'alice'")) {
            // Saved twice, stored once; empty slots are stored as "".
            assertEquals(1, row.getInt(1));
            assertEquals("", row.getString(2));
            assertEquals("", row.getString(3));
            assertEquals("Mining", row.getString(4));
        }
    }

    @Test
    void mysqlKeepsProfilesAcrossRestarts() throws Exception {
        final int port;
        // Port 0 lets the system choose a free port; the socket is closed right away so mariadbd
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final File data = new File(folder, "mariadb");
        final File init = new File(folder, "init.sql");
        // At start-up, the init file creates the database and a user that may connect only from
        // 127.0.0.1.
        Files.writeString(init.toPath(), """
                CREATE DATABASE playerprofile;
                CREATE USER 'profile'@'127.0.0.1' IDENTIFIED BY 'secret';
                GRANT ALL ON playerprofile.* TO 'profile'@'127.0.0.1';
                """);
        // The data directory must be set up with exit code 0 before the server can start; its
        // output goes to install.log.
        assertEquals(0, new ProcessBuilder("mariadb-install-db", "--no-defaults", "--user=root", "--datadir=" + data,
                "--auth-root-authentication-method=normal", "--skip-test-db").redirectErrorStream(true)
                .redirectOutput(new File(folder, "install.log")).start().waitFor());
        final Process mariadb = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--user=root", "--datadir=" + data,
                "--bind-address=127.0.0.1", "--port=" + port, "--socket=" + new File(folder, "mysql.sock"),
                "--init-file=" + init).redirectErrorStream(true).redirectOutput(new File(folder, "mariadb.log")).start();
        try {
            awaitConnection("jdbc:mysql://127.0.0.1:" + port + "/playerprofile");

            final File config = new File(folder, "plugins/PlayerProfile/config.yml");
            config.getParentFile().mkdirs();
            Files.copy(new File("src/main/resources/config.yml").toPath(), config.toPath());
            // The default config is copied and a MySQL database section with the chosen port is
            // appended to it.
            Files.writeString(config.toPath(), """
                    database:
                      type: mysql
                      host: 127.0.0.1
                      port: %d
                      user: profile
                      password: secret
                      table: profiles
                      database_name: playerprofile
                    """.formatted(port), StandardOpenOption.APPEND);

            try (StandIn server = new StandIn(folder, "1.21.8", "PlaceholderAPI")) {
                assertTrue(server.output().contains("MySQL table created successfully"), server.output());
                storeAndRestart(server);
            }
            // No SQLite file is created when the MySQL type is chosen.
            assertFalse(new File(folder, "plugins/PlayerProfile/players.db").exists());
        } finally {
            mariadb.destroy();
            // The process is stopped even when an assertion fails, with up to 30 seconds allowed
            // for it to exit.
            mariadb.waitFor(30, TimeUnit.SECONDS);
        }
    }

    /**
     * Tries up to 301 times, 100 ms apart, for about 30 seconds, and rethrows the last
     * SQLException if no login succeeds.
     */
    private static void awaitConnection(String url) throws Exception {
        for (int i = 0; ; i++) {
            try (Connection connection = DriverManager.getConnection(url, "profile", "secret")) {
                return;
            } catch (SQLException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
