// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration): written from this project's callers.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/** A configuration read from and written to text files (UTF-8). */
public abstract class FileConfiguration extends MemorySection {

    public abstract String saveToString();

    /** Replaces the values with the ones in the text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** Throws FileNotFoundException when the file does not exist. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    /** Reads the whole text and closes the reader. */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder text = new StringBuilder();
        try (Reader r = reader) {
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) > 0; ) {
                text.append(buf, 0, n);
            }
        }
        loadFromString(text.toString());
    }
}
