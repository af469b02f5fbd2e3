/*
 * Exercises the server's config, credits and volume services against JSON files in a temporary
 * directory. The tests cover version migration and reset on load, clamping and filtering of
 * values, validation of edits, and persistence that a fresh instance reads back. Every edit
 * returns null on success or an error message, and the tests compare those messages exactly. A
 * file is always written before initialize is called, because initialize is what reads it;
 * snapshot then exposes what was loaded.
 */
package mc.ardacraft.ardamusic.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import mc.ardacraft.ardamusic.HostSupport;
import mc.ardacraft.ardamusic.config.MusicConfig;
import mc.ardacraft.ardamusic.config.RegionMusicConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the server's config, credits and volume services. */
class MusicConfigServicesTest {
    /**
     * JUnit injects a fresh directory for each test method, so files written by one test do not
     * reach another.
     */
    @TempDir
    Path dir;

    /**
     * Writes music-config.json before constructing the service, because initialize loads that file
     * from the given directory.
     */
    private MusicConfigService loaded(String json) {
        HostSupport.write(dir.resolve("music-config.json"), json);
        MusicConfigService service = new MusicConfigService(dir);
        service.initialize();
        return service;
    }

    @Test
    void oldVersionsMigrateAndUnknownVersionsReset() {
        // Version 3 migrates to 5 and keeps menuTrack. A null fallbackTracksByWorld becomes an
        // empty map rather than staying null.
        MusicConfig v3 = loaded("{\"version\": 3, \"menuTrack\": \"menu.ogg\", \"fallbackTracksByWorld\": null}").snapshot();
        assertEquals(5, v3.version);
        assertEquals("menu.ogg", v3.menuTrack);
        assertTrue(v3.fallbackTracksByWorld.isEmpty());

        // A newer, unknown version 9 is not migrated: the config resets to defaults, which drops
        // menuTrack, and the file on disk is rewritten as version 5.
        MusicConfig unknown = loaded("{\"version\": 9, \"menuTrack\": \"menu.ogg\"}").snapshot();
        assertEquals(5, unknown.version);
        assertNull(unknown.menuTrack);
        assertTrue(HostSupport.read(dir.resolve("music-config.json")).contains("\"version\": 5"));
    }

    @Test
    void sanitizerClampsValuesAndDropsBadTracks() {
        MusicConfig c = loaded("{\"version\": 5, \"fallbackTracks\": [\"a.ogg\", \"notes.txt\", \" \"],"
                + " \"fallbackTracksByWorld\": {\" minecraft:the_nether \": [\"b.ogg\", \"b.ogg\", \"x.mp3\"], \"minecraft:the_end\": [\"x.mp3\"]},"
                + " \"fallbackFadeOutSeconds\": 45, \"fallbackFadeInSeconds\": 1, \"fallbackCrossfadeOverlapSeconds\": 5,"
                + " \"fallbackGapMinSeconds\": -3, \"fallbackGapMaxSeconds\": 900,"
                + " \"regions\": {\"forest\": {\"gapMinSeconds\": 50, \"gapMaxSeconds\": 10, \"fadeOutSeconds\": -1,"
                + " \"fadeInSeconds\": 3, \"crossfadeOverlapSeconds\": 2}}}").snapshot();
        // Only .ogg names survive, so notes.txt and the blank entry are dropped.
        assertEquals(List.of("a.ogg"), c.fallbackTracks);
        // The world key is trimmed, the duplicate b.ogg collapses to one and x.mp3 is dropped.
        // the_end is left with no valid track and disappears entirely.
        assertEquals(java.util.Map.of("minecraft:the_nether", List.of("b.ogg")), c.fallbackTracksByWorld);
        assertEquals(30.0, c.fallbackFadeOutSeconds);
        // The fade-out of 45 clamps to 30. The overlap of 5 then clamps to min(30, fade-in 1) = 1.
        assertEquals(1.0, c.fallbackCrossfadeOverlapSeconds);
        assertEquals(0, c.fallbackGapMinSeconds);
        assertEquals(600, c.fallbackGapMaxSeconds);
        RegionMusicConfig forest = c.regions.get("forest");
        assertEquals(50, forest.gapMinSeconds);
        // A gap max of 10 that is below the gap min of 50 is raised to 50; the min is not lowered.
        assertEquals(50, forest.gapMaxSeconds);
        assertEquals(0.0, forest.fadeOutSeconds);
        // The fade-out of -1 becomes 0, so the overlap of 2 clamps to min(0, 3) = 0.
        assertEquals(0.0, forest.crossfadeOverlapSeconds);
    }

    @Test
    void regionEditsAreValidated() {
        MusicConfigService service = loaded("{\"version\": 5}");
        assertEquals("Track must be a .ogg file.", service.addTrack("forest", "notes.txt"));
        // Surrounding spaces are trimmed and the backslash becomes a slash. That is why the next
        // add of forest/dawn.ogg counts as a duplicate.
        assertNull(service.addTrack("forest", " forest\\dawn.ogg "));
        assertEquals("Track already exists in this region.", service.addTrack("forest", "forest/dawn.ogg"));
        // A track can be the priority track or a shuffle track, never both.
        assertEquals("Priority track cannot also exist in shuffle tracks.", service.setPriorityTrack("forest", "forest/dawn.ogg"));
        assertNull(service.setPriorityTrack("forest", "forest/lead.ogg"));
        assertEquals("Track is already set as priority track.", service.addTrack("forest", "forest/lead.ogg"));
        // An empty string clears the priority track, and the reload below sees null.
        assertNull(service.setPriorityTrack("forest", ""));
        assertEquals("Track is not assigned to this region.", service.removeTrack("forest", "other.ogg"));
        assertNull(service.removeTrack("forest", "forest/dawn.ogg"));
        assertEquals("Gap min cannot exceed gap max.", service.setRegionPlayback("forest", 20, 10, 2, 2, 0));
        // The arguments run gap min, gap max, fade-out, fade-in, overlap. An overlap of 2 exceeds
        // min(4, 1.5) = 1.5.
        assertEquals("Crossfade overlap cannot exceed min(fade-out, fade-in).", service.setRegionPlayback("forest", 0, 0, 4, 1.5, 2));
        assertEquals("Gap range must be between 0 and 600 seconds.", service.setRegionPlayback("forest", 0, 601, 2, 2, 0));
        // An overlap of 3 equals min(4, 3), so an overlap equal to the smaller fade is accepted.
        assertNull(service.setRegionPlayback("forest", 5, 10, 4, 3, 3));

        // A second instance on the same directory shows that each accepted edit was written to
        // disk. The rejected edits left no trace.
        MusicConfigService reloaded = new MusicConfigService(dir);
        reloaded.initialize();
        RegionMusicConfig forest = reloaded.snapshot().regions.get("forest");
        assertNull(forest.priorityTrack);
        assertTrue(forest.tracks.isEmpty());
        assertEquals(10, forest.gapMaxSeconds);
        assertEquals(3.0, forest.crossfadeOverlapSeconds);
    }

    @Test
    void fallbackAndMenuEditsAreValidated() {
        MusicConfigService service = loaded("{\"version\": 5}");
        assertEquals("Fallback tracks must be .ogg files.", service.setFallbackTracks(List.of("a.ogg", "b.wav")));
        // The world id is trimmed and the duplicate and blank tracks are dropped; the edit
        // succeeds with one track.
        assertNull(service.setFallbackTracksForWorld(" minecraft:the_nether ", List.of("b.ogg", "b.ogg", " ")));
        assertEquals(List.of("b.ogg"), service.snapshot().fallbackTracksByWorld.get("minecraft:the_nether"));
        // An empty list removes the world's entry rather than storing an empty list.
        assertNull(service.setFallbackTracksForWorld("minecraft:the_nether", List.of()));
        assertFalse(service.snapshot().fallbackTracksByWorld.containsKey("minecraft:the_nether"));
        assertEquals("Menu track must be a .ogg file.", service.setMenuTrack("menu.flac"));
        // The argument order here is fade-out, fade-in, overlap, gap min, gap max, unlike
        // setRegionPlayback, which starts with the gaps.
        assertEquals("Fallback gap min cannot exceed gap max.", service.setFallbackPlayback(2, 2, 0, 30, 20));
        // An overlap of 1.5 exceeds min(2, 1) = 1.
        assertEquals("Fallback crossfade overlap cannot exceed min(fade-out, fade-in).", service.setFallbackPlayback(2, 1, 1.5, 0, 0));
        assertEquals("Fallback fade-out must be between 0 and 30 seconds.", service.setFallbackPlayback(31, 1, 0, 0, 0));
    }

    @Test
    void creditsAreSetAndClearedByBlankFields() {
        Path file = dir.resolve("music-credits.json");
        MusicCreditsService credits = new MusicCreditsService(file);
        credits.initialize();
        assertEquals("Track id is required.", credits.setCredit(" ", "Title", null));
        // The title is trimmed to Dawn, and the empty third field leaves composer null.
        assertNull(credits.setCredit("forest/dawn.ogg", " Dawn ", ""));
        assertEquals("Dawn", credits.getCredit("forest/dawn.ogg").title);
        assertNull(credits.getCredit("forest/dawn.ogg").composer);

        MusicCreditsService reloaded = new MusicCreditsService(file);
        reloaded.initialize();
        assertEquals("Dawn", reloaded.getCredit("forest/dawn.ogg").title);
        // A blank title with a null third field removes the whole credit, so the snapshot is
        // empty.
        assertNull(reloaded.setCredit("forest/dawn.ogg", " ", null));
        assertTrue(reloaded.snapshot().isEmpty());
    }

    @Test
    void volumesAreClampedAndTheDefaultIsNotStored() {
        Path file = dir.resolve("music-volumes.json");
        MusicVolumeService volumes = new MusicVolumeService(file);
        volumes.initialize();
        // 3.5 is clamped to 2.0, and the call still counts as a success.
        assertNull(volumes.setVolume("a.ogg", 3.5f));
        assertEquals(2.0f, volumes.getVolume("a.ogg"));
        assertNull(volumes.setVolume("b.ogg", 0.5f));
        // Setting the volume back to 1.0 removes the stored entry. getVolume still gives 1.0, and
        // the file no longer names b.ogg.
        assertNull(volumes.setVolume("b.ogg", 1.0f));
        assertEquals(1.0f, volumes.getVolume("b.ogg"));
        assertFalse(HostSupport.read(file).contains("b.ogg"));

        // A file with the unsupported version 7 is ignored on load, so the service starts empty.
        HostSupport.write(file, "{\"version\": 7, \"volumes\": {\"a.ogg\": 0.2}}");
        MusicVolumeService unsupported = new MusicVolumeService(file);
        unsupported.initialize();
        assertTrue(unsupported.snapshot().isEmpty());
    }
}
