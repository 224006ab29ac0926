package ru.belrador.playerprofile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The status anvil through the version handler that the plug-in picks. PlaceholderAPI shows the
 * status in the profile's status icon (slot 6).
 */
class StatusMenuTest {

    @TempDir
    File folder;

    @ParameterizedTest
    @ValueSource(strings = {"1.17.1", "1.18.1", "1.18.2", "1.19.2", "1.19.3", "1.19.4", "1.20.1", "1.20.2",
            "1.20.4", "1.20.6", "1.21.1", "1.21.3", "1.21.4", "1.21.5", "1.21.8"})
    void typedStatusIsStoredOnEveryVersion(String version) {
        // @TempDir gives each version its own empty folder, so no saved status carries over from
        // one version to the next.
        try (StandIn server = new StandIn(folder, version, "PlaceholderAPI")) {
            server.run("join alice", "alice: /playerprofile");
            final CraftPlayer alice = (CraftPlayer) server.server().getPlayer(CraftServer.offlineUUID("alice"));
            // The plug-in's handler must already be in the player's channel. The last check shows
            // that quitting removes it.
            assertTrue(alice.getHandle().connection.connection.channel.pipeline().names().contains("player_profile_packet_handler"));

            // Slot 41 of the profile menu opens the status anvil.
            final String anvil = server.run("click alice 41");
            // The window id is kept so that the content and slot packets below can be tied to this
            // anvil.
            final Matcher screen = Pattern.compile("\\[alice] packet ClientboundOpenScreenPacket\\{containerId=(\\d+), type=ANVIL, title=\"Type your status\"}").matcher(anvil);
            assertTrue(screen.find(), anvil);
            // The anvil's own slots are sent, not the player's inventory.
            assertTrue(anvil.contains("ClientboundContainerSetContentPacket{containerId=" + screen.group(1) + ", "), anvil);
            final String shown = server.run("show alice");
            assertTrue(shown.contains("slot 0: NAME_TAG x1 name=\"Status\""), shown);
            assertTrue(shown.contains("slot 1: BARRIER x1 name=\"§cCancel\""));
            assertTrue(shown.contains("slot 2: LIME_DYE x1 name=\"§aSave status\""));

            // The result slot is sent again to the anvil's own container after each rename.
            final String renamed = server.run("rename alice Building a castle");
            assertTrue(renamed.contains("ClientboundContainerSetSlotPacket{containerId=" + screen.group(1) + ", "), renamed);
            // Container 0 is the player's own inventory, which must not get the result slot
            // update.
            assertFalse(renamed.contains("ClientboundContainerSetSlotPacket{containerId=0, "));
            final String saved = server.run("click alice 2");
            assertTrue(saved.contains("[alice] opened \"§8Profile of alice\""), saved);
            assertTrue(saved.contains("slot 6: LIME_DYE x1 name=\"§aOnline\" lore=[Building a castle]"));

            // Closing the anvil gives the item on the cursor back to the inventory (hotbar slot 36).
            final String closed = server.run("alice: /playerprofile status", "cursor alice DIAMOND", "close alice");
            // Only the start of the packet is matched, so the stateId may have any value.
            assertTrue(closed.contains("ClientboundContainerSetContentPacket{containerId=0, stateId=") && closed.contains("36=DIAMOND x1"), closed);

            server.run("quit alice");
            // Connection.tick runs after PlayerQuitEvent and carries out the plug-in's queued
            // removal, so the handler is gone once quit returns.
            assertFalse(alice.getHandle().connection.connection.channel.pipeline().names().contains("player_profile_packet_handler"));
        }
    }

    @Test
    void emptyTextCancelAndCloseKeepTheStatus() {
        try (StandIn server = new StandIn(folder, "1.21.8", "PlaceholderAPI")) {
            server.run("join alice", "alice: /playerprofile", "alice: /playerprofile status");
            // Nothing typed: the accept slot does nothing and the anvil stays open.
            assertFalse(server.run("click alice 2").contains("opened"));
            // The dye still in slot 2 shows that the anvil stayed open.
            assertTrue(server.run("show alice").contains("slot 2: LIME_DYE"));

            final String cancelled = server.run("rename alice Away", "click alice 1");
            // Cancel goes back to the profile and drops the typed text.
            assertTrue(cancelled.contains("slot 6: LIME_DYE x1 name=\"§aOnline\" lore=[§7No status]"), cancelled);

            server.run("alice: /playerprofile status", "rename alice Away");
            final String closed = server.run("close alice");
            // Closing with text typed stores nothing either.
            assertTrue(closed.contains("slot 6: LIME_DYE x1 name=\"§aOnline\" lore=[§7No status]"), closed);

            // A rename with no status anvil open reaches the server untouched.
            assertTrue(server.run("rename alice Ignored", "alice: /playerprofile").contains("lore=[§7No status]"));
        }
    }
}
