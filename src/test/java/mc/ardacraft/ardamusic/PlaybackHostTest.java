/*
 * Runs playback scenarios against one in-process host started once for the class: menu music,
 * region music under a parent and child region, scope changes, skipping and per-world fallback.
 * The methods run in @Order sequence and share the host's state, so each relies on where the
 * previous one left the player, the current track and the region playlists, and running one alone
 * can fail. Results are read from the printed sound, action-bar and volume lines that HostSupport
 * gathers.
 */
package mc.ardacraft.ardamusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.screen.support.FallbackSettingsDraft;
import mc.ardacraft.ardamusic.client.screen.support.RegionPlaylistAdminPackets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4, 11, 12 and 13 through the host start, on the stand-in sound manager. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlaybackHostTest {
    /**
     * The host reports each sound by its path under the game dir, so every expected line puts this
     * prefix before the track id.
     */
    private static final String LIBRARY = "config/arda-music/library/";

    @TempDir
    static Path gameDir;
    static String started;

    @BeforeAll
    static void start() {
        Path config = gameDir.resolve("config/arda-music");
        // Ids containing "long" get the long test sound, so long-theme and long-dusk are still
        // playing when later checks run; the others get the short one.
        HostSupport.addTracks(gameDir, "menu/long-theme.ogg", "menu/other.ogg", "forest/dawn.ogg", "forest/long-dusk.ogg",
                "forest/deep/night.ogg", "plains.ogg", "nether.ogg");
        // Glade has no playlist of its own, while forest has one priority track, two shuffle
        // tracks and one-second gaps and fades, which keeps region timings within a few dozen
        // ticks.
        HostSupport.write(config.resolve("music-config.json"), "{\"version\": 5, \"menuTrack\": \"menu/long-theme.ogg\","
                + " \"fallbackTracks\": [\"plains.ogg\"], \"fallbackTracksByWorld\": {\"minecraft:the_nether\": [\"nether.ogg\"]},"
                + " \"regions\": {\"forest\": {\"priorityTrack\": \"forest/dawn.ogg\", \"tracks\": [\"forest/long-dusk.ogg\", \"forest/deep/night.ogg\"],"
                + " \"gapMinSeconds\": 1, \"gapMaxSeconds\": 1, \"fadeOutSeconds\": 1, \"fadeInSeconds\": 1}}}");
        HostSupport.write(config.resolve("music-volumes.json"), "{\"version\": 1, \"volumes\": {\"menu/long-theme.ogg\": 0.5}}");
        HostSupport.write(gameDir.resolve("config/arda-regions/regions.json"), "[{\"id\": \"forest\", \"childrenIds\": [\"glade\"]},"
                + " {\"id\": \"glade\", \"parentId\": \"forest\"}, {\"id\": \"plains\"}]");
        // Kept for the first test, which checks what the start itself printed.
        started = HostSupport.start(gameDir);
    }

    @Test
    @Order(1)
    void menuMusicPlaysOutsideAWorldAndFollowsTheConfig() {
        assertTrue(started.contains("[sound] play " + LIBRARY + "menu/long-theme.ogg 6.0s"), started);
        // Joining a world stops the menu track.
        assertTrue(HostSupport.run("join").contains("[sound] stop " + LIBRARY + "menu/long-theme.ogg"));
        assertTrue(HostSupport.run("leave", "sounds").contains("menu/long-theme.ogg volume 0.050"));
        String reloaded = HostSupport.run("reload", "tick");
        // A reload must stop the running menu sound before starting it again, so the stop line has
        // to come first in the output.
        assertTrue(reloaded.indexOf("[sound] stop") < reloaded.indexOf("[sound] play " + LIBRARY + "menu/long-theme.ogg"), reloaded);

        HostSupport.run("join");
        FallbackSettingsDraft draft = new FallbackSettingsDraft();
        draft.syncSelectionsFromState();
        draft.selectedMenu = "menu/other.ogg";
        // Sends the edited menu selection to the host; the new track is only heard after leaving
        // the world, where menu music plays.
        draft.applyPackets(2, 2, 0, 0, 0);
        String menuChanged = HostSupport.run("tick", "leave", "tick");
        assertTrue(menuChanged.contains("[sound] play " + LIBRARY + "menu/other.ogg"), menuChanged);
        assertTrue(HostSupport.run("join", "tick").contains("[sound] stop " + LIBRARY + "menu/other.ogg"));
        HostSupport.run("leave");
    }

    @Test
    @Order(2)
    void regionMusicPlaysThePriorityTrackThenShufflesWithGapsAndReportsEachStart() {
        // Glade has no music, so forest should become effective, yet within six ticks no forest
        // track has started. "/music info" turns on the action-bar line checked below.
        String before = HostSupport.run("region glade", "join", "/music info", "tick 6");
        assertFalse(before.contains("forest/"), before);
        String first = HostSupport.tickUntil("[sound] play " + LIBRARY + "forest/dawn.ogg", 4);
        assertTrue(first.contains("[sound] play " + LIBRARY + "forest/dawn.ogg"), first);
        String fadingIn = HostSupport.run("sounds");
        assertTrue(fadingIn.contains("forest/dawn.ogg volume 0.035"), fadingIn);
        // The shown title is the file name without folders and ".ogg", and a track with no credit
        // gets the placeholder composer.
        assertTrue(fadingIn.contains("[action bar] dawn - Unknown Composer"), fadingIn);

        String next = HostSupport.tickUntil("[sound] play " + LIBRARY + "forest/", 100);
        // Only the output after dawn ends is searched, so the check covers the pick made after the
        // gap: the priority track plays once and the next track comes from the shuffle list.
        String gap = next.substring(next.indexOf("[sound] end " + LIBRARY + "forest/dawn.ogg"));
        assertFalse(gap.contains("play " + LIBRARY + "forest/dawn.ogg"), gap);
        assertTrue(gap.contains("play " + LIBRARY + "forest/long-dusk.ogg") || gap.contains("play " + LIBRARY + "forest/deep/night.ogg"), gap);
    }

    @Test
    @Order(3)
    void aTrackValidInTheNewScopeKeepsPlaying() {
        String playing = ArdaMusicClient.getMusicRuntime().getCurrentTrackId();
        // Adding the playing track gives glade music of its own, which makes it the deepest region
        // with music and so the effective one.
        RegionPlaylistAdminPackets.addTrack("glade", playing);
        String changed = HostSupport.run("tick 12");
        // The current track is in the new scope's list, so the switch keeps it rather than
        // stopping and restarting it.
        assertFalse(changed.contains("[sound] stop"), changed);
        assertEquals("glade", ArdaMusicClient.getMusicRuntime().getEffectiveRegionId());
        assertEquals(playing, ArdaMusicClient.getMusicRuntime().getCurrentTrackId());
    }

    @Test
    @Order(4)
    void skipCrossfadesToAnotherTrack() {
        // Changes forest's playback timings before moving back into forest; the skip below fades
        // with these values.
        RegionPlaylistAdminPackets.setRegionPlayback("forest", 0, 0, 2.0, 1.0, 1.0);
        HostSupport.run("region forest", "tick 12");
        String playing = ArdaMusicClient.getMusicRuntime().getCurrentTrackId();
        String skipped = HostSupport.run("/music skip") + HostSupport.tickUntil(LIBRARY + playing, 60);
        int incoming = skipped.indexOf("[sound] play " + LIBRARY + "forest/");
        // The incoming play line must come before the next mention of the outgoing track, its end,
        // which shows the two overlap; the skipped track must not be started again.
        assertTrue(incoming > 0 && incoming < skipped.indexOf(LIBRARY + playing), skipped);
        assertFalse(skipped.contains("[sound] play " + LIBRARY + playing), skipped);
    }

    @Test
    @Order(5)
    void outsideEveryRegionTheWorldsOwnFallbackListPlays() {
        HostSupport.run("region none");
        // Outside every region the overworld falls back to the global list, while the nether's own
        // list takes its place there.
        assertTrue(HostSupport.tickUntil("play " + LIBRARY + "plains.ogg", 120).contains("play " + LIBRARY + "plains.ogg"));
        HostSupport.run("leave", "join minecraft:the_nether");
        assertTrue(HostSupport.tickUntil("play " + LIBRARY + "nether.ogg", 60).contains("play " + LIBRARY + "nether.ogg"));
    }
}
