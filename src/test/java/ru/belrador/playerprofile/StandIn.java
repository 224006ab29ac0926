package ru.belrador.playerprofile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;

/**
 * The stand-in server in this JVM, with the plug-in loaded from target/classes as a server loads
 * its jar; run gives back what its console lines printed.
 */
final class StandIn implements AutoCloseable {

    /**
     * Captured once at class load, so every swap below puts back the real console stream, even
     * after a start that throws.
     */
    private static final PrintStream SYSTEM_OUT = System.out;

    private final File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private CraftServer server;

    /**
     * Settings are "version" and the stand-in plugins, e.g. new StandIn(dir, "1.20.1", "PlaceholderAPI").
     */
    StandIn(File folder, String version, String plugins) {
        this(folder, version, plugins, "");
    }

    StandIn(File folder, String version, String plugins, String latePlugins) {
        this.folder = folder;
        // System properties are JVM-wide. Every constructor sets all three, so a setting from an
        // earlier test never carries over.
        System.setProperty("standin.version", version);
        System.setProperty("standin.plugins", plugins);
        System.setProperty("standin.late-plugins", latePlugins);
        start();
    }

    StandIn(File folder) {
        this(folder, "1.21.8", "");
    }

    private void start() {
        // Autoflush is on, so each console line is in the buffer before System.out is put back.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            server = CraftServer.start(folder, List.of(new File("target/classes")));
        } finally {
            System.setOut(SYSTEM_OUT);
        }
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        // The buffer keeps everything since the first start. Only the bytes written after this
        // mark are returned.
        final int from = output.size();
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                server.console(line);
            }
        } finally {
            System.setOut(SYSTEM_OUT);
        }
        final byte[] bytes = output.toByteArray();
        return new String(Arrays.copyOfRange(bytes, from, bytes.length), StandardCharsets.UTF_8);
    }

    /** Everything printed since the start, the start included. */
    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Stops the server (the plugins save) and starts it again in the same folder. */
    void restart() {
        // The same buffer carries on, so output() covers both runs.
        run("stop");
        start();
    }

    CraftServer server() {
        return server;
    }

    File file(String path) {
        return new File(folder, path);
    }

    @Override
    public void close() {
        run("stop");
    }
}
