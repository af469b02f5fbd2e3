/*
 * Decides which track region playback should aim for next and writes the choice into
 * desiredTrackId, desiredReason and desiredGapTicks for the controller to act on. The controller
 * must call attach first; every later query about phase, the active player, the region and the
 * debounce counter goes through the Queries interface. selectDesiredTrack either keeps the current
 * track or draws from a shuffle queue built from the playable list, after the hard cooldown
 * removes recently started tracks. The scope methods near the end set how history, the priority
 * lead and the shuffle queue carry over when the region changes.
 */
package mc.ardacraft.ardamusic.client.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;

import net.minecraft.class_310;

/**
 * Track selection and shuffle for region playback.
 */
final class RegionTrackSelector {

    /**
     * Selection result: left as it is when selectDesiredTrack returns at one of its first two
     * guards, otherwise cleared and refilled, or left null when nothing is playable.
     */
    String desiredTrackId;
    String desiredReason;
    /**
     * Silence before the chosen track in game ticks, worked out as seconds times 20; zero unless
     * the previous track ended on its own in this scope.
     */
    int desiredGapTicks;

    /**
     * shuffleIndex points at the next unread entry; the queue is rebuilt once it is used up or no
     * longer holds every track in the current pool.
     */
    List<String> shuffleQueue = List.of();
    int shuffleIndex;
    boolean hasPlayedTrackInScope;
    String lastPlayedTrackId;
    final TrackHardCooldown trackHardCooldown = new TrackHardCooldown();
    /**
     * Set by prepareNaturalEndReselectIfNeeded so the next selection skips the phase guard and the
     * keep-current-track branches; cleared by each shuffle pick.
     */
    boolean forcePickNewTrack;
    /**
     * Until this is true, region selection returns the priority track before anything else.
     */
    boolean priorityLeadSatisfied;
    final Random random = new Random();

    private Queries controller;

    /**
     * Must run before any other method that queries the controller, since those calls dereference
     * it without a null check.
     */
    void attach(Queries controller) {
        this.controller = controller;
    }

    /**
     * Returns true only when the machine is idle or stable, nothing is playing or starting, the
     * stream has finished and a track has already played in this scope; it then clears the restart
     * debounce and forces a fresh pick.
     */
    boolean prepareNaturalEndReselectIfNeeded() {
        if (controller.phase() != RegionPlaybackPhaseMachine.Phase.IDLE
                && controller.phase() != RegionPlaybackPhaseMachine.Phase.STABLE) {
            return false;
        }
        if (controller.isAnyTrackActiveOrStarting()) {
            return false;
        }
        if (!controller.activePlayer().isStreamFinished()) {
            return false;
        }
        if (hasPlayedTrackInScope && desiredTrackId != null) {
            controller.setSameTrackRestartDebounceTicks(0);
            forcePickNewTrack = true;
            return true;
        }
        return false;
    }

    void selectDesiredTrack(class_310 client) {
        RegionPlaybackPhaseMachine.Phase phase = controller.phase();
        // In the middle of a transition the current target is kept unless a new pick is forced;
        // FADE_OUT holds only when a target already exists.
        if (!forcePickNewTrack
                && (phase == RegionPlaybackPhaseMachine.Phase.WAIT_GAP
                || phase == RegionPlaybackPhaseMachine.Phase.FADE_IN
                || phase == RegionPlaybackPhaseMachine.Phase.CROSSFADE
                || (phase == RegionPlaybackPhaseMachine.Phase.FADE_OUT && desiredTrackId != null))) {
            return;
        }

        // While the same-track restart debounce is running and something is playing, the existing
        // choice stands.
        if (controller.getSameTrackRestartDebounceTicks() > 0
                && desiredTrackId != null
                && controller.isAnyTrackActiveOrStarting()) {
            return;
        }

        desiredTrackId = null;
        desiredReason = null;
        desiredGapTicks = 0;

        // No region applies, so the world's fallback list is used, if the controller allows it.
        if (controller.effectiveRegionId() == null) {
            if (!controller.canUseFallback()) {
                return;
            }

            List<String> raw = ArdaMusicClient.getMusicConfigState()
                    .getEffectiveFallbackTracks(RegionMusicScope.currentWorldId(client));
            List<String> playable = new ArrayList<>();
            for (String track : raw) {
                if (isPlayable(track)) {
                    playable.add(track);
                }
            }
            if (playable.isEmpty()) {
                return;
            }

            String currentTrack = controller.activePlayer().getCurrentTrackId();
            // A track that is still in the fallback list and still playing keeps going, with no
            // gap, unless a new pick was forced.
            if (!forcePickNewTrack
                    && currentTrack != null && playable.contains(currentTrack)
                    && controller.isAnyTrackActiveOrStarting()) {
                desiredTrackId = currentTrack;
                desiredReason = "Continuing current track";
                return;
            }

            String nextShuffle = chooseNextShuffleFromPlayable(playable);
            if (nextShuffle != null) {
                desiredTrackId = nextShuffle;
                // Nothing playing but something already played in this scope means the last track
                // ended on its own, so a configured gap is added; the first pick in a scope starts
                // at once.
                boolean afterNaturalEnd = !controller.isAnyTrackActiveOrStarting()
                        && hasPlayedTrackInScope;
                desiredGapTicks = afterNaturalEnd ? getFallbackGapTicks() : 0;
                desiredReason = afterNaturalEnd ? "Next shuffled fallback" : "Shuffled fallback";
            }
            return;
        }

        ClientMusicConfigState.RegionMusicView regionMusic = ArdaMusicClient.getMusicConfigState()
                .getRegion(controller.effectiveRegionId());
        if (regionMusic == null) {
            return;
        }

        String priority = MusicRuntimeStrings.normalize(regionMusic.priorityTrack);
        // The region's priority track leads once per scope, but only if it is playable.
        if (!priorityLeadSatisfied && isPlayable(priority)) {
            desiredTrackId = priority;
            desiredReason = "Priority track";
            return;
        }

        String currentTrack = controller.activePlayer().getCurrentTrackId();
        boolean continuingByList = regionMusic.tracks != null && regionMusic.tracks.contains(currentTrack);
        boolean continuingPriority = priority != null && MusicRuntimeStrings.safeEquals(currentTrack, priority);
        if (!forcePickNewTrack
                && currentTrack != null && (continuingByList || continuingPriority)
                && controller.isAnyTrackActiveOrStarting()) {
            desiredTrackId = currentTrack;
            desiredReason = "Continuing current track";
            return;
        }

        List<String> playable = new ArrayList<>();
        if (regionMusic.tracks != null) {
            for (String track : regionMusic.tracks) {
                if (isPlayable(track)) {
                    playable.add(track);
                }
            }
        }
        // Once the lead is done, the priority track joins the normal rotation so it can come up
        // again.
        if (priorityLeadSatisfied && isPlayable(priority) && !playable.contains(priority)) {
            playable.add(priority);
        }

        String nextShuffle = chooseNextShuffleFromPlayable(playable);
        if (nextShuffle != null) {
            desiredTrackId = nextShuffle;
            boolean afterNaturalEnd = !controller.isAnyTrackActiveOrStarting() && hasPlayedTrackInScope;
            desiredGapTicks = afterNaturalEnd ? getRegionGapTicks(controller.effectiveRegionId()) : 0;
            desiredReason = afterNaturalEnd ? "Next shuffled track" : "Shuffled track";
        }
    }

    String chooseNextShuffleFromPlayable(List<String> playable) {
        if (playable == null || playable.isEmpty()) {
            return null;
        }
        List<String> pool = applyHardCooldown(playable);
        String avoidRepeat = resolveLastTrackForRepeatAvoidance();

        // Example: with queue [a, b, c] and index 3 the queue is used up; if d enters the pool the
        // queue lacks it; either case builds a new queue from the pool.
        if (shuffleQueue.isEmpty() || shuffleIndex >= shuffleQueue.size()
                || !shuffleQueue.containsAll(pool)) {
            buildShuffleQueue(pool, avoidRepeat);
        }
        if (shuffleIndex >= shuffleQueue.size()) {
            buildShuffleQueue(pool, avoidRepeat);
        }

        String pick = shuffleQueue.get(shuffleIndex++);
        // Repeat avoidance applies only when the pool has more than one track, since a single
        // track has to repeat.
        if (pool.size() > 1 && avoidRepeat != null && pick.equals(avoidRepeat)) {
            pick = skipRepeatInQueue(pick, avoidRepeat, pool);
        }
        forcePickNewTrack = false;
        return pick;
    }

    private List<String> applyHardCooldown(List<String> playable) {
        return trackHardCooldown.filterPlayable(playable, System.currentTimeMillis());
    }

    void recordTrackPlayStart(String trackId) {
        trackHardCooldown.recordStart(trackId);
    }

    /**
     * The track now loaded in the player wins; lastPlayedTrackId is the fallback when the player
     * holds none.
     */
    private String resolveLastTrackForRepeatAvoidance() {
        String current = controller.activePlayer().getCurrentTrackId();
        if (current != null) {
            return current;
        }
        return lastPlayedTrackId;
    }

    private void buildShuffleQueue(List<String> playable, String avoidFirst) {
        shuffleQueue = MusicRuntimeLogic.buildShuffleQueue(playable, avoidFirst, random);
        shuffleIndex = 0;
    }

    /**
     * Moves past queue entries equal to avoidRepeat; if the queue runs out first, a new queue is
     * built with avoidRepeat passed as the track to avoid first, and its head is returned.
     */
    private String skipRepeatInQueue(String repeatPick, String avoidRepeat, List<String> playable) {
        while (shuffleIndex < shuffleQueue.size()) {
            String candidate = shuffleQueue.get(shuffleIndex++);
            if (!candidate.equals(avoidRepeat)) {
                return candidate;
            }
        }
        buildShuffleQueue(playable, avoidRepeat);
        return shuffleQueue.get(shuffleIndex++);
    }

    int getRegionGapTicks(String regionId) {
        if (regionId == null) {
            return 0;
        }
        ClientMusicConfigState.RegionMusicView region = ArdaMusicClient.getMusicConfigState().getRegion(regionId);
        if (region == null) {
            return 0;
        }
        int min = Math.max(0, region.gapMinSeconds);
        int max = Math.max(min, region.gapMaxSeconds);
        // Example: gapMin 10 and gapMax 30 draw a whole number from 10 to 30; 15 gives 300 ticks.
        // A max below min is raised to min, and a negative min becomes 0.
        int value = max == min ? min : min + random.nextInt(max - min + 1);
        return value * 20;
    }

    int getFallbackGapTicks() {
        int min = Math.max(0, ArdaMusicClient.getMusicConfigState().getFallbackGapMinSeconds());
        int max = Math.max(min, ArdaMusicClient.getMusicConfigState().getFallbackGapMaxSeconds());
        // Same draw as the region gap, using the global fallback bounds.
        int value = max == min ? min : min + random.nextInt(max - min + 1);
        return value * 20;
    }

    /**
     * A track counts as playable only when its normalized id ends in .ogg, checked
     * case-insensitively, and the music library has it.
     */
    boolean isPlayable(String trackId) {
        String normalized = MusicRuntimeStrings.normalize(trackId);
        return normalized != null
                && normalized.toLowerCase(Locale.ROOT).endsWith(".ogg")
                && ArdaMusicClient.getMusicLibrary().hasTrack(normalized);
    }

    /**
     * The lead counts as done only when the started track matches the priority track of the
     * controller's active playback view.
     */
    void markPriorityLeadIfPlaying(String trackId) {
        ClientMusicConfigState.RegionMusicView view = controller.getActivePlaybackView();
        if (view == null) {
            return;
        }
        String p = MusicRuntimeStrings.normalize(view.priorityTrack);
        if (p != null && MusicRuntimeStrings.safeEquals(trackId, p)) {
            priorityLeadSatisfied = true;
        }
    }

    /**
     * Empties the queue so the next pick reshuffles from the new scope's list, while play history
     * and the priority flag stay as they are.
     */
    void resetShuffleForScopeKeep() {
        shuffleQueue = List.of();
        shuffleIndex = 0;
        desiredGapTicks = 0;
    }

    /**
     * Marks the carried-over track as played and the lead as done, so the new scope neither opens
     * with its priority track nor starts the next track with no gap.
     */
    void applyKeepPlayingAcrossScope(String playing) {
        desiredTrackId = playing;
        desiredReason = "Continuing across scope";
        hasPlayedTrackInScope = true;
        lastPlayedTrackId = playing;
        priorityLeadSatisfied = true;
    }

    /**
     * Forgets play history, so the next pick starts with no gap and the priority track leads
     * again; the shuffle queue and cooldown are left alone.
     */
    void applyFreshScope() {
        hasPlayedTrackInScope = false;
        lastPlayedTrackId = null;
        desiredTrackId = null;
        desiredReason = null;
        priorityLeadSatisfied = false;
    }

    /**
     * Unlike the scope methods, this also empties the hard cooldown.
     */
    void reset() {
        desiredTrackId = null;
        desiredReason = null;
        desiredGapTicks = 0;
        shuffleQueue = List.of();
        shuffleIndex = 0;
        hasPlayedTrackInScope = false;
        lastPlayedTrackId = null;
        trackHardCooldown.clear();
        priorityLeadSatisfied = false;
    }

    // --- Controller queries ---

    interface Queries {
        RegionPlaybackPhaseMachine.Phase phase();
        boolean isAnyTrackActiveOrStarting();
        JavaSoundTrackPlayer activePlayer();
        boolean canUseFallback();
        String effectiveRegionId();
        ClientMusicConfigState.RegionMusicView getActivePlaybackView();
        /**
         * The debounce counter is held by the controller; the selector reads it in
         * selectDesiredTrack and sets it to zero after a natural end.
         */
        int getSameTrackRestartDebounceTicks();
        void setSameTrackRestartDebounceTicks(int ticks);
    }
}
