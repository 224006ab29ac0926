/*
 * Checks the PlaceholderAPI, ItemsAdder, Nexo, ECosmetics and bStats hooks. Each test writes
 * plugin data and menu files into a temporary folder and starts a StandIn server with a Minecraft
 * version and the names of the plug-ins to enable. It then drives the server with script lines
 * such as join, perm, quit and player commands. The assertions search the returned text for log
 * lines, opened titles and slot dumps.
 */
package ru.belrador.playerprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PlaceholderAPI, ItemsAdder, Nexo, ECosmetics and bStats, each enabled as a stand-in plug-in
 * whose items come from its data folder.
 */
class HooksTest {

    /**
     * JUnit gives each test a new empty folder, which serves as the server's root.
     */
    @TempDir
    File folder;

    /**
     * Parent folders are created first, so paths such as plugins/PlayerProfile/menus/profile.yml
     * can be written into an empty folder.
     */
    private void write(String path, String text) throws IOException {
        final File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    @Test
    void placeholderApiExpansionFillsTitlesNamesAndLore() throws Exception {
        // The one-row layout 'p' puts icon p in slot 0.
        write("plugins/PlayerProfile/menus/profile.yml", """
                default: true
                title: '%owner% public=%playerprofile_is_public%'
                rows: 1
                layout:
                  - 'p'
                icons:
                  p:
                    material: PLAYER_HEAD
                    display: '%owner% seen by %viewer%'
                    lore:
                      - '%playerprofile_status%'
                      - '%playerprofile_is_public% %playerprofile_viewer% %playerprofile_owner%'
                """);
        try (StandIn server = new StandIn(folder, "1.21.8", "PlaceholderAPI")) {
            // Alice views her own profile, so owner and viewer are both alice, and a new profile
            // starts public.
            final String own = server.run("join alice", "join bob", "alice: /playerprofile");
            assertTrue(own.contains("[alice] opened \"alice public=true\""), own);
            assertTrue(own.contains("slot 0: PLAYER_HEAD x1 name=\"alice seen by alice\" lore=[§7No status, true alice alice]"));

            // Once alice is private, bob needs the bypass permission. The menu's %viewer% then
            // gives bob, while the expansion's viewer placeholder still gives alice.
            final String viewed = server.run("alice: /playerprofile toggle", "perm bob playerprofile.bypass.private_profile", "bob: /playerprofile alice");
            assertTrue(viewed.contains("[bob] opened \"alice public=false\""), viewed);
            assertTrue(viewed.contains("name=\"alice seen by bob\" lore=[§7No status, false alice alice]"));
        }
    }

    @Test
    void itemsAdderItemsAndFontImagesAfterItsFirstLoad() throws Exception {
        // The '&c' in the display comes back as "§cRuby".
        write("plugins/ItemsAdder/items.yml", """
                myitems:ruby:
                  material: EMERALD
                  display: '&cRuby'
                """);
        // The font image star maps to "*", so ':star:' becomes "*" in the title, the name and the
        // lore.
        write("plugins/ItemsAdder/font_images.yml", "star: '*'\n");
        write("plugins/PlayerProfile/menus/profile.yml", """
                default: true
                title: ':star: %owner%'
                rows: 1
                layout:
                  - 'rs'
                icons:
                  r:
                    item-adder: 'myitems:ruby'
                  s:
                    material: STONE
                    display: ':star: Stone'
                    lore:
                      - 'a :star:'
                """);
        try (StandIn server = new StandIn(folder, "1.21.8", "ItemsAdder")) {
            assertTrue(server.output().contains("[INFO] [ItemsAdder] Loaded 1 items"), server.output());
            final String menu = server.run("join alice", "alice: /playerprofile");
            assertTrue(menu.contains("[alice] opened \"* alice\""), menu);
            assertTrue(menu.contains("slot 0: EMERALD x1 name=\"§cRuby\""));
            assertTrue(menu.contains("slot 1: STONE x1 name=\"* Stone\" lore=[a *]"));

            // With ItemsAdder, stored players are loaded by its first-load event, not at start.
            server.run("alice: /playerprofile toggle", "quit alice");
            // After the restart, alice's private mode has come back from storage, so bob is
            // refused.
            server.restart();
            assertTrue(server.output().contains("Loaded 1 players"));
            assertTrue(server.run("join bob", "bob: /playerprofile alice").contains("The profile of the player you are trying to access is private."));
        }
    }

    @Test
    void nexoItemsAndGlyphsAlsoWhenNexoIsEnabledLater() throws Exception {
        write("plugins/Nexo/items.yml", """
                sword:
                  material: DIAMOND_SWORD
                  display: 'Nexo Sword'
                """);
        // The glyph heart maps to "<3", which replaces ':heart:' in the title and the item name.
        write("plugins/Nexo/glyphs.yml", "heart: '<3'\n");
        write("plugins/PlayerProfile/menus/profile.yml", """
                default: true
                title: ':heart: %owner%'
                rows: 1
                layout:
                  - 'n'
                icons:
                  n:
                    nexo: sword
                    display: ':heart: sword'
                """);
        try (StandIn server = new StandIn(folder, "1.21.8", "Nexo")) {
            final String menu = server.run("join alice", "alice: /playerprofile");
            assertTrue(menu.contains("[alice] opened \"<3 alice\""), menu);
            assertTrue(menu.contains("slot 0: DIAMOND_SWORD x1 name=\"<3 sword\""));
        }
        // The same folder is reused. With Nexo in the fourth argument, the log shows the menus
        // being reloaded when Nexo is enabled, and the Nexo item still fills slot 0.
        try (StandIn server = new StandIn(folder, "1.21.8", "", "Nexo")) {
            assertTrue(server.output().contains("Nexo has been enabled, reloading PlayerProfile menus..."), server.output());
            assertTrue(server.run("join alice", "alice: /playerprofile").contains("slot 0: DIAMOND_SWORD x1 name=\"<3 sword\""));
        }
    }

    @Test
    void eCosmeticsShowLiveCosmeticsOnlineAndStoredOnesOffline() throws Exception {
        // Cosmetics stored for alice, one per kind; the hat sets overlaps: true.
        write("plugins/ECosmetics/players.yml", """
                alice:
                  hat: {material: CARVED_PUMPKIN, overlaps: true}
                  stick: BLAZE_ROD
                  bag: CHEST
                  balloon: RED_WOOL
                  spray: PAINTING
                """);
        try (StandIn server = new StandIn(folder, "1.21.8", "ECosmetics")) {
            // With the overlapping hat, slot 0 shows the pumpkin rather than the iron helmet alice
            // wears.
            final String online = server.run("join alice", "join bob", "wear alice helmet IRON_HELMET", "bob: /playerprofile alice");
            for (String slot : new String[] {"0: CARVED_PUMPKIN", "2: CARVED_PUMPKIN", "8: CHEST", "11: BLAZE_ROD", "13: RED_WOOL", "15: PAINTING"}) {
                assertTrue(online.contains("slot " + slot + " x1"), slot + "\n" + online);
            }

            // Offline, the items stored at quit are shown, whatever the cosmetics are now.
            server.run("quit alice");
            // The cosmetics file is rewritten after alice quits, yet her profile still shows the
            // chest and no anvil.
            write("plugins/ECosmetics/players.yml", "alice:\n  bag: ANVIL\n");
            final String offline = server.run("bob: /playerprofile alice");
            assertTrue(offline.contains("slot 8: CHEST x1"), offline);
            assertTrue(offline.contains("slot 0: CARVED_PUMPKIN x1"));
            assertFalse(offline.contains("ANVIL"));
        }
    }

    @Test
    void bStatsMetricsStartWithThePlugin() {
        try (StandIn server = new StandIn(folder)) {
            final YamlConfiguration bStats = YamlConfiguration.loadConfiguration(server.file("plugins/bStats/config.yml"));
            // The default of true makes this pass only if the key was written as false.
            assertFalse(bStats.getBoolean("enabled", true));
            // Written by Metrics when it starts.
            assertEquals(36, bStats.getString("serverUuid").length());
        }
    }
}
