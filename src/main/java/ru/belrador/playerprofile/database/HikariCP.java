package ru.belrador.playerprofile.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

/**
 * Connection pool of a backend: SQLite's file or a MySQL server.
 */
public class HikariCP {

    private final HikariConfig config = new HikariConfig();
    private HikariDataSource hikariDataSource;

    /**
     * Used for SQLite, whose URL is only set in setProperties.
     */
    public HikariCP() {
    }

    public HikariCP(String host, int port, String user, String password, String database) {
        config.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database);
        config.setUsername(user);
        config.setPassword(password);
    }

    /**
     * Opens the pool; for SQLite the URL is taken from the backend's file, so it must be set first.
     */
    public void setProperties(SQL sql) {
        if (sql.getDatabaseType() == DatabaseType.SQLITE) {
            config.setJdbcUrl("jdbc:sqlite:" + ((SQLite) sql).getFileSQL().getAbsolutePath());
            // One connection to the file: a larger pool opens more in the background, and after
            // the server stops those recreate the file when it is gone.
            config.setMaximumPoolSize(1);
        }
        // The pool name carries the backend's type, so logs tell the two backends apart.
        config.setPoolName("PlayerProfile-" + sql.getDatabaseType());
        // getHikariDataSource returns null until this line has run.
        hikariDataSource = new HikariDataSource(config);
    }

    public HikariDataSource getHikariDataSource() {
        return hikariDataSource;
    }
}
