/*
 * Drives the admin screens with clicks, typing and key presses sent to one in-process host, then
 * checks the synced client state and the saved files. Each click is aimed from the coordinates the
 * host's screen listing reports for drawn texts, so the offsets added to them depend on the
 * layout. Tests run in @Order sequence on shared state: the panel opened in setup, the tracks
 * added and removed, and the credits and volumes saved all carry into later methods.
 */
package mc.ardacraft.ardamusic;

import static mc.ardacraft.ardamusic.HostSupport.clickText;
import static mc.ardacraft.ardamusic.HostSupport.run;
import static mc.ardacraft.ardamusic.HostSupport.textAt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.netty.buffer.Unpooled;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.music.ClientMusicConfigState;
import mc.ardacraft.ardamusic.client.screen.ArdaMusicPanelScreen;
import mc.ardacraft.ardamusic.client.screen.support.RegionPlaylistAdminPackets;
import mc.ardacraft.ardamusic.network.ArdaMusicPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 7, 8, 9 and 10: the admin screens, by mouse and keyboard through the host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreensHostTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        HostSupport.addTracks(gameDir, "forest/dawn.ogg", "forest/long-dusk.ogg", "plains.ogg", "menu/theme.ogg");
        HostSupport.write(gameDir.resolve("config/arda-music/music-config.json"), "{\"version\": 5, \"fallbackTracks\": [\"plains.ogg\"],"
                + " \"regions\": {\"forest\": {\"tracks\": [\"forest/long-dusk.ogg\"]}}}");
        // Twenty extra regions, r10 to r29, make the region list long enough that its bottom rows
        // can be checked.
        StringBuilder more = new StringBuilder();
        for (int i = 10; i <= 29; i++) {
            more.append(", {\"id\": \"r").append(i).append("\", \"name\": \"Region ").append(i).append("\"}");
        }
        HostSupport.write(gameDir.resolve("config/arda-regions/regions.json"), "[{\"id\": \"forest\", \"name\": \"Forest\","
                + " \"childrenIds\": [\"glade\"]}, {\"id\": \"glade\", \"name\": \"Glade\", \"parentId\": \"forest\"}, {\"id\": \"plains\", \"name\": \"Plains\"}" + more + "]");
        HostSupport.start(gameDir);
        // Leaves the panel open for the first test.
        run("join", "/ardamusic panel", "tick");
    }

    /**
     * Reads forest from the client's synced config, so assertions see what the host accepted and
     * not the screen's draft.
     */
    private static ClientMusicConfigState.RegionMusicView forest() {
        return ArdaMusicClient.getMusicConfigState().getRegion("forest");
    }

    @Test
    @Order(1)
    void thePanelEditsARegionPlaylist() throws Exception {
        // Glade is a child row, hidden while forest is collapsed.
        assertThrows(AssertionError.class, () -> textAt("└ Glade"));
        assertTrue(textAt("Region 28")[1] > 450, "the list's bottom rows show");
        clickText("Search regions...");
        run("type gla");
        // A search match shows the child row even though its parent is collapsed.
        textAt("└ Glade");
        // Three presses of key 259 remove the three typed letters, after which the child row is
        // hidden again.
        run("key 259", "key 259", "key 259");
        assertThrows(AssertionError.class, () -> textAt("└ Glade"));
        int[] forestRow = textAt("Forest");
        // Clicking near the row's left edge, not on its name, expands forest so glade's row
        // appears; clicking the name afterwards selects the region.
        run("click 12 " + (forestRow[1] + 4));
        textAt("└ Glade");
        clickText("Forest");
        textAt("Region: forest");

        clickText("Search library tracks...");
        run("type pla");
        // The library filter "pla" hides tracks that do not match.
        assertThrows(AssertionError.class, () -> textAt("forest/dawn.ogg"));
        clickText("plains.ogg");
        assertTrue(clickText("Add Track").contains("[action bar] [ArdaMusic] Track added."));
        assertEquals(List.of("forest/long-dusk.ogg", "plains.ogg"), forest().tracks);

        // The search field now draws "pla", so clicking that text focuses it before the letters
        // are deleted and dawn shows again.
        clickText("pla");
        run("key 259", "key 259", "key 259");
        clickText("forest/dawn.ogg");
        assertTrue(clickText("Set Priority").contains("Priority track updated."));
        textAt("Priority: forest/dawn.ogg");
        clickText("Clear Priority");
        textAt("Priority: (none)");

        int[] remove = textAt("Remove");
        // Clicks the first Remove button, the one beside long-dusk, the first playlist row, so
        // only plains remains.
        assertTrue(run("click " + (remove[0] + 4) + " " + (remove[1] + 4)).contains("[ArdaMusic] Track removed."));
        assertEquals(List.of("plains.ogg"), forest().tracks);

        int[] gapMax = textAt("Gap max: 0s");
        // A click in the middle of the gap-max slider should land near 300 seconds; the 30-second
        // delta allows for where exactly the click falls.
        run("click " + (gapMax[0] + gapMax[2] / 2) + " " + (gapMax[1] + 4));
        assertTrue(clickText("Save Playback").contains("[ArdaMusic] Region playback updated."));
        assertEquals(300, forest().gapMaxSeconds, 30);

        // A file added on disk only appears in the library list after Refresh.
        Files.copy(gameDir.resolve("config/arda-music/library/plains.ogg"), gameDir.resolve("config/arda-music/library/forest/added.ogg"));
        assertThrows(AssertionError.class, () -> textAt("forest/added.ogg"));
        clickText("Refresh");
        textAt("forest/added.ogg");

        // At operator level 0 the host refuses the add and the playlist stays unchanged; level 4
        // is given back for the later tests.
        run("op 0");
        clickText("forest/added.ogg");
        clickText("Add Track");
        textAt("Missing permission: ardamusic.admin");
        assertEquals(List.of("plains.ogg"), forest().tracks);
        run("op 4");
    }

    @Test
    @Order(2)
    void theSettingsModalAppliesWorldFallbackMenuTrackAndPlayback() {
        // Opens the settings modal by its gear button and switches the edited world to the nether
        // before rows are chosen.
        clickText("\u2699");
        clickText("World: minecraft:overworld");
        clickText("minecraft:the_nether");
        clickText("World: minecraft:the_nether");
        run("key 256");
        int[] fallbackRows = textAt("Tracks for this world (multi-select)");
        // Rows are clicked at offsets below each heading; the assertions below identify the picks
        // as forest/added.ogg and forest/dawn.ogg for the nether list and forest/dawn.ogg for the
        // menu track.
        run("click 40 " + (fallbackRows[1] + 48), "click 40 " + (fallbackRows[1] + 62));
        int[] menuRows = textAt("Menu / title music");
        run("click 40 " + (menuRows[1] + 62));
        int[] gapMin = textAt("Fallback gap min: 0s");
        // A click to the left of the gap-min label raises it above zero, as checked below.
        run("click " + (gapMin[0] - 40) + " " + (gapMin[1] + 4));
        String applied = clickText("Apply") + run("tick");
        assertTrue(applied.contains("Fallback tracks updated.") && applied.contains("Menu track updated.")
                && applied.contains("Fallback playback updated."), applied);
        // After Apply, field_1755 holds the panel again and not the modal.
        assertInstanceOf(ArdaMusicPanelScreen.class, HostSupport.host().client().field_1755);

        ClientMusicConfigState state = ArdaMusicClient.getMusicConfigState();
        // Only the nether's own list changed; the global fallback list still holds plains.ogg.
        assertEquals(List.of("forest/added.ogg", "forest/dawn.ogg"), state.getFallbackTracksForWorldOnly("minecraft:the_nether").stream().sorted().toList());
        assertEquals(List.of("plains.ogg"), state.getFallbackTracks());
        assertEquals("forest/dawn.ogg", state.getMenuTrack());
        assertTrue(state.getFallbackGapMinSeconds() > 0);

        clickText("\u2699");
        // Cancel sends nothing, so no action-bar reply follows.
        String cancelled = clickText("Cancel") + run("tick");
        assertFalse(cancelled.contains("[action bar]"), cancelled);
        assertInstanceOf(ArdaMusicPanelScreen.class, HostSupport.host().client().field_1755);
    }

    @Test
    @Order(3)
    void theCreditsScreenSavesOnlyChangedRows() {
        clickText("Credits");
        int[] dawn = textAt("forest/dawn.ogg");
        int[] title = textAt("Title");
        int[] composer = textAt("Composer");
        // Cells are found by their column header's x and their row's y: the dawn row gets a title
        // and a composer, the plains row only a title.
        run("click " + (title[0] + 5) + " " + (dawn[1] + 4), "type Dawn", "click " + (composer[0] + 5) + " " + (dawn[1] + 4), "type Ann");
        int[] plains = textAt("plains.ogg");
        run("click " + (title[0] + 5) + " " + (plains[1] + 4), "type Plains");
        String saved = clickText("Save") + run("tick");
        // Splitting with limit -1 and subtracting one counts the replies: two rows changed, so two
        // updates are sent, even though dawn changed in two fields.
        assertEquals(2, saved.split("Track credit updated.", -1).length - 1, saved);
        assertEquals("Ann", ArdaMusicClient.getMusicCreditsState().get("forest/dawn.ogg").composer);
        clickText("Save");
        // Nothing changed since the last save, so a second Save sends no update.
        textAt("Nothing to save.");

        clickText("Search tracks...");
        // The credits search also matches composers, so "ann" keeps dawn and hides plains.
        run("type ann");
        assertThrows(AssertionError.class, () -> textAt("plains.ogg"));
        dawn = textAt("forest/dawn.ogg");
        // Four key 259 presses clear "Dawn" and three clear "Ann"; saving a row with both cells
        // empty removes its credit from the state and from music-credits.json.
        run("click " + (title[0] + 5) + " " + (dawn[1] + 4), "key 259", "key 259", "key 259", "key 259",
                "click " + (composer[0] + 5) + " " + (dawn[1] + 4), "key 259", "key 259", "key 259");
        clickText("Save");
        run("tick");
        assertNull(ArdaMusicClient.getMusicCreditsState().get("forest/dawn.ogg"));
        assertFalse(HostSupport.read(gameDir.resolve("config/arda-music/music-credits.json")).contains("dawn"));
        run("key 256");
    }

    @Test
    @Order(4)
    void theVolumeScreenPreviewsWhileOtherMusicIsDuckedAndSaves() {
        // Forest's playlist is only plains.ogg by now, so entering forest starts plains, which the
        // preview then ducks.
        RegionPlaylistAdminPackets.setRegionPlayback("forest", 0, 0, 1.0, 1.0, 0.0);
        run("key 256", "region forest");
        assertTrue(HostSupport.tickUntil("[sound] play config/arda-music/library/plains.ogg", 100).contains("[sound] play"));
        run("/ardamusic panel", "tick");
        clickText("Volume");
        int[] dawn = textAt("forest/dawn.ogg");
        int[] slider = HostSupport.shownAt("slider", "Vol 100%");
        // A click two fifths of the way along the slider on dawn's row lowers its draft volume
        // from 100%.
        run("click " + (slider[0] + slider[2] * 2 / 5) + " " + (dawn[1] + 4));
        String preview = run("click " + (textAt("Play")[0] + 5) + " " + (dawn[1] + 4), "sounds");
        assertTrue(preview.contains("forest/dawn.ogg volume 0.0"), preview);
        // While the preview plays, plains is held at zero volume.
        assertTrue(preview.contains("plains.ogg volume 0.000"), preview);
        assertTrue(run("click " + (textAt("Stop")[0] + 5) + " " + (dawn[1] + 4)).contains("[sound] stop config/arda-music/library/forest/dawn.ogg"));

        assertTrue(clickText("Save").contains("[ArdaMusic] Track volume updated."));
        float saved = ArdaMusicClient.getMusicVolumeState().getVolume("forest/dawn.ogg");
        // The saved value follows the click position only loosely, so a wide band is checked.
        assertTrue(saved > 0.2f && saved < 0.8f, "volume " + saved);
        assertTrue(HostSupport.read(gameDir.resolve("config/arda-music/music-volumes.json")).contains("forest/dawn.ogg"));

        // Builds the packet another admin would send, a track id followed by a float volume, and
        // sends it on the SET_TRACK_VOLUME channel.
        var otherAdmin = new class_2540(Unpooled.buffer());
        otherAdmin.method_10814("forest/dawn.ogg");
        otherAdmin.writeFloat(1.5f);
        ClientPlayNetworking.send(ArdaMusicPackets.SET_TRACK_VOLUME, otherAdmin);
        run("tick");
        // The slider takes the synced 150% and the draft keeps no pending change, so Save finds
        // nothing.
        HostSupport.shownAt("slider", "Vol 150%");
        clickText("Save");
        textAt("Nothing to save.");
        assertEquals(1.5f, ArdaMusicClient.getMusicVolumeState().getVolume("forest/dawn.ogg"));
        String closed = run("key 256", "tick", "sounds");
        // After the screen closes, the ducking ends and no sound reports volume 0.000.
        assertFalse(closed.contains("volume 0.000"), closed);
    }
}
