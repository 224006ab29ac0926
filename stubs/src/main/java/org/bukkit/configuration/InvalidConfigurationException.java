// Stand-in for the Bukkit API (org.bukkit.configuration.InvalidConfigurationException): written from this project's callers.
package org.bukkit.configuration;

/** Thrown when a configuration's text is not valid. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }

    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
