/*
 * Enumerates the three action executor types VIEWER, OWNER and BOTH.
 */
package ru.belrador.playerprofile.inventories;

public enum ActionExecutorType {
    VIEWER,
    OWNER,
    BOTH
}
