/*
 * Checks start-up and sync against one in-process host: migration of an old config file, what the
 * client knows before joining, the library scan, the full sync on join, an admin change answered
 * and synced, permission checks and the /music commands. Setup writes a version 3 config, credits,
 * volumes and a non-track file into the library before the host starts. Tests run in @Order
 * sequence on shared host state, and the permission test gives operator level back for the one
 * after it.
 */
package mc.ardacraft.ardamusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.music.ClientMusicConfigState;
import mc.ardacraft.ardamusic.client.screen.ArdaMusicPanelScreen;
import mc.ardacraft.ardamusic.client.screen.support.RegionPlaylistAdminPackets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 2, 3, 5, 6, 13 and 14 through the host start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartSyncCommandsHostTest {
    @TempDir
    static Path gameDir;
    static Path config;

    @BeforeAll
    static void start() {
        config = gameDir.resolve("config/arda-music");
        HostSupport.addTracks(gameDir, "menu/theme.ogg", "forest/dawn.ogg", "forest/deep/night.ogg", "plains.ogg");
        // A file without .ogg in the library, used to check that the scan skips it and that an add
        // refuses it.
        HostSupport.write(config.resolve("library/notes.txt"), "not a track");
        // A version 3 config whose fallback gap maximum of 900 is above the value the start leaves
        // it at.
        HostSupport.write(config.resolve("music-config.json"), "{\"version\": 3, \"menuTrack\": \"menu/theme.ogg\","
                + " \"fallbackTracks\": [\"plains.ogg\"], \"fallbackGapMaxSeconds\": 900, \"fallbackGapMinSeconds\": 4,"
                + " \"regions\": {\"forest\": {\"priorityTrack\": \"forest/dawn.ogg\", \"tracks\": [\"forest/deep/night.ogg\"], \"gapMaxSeconds\": 3}}}");
        HostSupport.write(config.resolve("music-credits.json"), "{\"credits\": {\"plains.ogg\": {\"title\": \"Plains\", \"composer\": \"Ann\"}}}");
        HostSupport.write(config.resolve("music-volumes.json"), "{\"version\": 1, \"volumes\": {\"plains.ogg\": 0.5}}");
        HostSupport.start(gameDir);
    }

    @Test
    @Order(1)
    void startCreatesTheServerFilesAndMigratesTheOldConfig() {
        String json = HostSupport.read(config.resolve("music-config.json"));
        assertTrue(json.contains("\"version\": 5"), json);
        // The start rewrote the file at version 5 and brought the 900-second maximum down to 600.
        assertTrue(json.contains("\"fallbackGapMaxSeconds\": 600"), json);
        assertTrue(Files.isDirectory(config.resolve("library")));
        assertTrue(Files.isRegularFile(config.resolve("music-credits.json")));
        assertTrue(Files.isRegularFile(config.resolve("music-volumes.json")));
    }

    @Test
    @Order(2)
    void theMenuTrackIsKnownAtTheTitleScreenBeforeAnySync() {
        // field_1687 is still null before any join, yet the menu track from the config is already
        // known.
        assertNull(HostSupport.host().client().field_1687);
        assertEquals("menu/theme.ogg", ArdaMusicClient.getMusicConfigState().getMenuTrack());
    }

    @Test
    @Order(3)
    void theLibraryListsNestedOggTracksSorted() {
        // Nested folders are scanned, notes.txt is left out, and ids come back sorted with forward
        // slashes.
        assertEquals(List.of("forest/dawn.ogg", "forest/deep/night.ogg", "menu/theme.ogg", "plains.ogg"),
                ArdaMusicClient.getMusicLibrary().getAllTracks());
    }

    @Test
    @Order(4)
    void joinSyncsTheWholeConfigAndTheClientWritesItsFile() throws Exception {
        // Deleting the file first proves that the copy read at the end was written again from the
        // state synced on join.
        Files.delete(config.resolve("music-config.json"));
        HostSupport.run("join minecraft:the_nether");
        ClientMusicConfigState state = ArdaMusicClient.getMusicConfigState();
        // The known worlds come back sorted.
        assertEquals(List.of("minecraft:overworld", "minecraft:the_end", "minecraft:the_nether"), state.getKnownWorlds());
        assertEquals(List.of("plains.ogg"), state.getFallbackTracks());
        assertEquals(4, state.getFallbackGapMinSeconds());
        assertEquals("forest/dawn.ogg", state.getRegion("forest").priorityTrack);
        assertEquals(List.of("forest/deep/night.ogg"), state.getRegion("forest").tracks);
        assertEquals(3, state.getRegion("forest").gapMaxSeconds);
        assertEquals("Ann", ArdaMusicClient.getMusicCreditsState().get("plains.ogg").composer);
        assertEquals(0.5f, ArdaMusicClient.getMusicVolumeState().getVolume("plains.ogg"));
        assertTrue(HostSupport.read(config.resolve("music-config.json")).contains("forest/deep/night.ogg"));
    }

    @Test
    @Order(5)
    void anAdminChangeIsValidatedSavedAnsweredAndSynced() {
        RegionPlaylistAdminPackets.addTrack("forest", "notes.txt");
        // An id without .ogg is refused with an action-bar reply, and nothing is added.
        String refused = HostSupport.run("tick");
        assertTrue(refused.contains("[action bar] [ArdaMusic] Track must be a .ogg file."), refused);

        RegionPlaylistAdminPackets.addTrack("forest", "plains.ogg");
        String added = HostSupport.run("tick");
        assertTrue(added.contains("[action bar] [ArdaMusic] Track added."), added);
        // The accepted track is appended after the existing one, synced back to the client and
        // saved to the file.
        assertEquals(List.of("forest/deep/night.ogg", "plains.ogg"), ArdaMusicClient.getMusicConfigState().getRegion("forest").tracks);
        assertTrue(HostSupport.read(config.resolve("music-config.json")).contains("plains.ogg"));
    }

    @Test
    @Order(6)
    void thePanelCommandAndAdminChangesNeedThePermission() {
        // The console sender is refused because the panel can only open for a player.
        assertTrue(HostSupport.run("console /ardamusic panel").contains("[chat error] [ArdaMusic] This command can only be run by a player."));
        HostSupport.run("/ardamusic panel");
        assertInstanceOf(ArdaMusicPanelScreen.class, HostSupport.host().client().field_1755);

        // At operator level 0 the command fails, no screen opens, and an admin packet is answered
        // with the permission error while the playlist keeps plains.ogg.
        HostSupport.run("key 256", "op 0");
        assertTrue(HostSupport.run("/ardamusic panel").contains("[chat error] [ArdaMusic] Missing permission: ardamusic.admin"));
        assertNull(HostSupport.host().client().field_1755);
        RegionPlaylistAdminPackets.removeTrack("forest", "plains.ogg");
        assertTrue(HostSupport.run("tick").contains("[action bar] [ArdaMusic] Missing permission: ardamusic.admin"));
        assertTrue(ArdaMusicClient.getMusicConfigState().getRegion("forest").tracks.contains("plains.ogg"));
        // Gives operator level back for the next test.
        HostSupport.run("op 2");
    }

    @Test
    @Order(7)
    void musicSkipAndInfoAnswerThePlayer() {
        assertTrue(HostSupport.run("/music skip").contains("[action bar] Skipping track"));
        assertTrue(HostSupport.run("/music info").contains("[chat] [ArdaMusic] Track info enabled."));
        // The second /music info toggles the setting back off, and its reply must not also say
        // enabled.
        String disabled = HostSupport.run("/music info");
        assertTrue(disabled.contains("[chat] [ArdaMusic] Track info disabled."));
        assertFalse(disabled.contains("enabled"));
    }
}
