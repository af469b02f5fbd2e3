/*
 * Stateless helpers that turn settings and region data into playback decisions. They convert
 * seconds to ticks at 20 per second, size crossfade overlaps and random gaps, check track ids
 * against a library, shuffle queues, debounce scope changes and pick the deepest region with
 * music. Scope debouncing works as a pair: callers feed nextPendingScopeTicks on each poll and
 * commit once shouldCommitPendingScope accepts the count.
 */
package mc.ardacraft.ardamusic.client.music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Pure playback decisions for ArdaMusic region runtimes.
 */
public final class MusicRuntimeLogic {
    public static final int SCOPE_CHANGE_CONFIRM_TICKS = 10;
    public static final int POLL_INTERVAL_TICKS = 2;

    private MusicRuntimeLogic() {
    }

    public static int secondsToTicks(double seconds) {
        double clamped = Math.max(0.0, Math.min(30.0, seconds));
        // Input is clamped to 0–30 seconds before rounding, so 1.26 s gives 25 ticks and 45 s caps
        // at 600.
        return (int) Math.round(clamped * 20.0);
    }

    public static int overlapTicks(int fadeOutTicks, int fadeInTicks, double overlapSeconds) {
        int requested = secondsToTicks(overlapSeconds);
        // The overlap never exceeds either fade. With fades of 40 and 20 ticks and 2 s requested
        // (40 ticks), the result is 20.
        return Math.min(requested, Math.min(fadeOutTicks, fadeInTicks));
    }

    public static int gapTicks(int minSeconds, int maxSeconds, Random random) {
        int lo = Math.max(0, minSeconds);
        int hi = Math.max(lo, maxSeconds);
        // Negative minimums become 0 and a max below min is raised to min. The +1 makes hi
        // inclusive, so min 5 and max 10 picks 5–10 seconds, which is 100–200 ticks.
        int seconds = hi == lo ? lo : lo + random.nextInt(hi - lo + 1);
        return seconds * 20;
    }

    public static boolean isPlayableId(String trackId, Predicate<String> libraryHas) {
        String normalized = MusicRuntimeStrings.normalize(trackId);
        // The extension check ignores case, so ".OGG" passes, but the library is queried with the
        // normalized id in its original case.
        return normalized != null
                && normalized.toLowerCase(Locale.ROOT).endsWith(".ogg")
                && libraryHas.test(normalized);
    }

    public static boolean isTrackValidInRegionView(
            String trackId,
            String priorityTrack,
            List<String> tracks,
            Predicate<String> libraryHas
    ) {
        if (!isPlayableId(trackId, libraryHas)) {
            return false;
        }

        // The priority track counts as valid even when it is absent from the region's track list.
        if (MusicRuntimeStrings.safeEquals(trackId, MusicRuntimeStrings.normalize(priorityTrack))) {
            return true;
        }

        return tracks != null && tracks.contains(trackId);
    }

    public static List<String> buildShuffleQueue(List<String> playable, String avoidFirst, Random random) {
        List<String> shuffleQueue = new ArrayList<>(playable);
        Collections.shuffle(shuffleQueue, random);

        // If the shuffle put avoidFirst at the front, the first different entry is swapped in. The
        // size guard also keeps get(0) off an empty list, and if every entry equals avoidFirst
        // nothing changes.
        if (playable.size() > 1 && avoidFirst != null && shuffleQueue.get(0).equals(avoidFirst)) {
            for (int i = 1; i < shuffleQueue.size(); i++) {
                if (!shuffleQueue.get(i).equals(avoidFirst)) {
                    Collections.swap(shuffleQueue, 0, i);
                    break;
                }
            }
        }

        return shuffleQueue;
    }

    /**
     * @return pending ticks after this poll, or -1 if the candidate is already the committed scope
     */
    public static int nextPendingScopeTicks(
            String committedScope,
            String candidateScope,
            String pendingScope,
            int pendingTicks
    ) {
        if (MusicRuntimeStrings.safeEquals(candidateScope, committedScope)) {
            return -1;
        }

        // A new candidate restarts the count at one poll interval.
        if (!MusicRuntimeStrings.safeEquals(candidateScope, pendingScope)) {
            return POLL_INTERVAL_TICKS;
        }

        // At 2 ticks per poll, the same candidate reaches 10 on its fifth consecutive poll, which
        // is when shouldCommitPendingScope first returns true.
        return pendingTicks + POLL_INTERVAL_TICKS;
    }

    public static boolean shouldCommitPendingScope(int pendingTicks) {
        return pendingTicks >= SCOPE_CHANGE_CONFIRM_TICKS;
    }

    /**
     * Deepest region in the chain that has music configured.
     */
    public static String resolveEffectiveRegionId(List<String> chainDeepestLast, Predicate<String> hasMusic) {
        if (chainDeepestLast == null || chainDeepestLast.isEmpty()) {
            return null;
        }

        // The loop walks backward because the deepest region is last. Null or blank ids are
        // skipped, and a null result means no region in the chain has music.
        for (int i = chainDeepestLast.size() - 1; i >= 0; i--) {
            String id = chainDeepestLast.get(i);
            if (id != null && !id.isBlank() && hasMusic.test(id)) {
                return id;
            }
        }

        return null;
    }
}
