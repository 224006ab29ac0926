/*
 * Checks the start-up and the profile menu end to end. Each test starts a StandIn server in a
 * temporary folder, sometimes with a version and plug-in names. It feeds the server script lines
 * for joins, permissions, clicks, cursor items and commands, and searches the returned text. The
 * tests cover the default files, the database type fallback, the version gate, armour and
 * permission icons, menu choice by permission, privacy, sneak clicks, icon actions, saved slots
 * and tab completion.
 */
package ru.belrador.playerprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start and the profile menu jobs, run through the stand-in server and the plug-in as it starts.
 * Default menu slots: 0 helmet, 4 head, 6 status, 17 textured head, 20 saved item, 29 drag and drop,
 * 31 supporter icon, 33 wave (viewer), 39 toggle (owner), 41 status (owner), 43 close.
 */
class ProfileMenuTest {

    @TempDir
    File folder;

    @Test
    void startWritesDefaultsAndRegistersTheCommand() throws Exception {
        // Version 1.21.6 with an empty plug-in name starts without any extra plug-in.
        try (StandIn server = new StandIn(folder, "1.21.6", "")) {
            assertTrue(server.output().contains("[INFO] [PlayerProfile] Delayed initialization complete!"), server.output());
            final YamlConfiguration config = YamlConfiguration.loadConfiguration(server.file("plugins/PlayerProfile/config.yml"));
            assertEquals("sqlite", config.getString("database.type"));
            // Written as a number, so the MySQL backend reads back the port that was written.
            assertEquals(3306, config.getInt("database.port"));
            assertTrue(config.contains("messages.profile-mode-toggle.private"));
            assertTrue(server.file("plugins/PlayerProfile/status.yml").isFile());
            assertTrue(server.file("plugins/PlayerProfile/menus/profile.yml").isFile());
            // The default sqlite type creates players.db at start-up.
            assertTrue(server.file("plugins/PlayerProfile/players.db").isFile());

            // 45 slots is five rows of nine.
            assertTrue(server.run("join alice", "alice: /playerprofile").contains("[alice] opened \"§8Profile of alice\" (45 slots)"));
        }
        // An unknown database type is logged and SQLite is used.
        final File config = new File(folder, "plugins/PlayerProfile/config.yml");
        // Only the type line changes, so the rest of the config stays valid.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("type: sqlite", "type: postgres"));
        try (StandIn server = new StandIn(folder)) {
            assertTrue(server.output().contains("[WARNING] [PlayerProfile] No database of type 'postgres' has been detected."), server.output());
            // After the fallback, alice from the first run is loaded again from players.db.
            assertTrue(server.output().contains("Loaded 1 players"));
            assertTrue(server.run("join bob", "bob: /playerprofile alice").contains("[bob] opened \"§8Profile of alice\""));
        }
    }

    @Test
    void unsupportedVersionDisablesThePlugin() {
        // On 1.16.5 the delayed initialization never runs, and the command opens no menu.
        try (StandIn server = new StandIn(folder, "1.16.5", "")) {
            assertTrue(server.output().contains("[SEVERE] [PlayerProfile] Your server version is not supported!"), server.output());
            assertTrue(server.output().contains("[SEVERE] [PlayerProfile] The plugin will be disabled!"));
            assertFalse(server.output().contains("Delayed initialization"));
            assertFalse(server.run("join alice", "alice: /playerprofile").contains("opened"));
        }
    }

    @Test
    void ownerSeesArmourStatusHeadAndPermissionIcons() {
        try (StandIn server = new StandIn(folder)) {
            final String menu = server.run("join alice", "wear alice helmet DIAMOND_HELMET", "alice: /playerprofile");
            assertTrue(menu.contains("slot 0: DIAMOND_HELMET x1"), menu);
            // The head name keeps %owner% as written, while the title shows alice's name.
            assertTrue(menu.contains("slot 4: PLAYER_HEAD x1 name=\"§e%owner%\""));
            assertTrue(menu.contains("head=alice"));
            assertTrue(menu.contains("slot 6: LIME_DYE x1 name=\"§aOnline\""));
            assertTrue(menu.contains("slot 17: PLAYER_HEAD x1 name=\"§6Profile\" texture=http://textures.minecraft.net/texture/"));
            assertTrue(menu.contains("slot 18: WHITE_STAINED_GLASS_PANE x1 name=\"§7No leggings\""));
            // The supporter icon in slot 31 is missing until alice has playerprofile.supporter.
            assertFalse(menu.contains("slot 31:"));

            assertTrue(server.run("perm alice playerprofile.supporter", "alice: /playerprofile").contains("slot 31: DIAMOND x1 name=\"§bSupporter\""));
        }
    }

    @Test
    void menuIsChosenByPermissionElseTheDefault() throws Exception {
        final File menus = new File(folder, "plugins/PlayerProfile/menus");
        menus.mkdirs();
        // Menu files are sorted by name, so a_vip.yml is read before profile.yml.
        Files.writeString(new File(menus, "a_vip.yml").toPath(), """
                permission: playerprofile.menu.vip
                title: 'VIP %owner% seen by %viewer%'
                rows: 1
                layout:
                  - 'xs'
                icons:
                  x:
                    material: GOLD_BLOCK
                  s:
                    type: STATUS
                    online:
                      material: PLAYER_HEAD
                      texture: 'eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWIxMiJ9fX0='
                """);
        Files.copy(new File("src/main/resources/menus/profile.yml").toPath(), new File(menus, "profile.yml").toPath());
        try (StandIn server = new StandIn(folder)) {
            // Without the vip permission, alice gets the default menu.
            assertTrue(server.run("join alice", "alice: /playerprofile").contains("opened \"§8Profile of alice\""));
            final String vip = server.run("perm alice playerprofile.menu.vip", "alice: /playerprofile");
            assertTrue(vip.contains("opened \"VIP alice seen by alice\""), vip);
            // A status icon keeps the texture of its variant.
            assertTrue(vip.contains("slot 1: PLAYER_HEAD x1 texture=http://textures.minecraft.net/texture/ab12"));
        }
    }

    @Test
    void viewingAnotherProfileHonoursPrivacy() {
        try (StandIn server = new StandIn(folder)) {
            server.run("join alice", "join bob");
            assertTrue(server.run("bob: /playerprofile alice").contains("[bob] opened \"§8Profile of alice\""));
            // An unknown name gets the not-found message, not a menu.
            assertTrue(server.run("bob: /playerprofile nobody").contains("[bob] <- §8[§bProfile§8] §cNo player with that name has a profile."));

            assertTrue(server.run("alice: /playerprofile toggle").contains("[alice] <- §8[§bProfile§8] §cYour profile is now private"));
            final String refused = server.run("bob: /playerprofile alice");
            // While alice is private, bob gets only the message and no menu opens.
            assertTrue(refused.contains("[bob] <- §8[§bProfile§8] §4The profile of the player you are trying to access is private."), refused);
            assertFalse(refused.contains("opened"));
            // The owner still sees a private profile.
            assertTrue(server.run("alice: /playerprofile alice").contains("[alice] opened \"§8Profile of alice\""));
            assertTrue(server.run("perm bob playerprofile.bypass.private_profile", "bob: /playerprofile alice").contains("[bob] opened \"§8Profile of alice\""));

            assertTrue(server.run("alice: /playerprofile toggle").contains("[alice] <- §8[§bProfile§8] §aNow your profile is public"));
            final String offline = server.run("quit alice", "join carol", "carol: /playerprofile alice");
            assertTrue(offline.contains("[carol] opened \"§8Profile of alice\""), offline);
            // Once alice is public again, carol can view her offline, and the status shows the
            // gray dye.
            assertTrue(offline.contains("slot 6: GRAY_DYE x1 name=\"§7Offline\""));
        }
    }

    @Test
    void sneakingRightClickOpensTheTargetsProfile() {
        try (StandIn server = new StandIn(folder)) {
            server.run("join alice", "join bob");
            // A right click on alice while sneaking opens her profile for bob.
            final String opened = server.run("interact bob alice sneak");
            assertTrue(opened.contains("[bob] opened \"§8Profile of alice\""), opened);
            // The off-hand event of the same click does not open it a second time.
            assertEquals(opened.indexOf("opened"), opened.lastIndexOf("opened"));
            assertFalse(server.run("interact bob alice").contains("opened"));
            // After the npc line for alice, a sneaking click opens nothing.
            assertFalse(server.run("npc alice", "interact bob alice sneak").contains("opened"));
        }
    }

    @Test
    void iconActionsRunForTheirExecutor() {
        try (StandIn server = new StandIn(folder)) {
            server.run("join alice", "join bob", "bob: /playerprofile alice");
            // Slot 33 is the wave icon for viewers; it messages both bob and alice.
            final String wave = server.run("click bob 33");
            assertTrue(wave.contains("[bob] <- §aYou waved at alice."), wave);
            assertTrue(wave.contains("[alice] <- §ebob waved at you."));
            // OWNER icons do nothing for a viewer, VIEWER icons nothing for the owner.
            assertFalse(server.run("click bob 39").contains("<-"));
            server.run("alice: /playerprofile");
            assertFalse(server.run("click alice 33").contains("<-"));
            assertTrue(server.run("click alice 39").contains("[alice] <- §8[§bProfile§8] §cYour profile is now private"));
            // Slot 43 closes the menu, so show finds no open inventory.
            assertTrue(server.run("click alice 43", "show alice").contains("[alice] has no open inventory"));
            // A click on an empty slot or a border runs nothing and moves nothing.
            server.run("alice: /playerprofile");
            // Slot 1 is a border slot, so the click sends no message.
            assertFalse(server.run("click alice 1").contains("<-"));
        }
    }

    @Test
    void playerConsoleAndPlainCommandActions() throws Exception {
        final File menus = new File(folder, "plugins/PlayerProfile/menus");
        menus.mkdirs();
        // The layout 'pcn' puts the player, console and plain action icons in slots 0, 1 and 2.
        Files.writeString(new File(menus, "profile.yml").toPath(), """
                default: true
                rows: 1
                layout:
                  - 'pcn'
                icons:
                  p:
                    material: STONE
                    actions:
                      - 'player: playerprofile toggle'
                  c:
                    material: STONE
                    action-executor: VIEWER
                    actions:
                      - 'console: hello %viewer% %owner%'
                  n:
                    material: STONE
                    action-executor: OWNER
                    actions:
                      - 'greet %owner%'
                """);
        try (StandIn server = new StandIn(folder)) {
            server.run("join alice", "join bob", "bob: /playerprofile alice");
            // The 'player:' action runs as the clicker, so bob toggles his own profile.
            assertTrue(server.run("click bob 0").contains("[bob] <- §8[§bProfile§8] §cYour profile is now private"));
            // The console action runs even for the viewer, and the console reports the unknown
            // command "hello".
            assertTrue(server.run("click bob 1").contains("[console] <- Unknown command: hello"));
            // The plain action runs as the owner alice when she clicks it.
            assertTrue(server.run("alice: /playerprofile", "click alice 2").contains("[alice] <- Unknown command: greet"));
        }
    }

    @Test
    void savedItemsBelongToTheOwnerAndEveryOtherClickIsCancelled() {
        try (StandIn server = new StandIn(folder)) {
            // A cursor line gives alice an item to carry before the next click.
            server.run("join alice", "join bob", "alice: /playerprofile", "cursor alice DIAMOND 3");
            assertTrue(server.run("click alice 20", "show alice").contains("slot 20: DIAMOND x3"));
            // Another saved slot takes the cursor item and gives the one that was there.
            assertTrue(server.run("cursor alice EMERALD", "click alice 22", "show alice").contains("slot 22: EMERALD x1"));

            final String viewed = server.run("bob: /playerprofile alice");
            assertTrue(viewed.contains("slot 20: DIAMOND x3"), viewed);
            // A viewer's click on a saved slot leaves the item where it is.
            assertTrue(server.run("click bob 20", "show bob").contains("slot 20: DIAMOND x3"));
            // A viewer's click on a drag and drop slot places nothing and leaves the menu open.
            assertTrue(server.run("cursor bob STONE", "click bob 29", "show bob").contains("\"§8Profile of alice\""));
            assertFalse(server.run("show bob").contains("slot 29:"));

            // The owner takes the item back; drag and drop slots stay usable for the owner only.
            server.run("alice: /playerprofile", "click alice 20");
            // The owner's click on slot 20 empties it.
            assertFalse(server.run("show alice").contains("slot 20:"));
            assertTrue(server.run("cursor alice GOLD_INGOT", "click alice 29", "show alice").contains("slot 29: GOLD_INGOT x1"));
            // A drag onto slot 26 places nothing, even for the owner.
            assertFalse(server.run("cursor alice IRON_INGOT", "drag alice 26", "show alice").contains("slot 26:"));
            // A click on a border slot with an item on the cursor leaves the glass pane in place.
            assertTrue(server.run("cursor alice IRON_INGOT", "click alice 1", "show alice").contains("slot 1: GRAY_STAINED_GLASS_PANE"));

            // Bob still sees the emerald that alice swapped into slot 22.
            assertTrue(server.run("bob: /playerprofile alice").contains("slot 22: EMERALD x1"));
        }
    }

    @Test
    void tabCompletionOffersSubcommandsAndOnlinePlayers() {
        try (StandIn server = new StandIn(folder)) {
            server.run("join alice", "join bob");
            // The subcommands come first, then the online names in join order.
            assertTrue(server.run("tab alice /playerprofile ").contains("[alice] tab: [status, toggle, alice, bob]"));
            assertTrue(server.run("tab alice /playerprofile t").contains("[alice] tab: [toggle]"));
            assertTrue(server.run("tab alice /playerprofile bob x").contains("[alice] tab: []"));
        }
    }
}
