/*
 * Unit checks of the pure rules playback relies on: seconds to ticks with a cap, crossfade
 * overlap, random gaps, shuffle order, confirming a scope change, picking the effective region,
 * the per-track cooldown and the per-world fallback choice. Each test builds its own inputs and
 * uses fixed Random seeds, so the results repeat.
 */
package mc.ardacraft.ardamusic.client.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules region and fallback playback rest on: timing, shuffle, scope confirmation, cooldown, effective lists. */
class MusicRuntimeRulesTest {
    @Test
    void secondsBecomeClampedTicksAndOverlapFitsTheShorterFade() {
        // Negative seconds give 0, 1.26 s is 25.2 ticks and gives 25, and 45 s would be 900 ticks
        // but is capped at 600.
        assertEquals(0, MusicRuntimeLogic.secondsToTicks(-2));
        assertEquals(25, MusicRuntimeLogic.secondsToTicks(1.26));
        assertEquals(600, MusicRuntimeLogic.secondsToTicks(45));
        // With fades of 40 and 20 ticks, a 3-second overlap, 60 ticks, is cut to the shorter fade,
        // 20; half a second gives 10, which already fits.
        assertEquals(20, MusicRuntimeLogic.overlapTicks(40, 20, 3.0));
        assertEquals(10, MusicRuntimeLogic.overlapTicks(40, 20, 0.5));
    }

    @Test
    void gapsStayInTheirRange() {
        Random random = new Random(7);
        Set<Integer> seen = new java.util.HashSet<>();
        for (int i = 0; i < 200; i++) {
            // A gap of 2 to 4 seconds can only be 40, 60 or 80 ticks, and all three turn up in 200
            // draws.
            int ticks = MusicRuntimeLogic.gapTicks(2, 4, random);
            assertTrue(ticks >= 40 && ticks <= 80 && ticks % 20 == 0, "gap " + ticks);
            seen.add(ticks);
        }
        assertEquals(3, seen.size());
        // With the minimum above the maximum, the result is 60 ticks, the minimum's value.
        assertEquals(60, MusicRuntimeLogic.gapTicks(3, 1, random));
    }

    @Test
    void aNewShuffleNeverStartsWithTheTrackJustPlayed() {
        List<String> tracks = List.of("a.ogg", "b.ogg", "c.ogg");
        Random random = new Random(1);
        for (int i = 0; i < 100; i++) {
            // Each queue holds every track once and never starts with the one just played.
            List<String> queue = MusicRuntimeLogic.buildShuffleQueue(tracks, "a.ogg", random);
            assertNotEquals("a.ogg", queue.get(0));
            assertEquals(Set.copyOf(tracks), Set.copyOf(queue));
        }
        // A one-track list still returns that track, even though it just played.
        assertEquals(List.of("a.ogg"), MusicRuntimeLogic.buildShuffleQueue(List.of("a.ogg"), "a.ogg", random));
    }

    @Test
    void aScopeChangeIsConfirmedAfterTenTicksOfTheSameCandidate() {
        // A candidate equal to the current scope gives -1.
        assertEquals(-1, MusicRuntimeLogic.nextPendingScopeTicks("region:forest", "region:forest", null, 0));
        int pending = MusicRuntimeLogic.nextPendingScopeTicks("region:forest", "fallback", null, 0);
        assertEquals(2, pending);
        for (int i = 0; i < 3; i++) {
            pending = MusicRuntimeLogic.nextPendingScopeTicks("region:forest", "fallback", "fallback", pending);
            assertFalse(MusicRuntimeLogic.shouldCommitPendingScope(pending));
        }
        // A different candidate restarts the count at 2; that result is not stored, so the next
        // call continues from the count the three earlier calls built, and it commits.
        assertEquals(2, MusicRuntimeLogic.nextPendingScopeTicks("region:forest", "region:glade", "fallback", pending));
        pending = MusicRuntimeLogic.nextPendingScopeTicks("region:forest", "fallback", "fallback", pending);
        assertTrue(MusicRuntimeLogic.shouldCommitPendingScope(pending));
    }

    @Test
    void theEffectiveRegionIsTheDeepestOfTheChainWithMusic() {
        // The null entry is skipped: forest is the deepest id the predicate accepts, glade wins
        // when all have music, and no match or an empty chain gives null.
        List<String> chain = Arrays.asList("world", null, "forest", "glade");
        assertEquals("forest", MusicRuntimeLogic.resolveEffectiveRegionId(chain, Set.of("world", "forest")::contains));
        assertEquals("glade", MusicRuntimeLogic.resolveEffectiveRegionId(chain, id -> true));
        assertNull(MusicRuntimeLogic.resolveEffectiveRegionId(chain, id -> false));
        assertNull(MusicRuntimeLogic.resolveEffectiveRegionId(List.of(), id -> true));
    }

    @Test
    void aTrackWaitsTwentyMinutesUnlessEveryTrackIsCoolingDown() {
        TrackHardCooldown cooldown = new TrackHardCooldown();
        long now = 1_000_000_000L;
        // The cooldown is twenty minutes: a, started 25 minutes ago, is playable, while b at 5 and
        // c at 10 minutes are not.
        cooldown.recordStart("a.ogg", now - 25 * 60_000L);
        cooldown.recordStart("b.ogg", now - 5 * 60_000L);
        cooldown.recordStart("c.ogg", now - 10 * 60_000L);
        assertEquals(List.of("a.ogg"), cooldown.filterPlayable(List.of("a.ogg", "b.ogg", "c.ogg"), now));
        // When every candidate is cooling down, the one started longest ago, c, is returned
        // instead of nothing.
        assertEquals(List.of("c.ogg"), cooldown.filterPlayable(List.of("b.ogg", "c.ogg"), now));
        // A track never started is playable, so d is returned and b is left out.
        assertEquals(List.of("d.ogg"), cooldown.filterPlayable(List.of("b.ogg", "d.ogg"), now));
    }

    @Test
    void aWorldsOwnFallbackListWinsOverTheGlobalOneWhenItHasTracks() {
        ClientMusicConfigState state = new ClientMusicConfigState();
        state.replaceAll(List.of("global.ogg"), Map.of("minecraft:the_nether", List.of("nether.ogg"), "minecraft:the_end", new ArrayList<>()),
                null, 2, 2, 0, 0, 0, Map.of());
        // World ids are trimmed; the_end's empty list and a blank id fall back to the global list,
        // and the world-only lookup gives an empty list for an unlisted world but the global list
        // for null.
        assertEquals(List.of("nether.ogg"), state.getEffectiveFallbackTracks(" minecraft:the_nether "));
        assertEquals(List.of("global.ogg"), state.getEffectiveFallbackTracks("minecraft:the_end"));
        assertEquals(List.of("global.ogg"), state.getEffectiveFallbackTracks(""));
        assertEquals(List.of(), state.getFallbackTracksForWorldOnly("minecraft:overworld"));
        assertEquals(List.of("global.ogg"), state.getFallbackTracksForWorldOnly(null));
    }
}
