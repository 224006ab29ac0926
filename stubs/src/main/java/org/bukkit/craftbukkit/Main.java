// Stand-in for CraftBukkit (org.bukkit.craftbukkit.Main): starts the stand-in server in the current folder.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Loads plugins/*.jar, then runs the console lines read from standard input; stops at "stop" or at the end. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(".").getAbsoluteFile();
        File[] jars = new File(folder, "plugins").listFiles(f -> f.isFile() && f.getName().endsWith(".jar"));
        List<File> plugins = new ArrayList<>(jars == null ? List.of() : Arrays.asList(jars));
        plugins.sort(null);
        CraftServer server = CraftServer.start(folder, plugins);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            server.console(line);
        }
        server.stop();
        System.exit(0);
    }
}
