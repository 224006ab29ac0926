/*
 * Names the two storage backends, SQLite and MySQL.
 */
package ru.belrador.playerprofile.database;

public enum DatabaseType {
    SQLITE,
    MYSQL;
}
