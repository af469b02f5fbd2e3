/*
 * Drives region music through a phase machine that runs on repeated calls: reconcileDesiredState
 * compares the selector's desired track with what the active slot holds and chooses a fade-out,
 * crossfade, gap or fresh start, and advancePhase then steps volumes through the phase that was
 * entered. The slots, scope and selector given to attach are shared with other classes and must be
 * set before either method runs, since nearly every path reads them. Two slots let a crossfade
 * play the outgoing and incoming tracks together; the incoming slot becomes active only when the
 * crossfade ends. Every volume is a transition envelope multiplied by the per-track user volume,
 * and each completed start is reported to the server.
 */
package mc.ardacraft.ardamusic.client.music;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.network.ArdaMusicPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;

/**
 * Owns playback switching logic, transitions, and phase progression.
 */
final class RegionPlaybackPhaseMachine {
    /**
     * Ticks after a start during which isAnyTrackActiveOrStarting reports true even if the stream
     * has not yet reported playback.
     */
    private static final int TRACK_START_GRACE_TICKS = 40;
    /**
     * Window in which reconcileDesiredState holds an unfinished stream of the same desired track
     * instead of restarting it; a skip clears it.
     */
    private static final int SAME_TRACK_RESTART_DEBOUNCE_TICKS = 100;
    /**
     * Envelope floor: new tracks start at 0.35 instead of silence, and fade-ins ramp from 0.35 up
     * to 1.0.
     */
    private static final float FADE_MIN_VOLUME = 0.35f;

    private RegionMusicSlots slots;
    private RegionMusicScope scope;
    private RegionTrackSelector selector;

    RegionPlaybackPhaseMachine() {
    }

    /**
     * Must run before reconcileDesiredState, advancePhase or onVolumesUpdated, which all
     * dereference these collaborators.
     */
    void attach(RegionMusicSlots slots, RegionMusicScope scope, RegionTrackSelector selector) {
        this.slots = slots;
        this.scope = scope;
        this.selector = selector;
    }

    enum Phase {
        IDLE,
        FADE_OUT,
        WAIT_GAP,
        FADE_IN,
        STABLE,
        CROSSFADE
    }

    Phase phase = Phase.IDLE;
    String status = "Idle";
    int startupGraceTicksRemaining = 0;
    int sameTrackRestartDebounceTicks = 0;
    /**
     * Shared countdown for FADE_OUT, WAIT_GAP and FADE_IN; each phase sets it on entry and
     * advancePhase decrements it, floored at zero.
     */
    int phaseTicksRemaining = 0;
    /**
     * Crossfade state below is set by startCrossfade and read only while phase is CROSSFADE;
     * crossfadeTick counts ticks since the crossfade began.
     */
    int crossfadeOutgoingSlot = 0;
    int crossfadeIncomingSlot;
    int crossfadeTick = 0;
    int crossfadeTotalTicks = 0;
    int crossfadeStartIncomingAt = 0;
    boolean crossfadeIncomingStarted = false;
    String crossfadeIncomingTrackId = null;
    /**
     * Consumed and cleared by the next reconcileDesiredState call.
     */
    boolean skipRequested = false;

    /**
     * Re-applies the cached per-track volume to the track slot currently holding
     * playback. Does not interfere with fade envelopes mid-flight: only the
     * steady-state STABLE phase snaps immediately; fade phases re-read the volume
     * on their next tick.
     */
    void onVolumesUpdated() {
        // Both slots are scanned, but only the active slot in STABLE is changed; a crossfading or
        // fading slot picks up the new per-track volume through effectiveVol on its next
        // advancePhase tick.
        for (int i = 0; i < 2; i++) {
            String trackId = slots.get(i).getCurrentTrackId();
            if (trackId == null) {
                continue;
            }
            if (!slots.get(i).hasActivePlayback()) {
                continue;
            }
            if (phase == Phase.STABLE && i == slots.activeSlot()) {
                slots.get(i).setVolume(ArdaMusicClient.getMusicVolumeState().getVolume(trackId));
            }
        }
    }

    /**
     * Applies the per-slot transition envelope (fade-in/out/pre-fade volume ramp)
     * on top of the per-track user-controlled volume from {@link ClientMusicVolumeState}.
     * Pass a null or blank trackId to skip the per-track multiplier.
     */
    private static float effectiveVol(float envelope, String trackId) {
        if (trackId == null || trackId.isBlank()) {
            return envelope;
        }
        return envelope * ArdaMusicClient.getMusicVolumeState().getVolume(trackId);
    }

    /**
     * Read on every call, so a region or fallback change applies to a fade already running.
     */
    private int fadeOutTicks() {
        ClientMusicConfigState.RegionMusicView region = scope.getActivePlaybackView();
        double seconds = region == null
            ? ArdaMusicClient.getMusicConfigState().getFallbackFadeOutSeconds()
            : region.fadeOutSeconds;
        return MusicRuntimeLogic.secondsToTicks(seconds);
    }

    private int fadeInTicks() {
        ClientMusicConfigState.RegionMusicView region = scope.getActivePlaybackView();
        double seconds = region == null
            ? ArdaMusicClient.getMusicConfigState().getFallbackFadeInSeconds()
            : region.fadeInSeconds;
        return MusicRuntimeLogic.secondsToTicks(seconds);
    }

    /**
     * Crossfade overlap window: the ticks during which both tracks play at once.
     * Clamped to the shorter fade so endpoints match the configured fade curves.
     */
    private int overlapTicks() {
        int fo = fadeOutTicks();
        int fi = fadeInTicks();
        ClientMusicConfigState.RegionMusicView region = scope.getActivePlaybackView();
        double seconds = region == null
            ? ArdaMusicClient.getMusicConfigState().getFallbackCrossfadeOverlapSeconds()
            : region.crossfadeOverlapSeconds;
        int v = MusicRuntimeLogic.secondsToTicks(seconds);
        // Example: a configured overlap of 60 ticks with fo = 40 and fi = 80 yields min(60,
        // min(40, 80)) = 40.
        return Math.min(v, Math.min(fo, fi));
    }

    void reconcileDesiredState() {
        // The debounce counts down once per call, but the same-track STABLE branch resets it to
        // the full value, so it only runs out once that track stops being active.
        if (sameTrackRestartDebounceTicks > 0) {
            sameTrackRestartDebounceTicks--;
        }

        // A skip only acts when a track is loaded; if the desired track is the one playing, a
        // fresh pick is forced first so the transition leads elsewhere. With nothing loaded, the
        // flag is simply dropped and normal scheduling continues.
        if (skipRequested) {
            skipRequested = false;
            sameTrackRestartDebounceTicks = 0;
            String currentTrack = slots.active().getCurrentTrackId();
            if (currentTrack != null) {
                if (MusicRuntimeStrings.safeEquals(currentTrack, selector.desiredTrackId)) {
                    selector.forcePickNewTrack = true;
                    selector.selectDesiredTrack(class_310.method_1551());
                }
                startTransitionTo(selector.desiredTrackId, "Skipped track");
                return;
            }
        }

        // During a fade-out the only change allowed is an abort when the desired track is again
        // the fading one; any other desired change just alters what advancePhase starts when the
        // fade completes.
        if (phase == Phase.FADE_OUT) {
            String currentTrack = slots.active().getCurrentTrackId();
            if (selector.desiredTrackId != null
                && currentTrack != null
                && MusicRuntimeStrings.safeEquals(selector.desiredTrackId, currentTrack)
                && isAnyTrackActiveOrStarting()) {
                cancelFadeOutToStable(currentTrack);
            }
            return;
        }

        // Do not interrupt a gap, fade-in or crossfade in progress.
        if (phase == Phase.WAIT_GAP || phase == Phase.FADE_IN || phase == Phase.CROSSFADE) {
            return;
        }

        String currentTrack = slots.active().getCurrentTrackId();
        boolean currentActive = isAnyTrackActiveOrStarting();
        boolean sameTrack = MusicRuntimeStrings.safeEquals(currentTrack, selector.desiredTrackId);

        // No desired track: fade out anything still playing, otherwise settle in IDLE.
        if (selector.desiredTrackId == null) {
            if (currentTrack != null && currentActive) {
                startTransitionTo(null, "No desired track");
            } else {
                phase = Phase.IDLE;
                status = "No configured region music";
            }
            return;
        }

        // Same track still active keeps it going; re-entering STABLE here refreshes the debounce
        // every call while it plays.
        if (sameTrack) {
            if (currentActive) {
                phase = Phase.STABLE;
                sameTrackRestartDebounceTicks = SAME_TRACK_RESTART_DEBOUNCE_TICKS;
                status = "Continuing track: " + selector.desiredTrackId;
                return;
            }

            // Same track not active but its stream not finished and still within the debounce:
            // wait rather than restart it.
            if (sameTrackRestartDebounceTicks > 0 && !slots.active().isStreamFinished()) {
                status = "Holding same track: " + selector.desiredTrackId;
                return;
            }
        }

        // A different track is playing, so move to the new one with a fade or crossfade.
        if (currentTrack != null && currentActive && !sameTrack) {
            startTransitionTo(selector.desiredTrackId, selector.desiredReason);
            return;
        }

        // Reached when nothing is playing, or the same track has finished or outlived its
        // debounce.
        startDesiredTrack();
    }

    /**
     * Jumps straight from the partial fade volume back to the full per-track volume; there is no
     * ramp back up.
     */
    void cancelFadeOutToStable(String trackId) {
        phase = Phase.STABLE;
        phaseTicksRemaining = 0;
        slots.active().setVolume(effectiveVol(1.0f, trackId));
        sameTrackRestartDebounceTicks = SAME_TRACK_RESTART_DEBOUNCE_TICKS;
        status = "Restored track after aborted fade-out: " + trackId;
    }

    /**
     * Begin transitioning from the current track to {@code nextTrackId}/{@code nextReason}.
     * If there is a next track, no configured gap and non-zero fades, use the
     * crossfade path; otherwise use the fade-out path.
     */
    private void startTransitionTo(String nextTrackId, String nextReason) {
        int fo = fadeOutTicks();
        int ov = overlapTicks();
        // A gap rules out crossfading because the two tracks would overlap instead of pausing; a
        // null next track also takes the fade-out path, ending in IDLE.
        boolean useCrossfade = nextTrackId != null
            && selector.desiredGapTicks <= 0
            && ov > 0
            && fo > 0
            && fadeInTicks() > 0;
        if (useCrossfade) {
            startCrossfade(nextTrackId, nextReason);
            return;
        }
        // On the fade-out path the target is stored now and started by advancePhase once the fade
        // reaches zero.
        selector.desiredTrackId = nextTrackId;
        selector.desiredReason = nextReason;
        // Zero fade-out ticks: stop at once and take the same next step as the end of a fade-out
        // in advancePhase.
        if (fo <= 0) {
            slots.active().stop();
            if (selector.desiredTrackId == null) {
                phase = Phase.IDLE;
                status = "No desired track";
            } else if (selector.desiredGapTicks > 0) {
                enterWaitGap();
            } else {
                phase = Phase.IDLE;
                startDesiredTrack();
            }
            return;
        }
        phase = Phase.FADE_OUT;
        phaseTicksRemaining = fo;
    }

    private void startCrossfade(String nextTrackId, String nextReason) {
        phase = Phase.CROSSFADE;
        crossfadeOutgoingSlot = slots.activeSlot();
        crossfadeIncomingSlot = 1 - slots.activeSlot();
        crossfadeTick = 0;
        crossfadeIncomingStarted = false;
        crossfadeIncomingTrackId = nextTrackId;
        selector.desiredTrackId = nextTrackId;
        selector.desiredReason = nextReason;
        int fo = fadeOutTicks();
        int fi = Math.max(1, fadeInTicks());
        int ov = overlapTicks();
        // Example: fo = 40, ov = 20, fi = 60 gives an incoming start at tick 20 and a total of
        // max(40, 20 + 60) = 80 ticks.
        crossfadeStartIncomingAt = Math.max(0, fo - ov);
        crossfadeTotalTicks = Math.max(fo, crossfadeStartIncomingAt + fi);
    }

    void startDesiredTrack() {
        if (selector.desiredTrackId == null) {
            phase = Phase.IDLE;
            status = "No desired track";
            return;
        }

        // A pending gap is taken before playing; enterWaitGap clears it, so the call after the gap
        // plays the track.
        if (selector.desiredGapTicks > 0) {
            enterWaitGap();
            return;
        }

        Path path = ArdaMusicClient.getMusicLibrary().resolveTrackPath(selector.desiredTrackId);
        int fi = Math.max(1, fadeInTicks());
        // Starts at the envelope floor; FADE_IN then ramps it to the full per-track volume.
        float startVol = effectiveVol(FADE_MIN_VOLUME, selector.desiredTrackId);
        // On failure the status shows the slot's last error when one is set and the machine drops
        // to IDLE with the desired track unchanged.
        if (!slots.active().play(selector.desiredTrackId, path, startVol)) {
            status = slots.active().getLastError() == null ? "Failed to play track" : slots.active().getLastError();
            phase = Phase.IDLE;
            return;
        }

        // The grace period keeps reconcileDesiredState from treating the new stream as stopped
        // before it reports playback.
        startupGraceTicksRemaining = TRACK_START_GRACE_TICKS;
        selector.hasPlayedTrackInScope = true;
        selector.lastPlayedTrackId = selector.desiredTrackId;
        selector.recordTrackPlayStart(selector.desiredTrackId);
        selector.forcePickNewTrack = false;
        sameTrackRestartDebounceTicks = SAME_TRACK_RESTART_DEBOUNCE_TICKS;
        phase = Phase.FADE_IN;
        phaseTicksRemaining = fi;
        status = (selector.desiredReason == null ? "Playing track" : selector.desiredReason) + ": " + selector.desiredTrackId;
        reportTrackStarted(selector.desiredTrackId, true);
        TrackInfoOverlay.showCurrentIfEnabled();
        selector.markPriorityLeadIfPlaying(selector.desiredTrackId);
    }

    void advancePhase() {
        if (startupGraceTicksRemaining > 0) {
            startupGraceTicksRemaining--;
        }

        // Fade lengths are re-read each tick; fi is floored at 1 so FADE_IN's division never uses
        // zero.
        int fo = fadeOutTicks();
        int fi = Math.max(1, fadeInTicks());

        switch (phase) {
            case FADE_OUT:
                phaseTicksRemaining = Math.max(0, phaseTicksRemaining - 1);
                int denom = Math.max(1, fo);
                String fadeOutTrack = slots.active().getCurrentTrackId();
                // Linear ramp to zero: with fo = 40 the first tick gives 39/40 = 0.975 times the
                // per-track volume.
                slots.active().setVolume(effectiveVol((float) phaseTicksRemaining / denom, fadeOutTrack));
                if (phaseTicksRemaining == 0) {
                    slots.active().stop();
                    if (selector.desiredTrackId == null) {
                        phase = Phase.IDLE;
                        status = "No desired track";
                    } else if (selector.desiredGapTicks > 0) {
                        enterWaitGap();
                    } else {
                        phase = Phase.IDLE;
                        startDesiredTrack();
                    }
                }
                break;
            case WAIT_GAP:
                phaseTicksRemaining = Math.max(0, phaseTicksRemaining - 1);
                if (phaseTicksRemaining == 0) {
                    phase = Phase.IDLE;
                    startDesiredTrack();
                }
                break;
            case FADE_IN:
                phaseTicksRemaining = Math.max(0, phaseTicksRemaining - 1);
                // Example: fi = 20, first tick leaves 19, so progress = 0.05 and the envelope is
                // 0.35 + 0.05 * 0.65 = 0.3825.
                float progress = 1.0f - ((float) phaseTicksRemaining / fi);
                String fadeInTrack = selector.desiredTrackId != null ? selector.desiredTrackId : slots.active().getCurrentTrackId();
                float envelope = FADE_MIN_VOLUME + progress * (1.0f - FADE_MIN_VOLUME);
                slots.active().setVolume(effectiveVol(envelope, fadeInTrack));
                if (phaseTicksRemaining == 0) {
                    // The last tick sets exactly 1.0 so the slot ends at the full per-track volume
                    // before STABLE.
                    slots.active().setVolume(effectiveVol(1.0f, fadeInTrack));
                    phase = Phase.STABLE;
                }
                break;
            case CROSSFADE:
                advanceCrossfade(fo, fi);
                break;
            case STABLE, IDLE:
                break;
        }
    }

    /**
     * Runs one crossfade tick at t = crossfadeTick: it may start the incoming slot, then sets both
     * slots' volumes, then advances t and finishes once t reaches crossfadeTotalTicks.
     */
    private void advanceCrossfade(int fo, int fi) {
        int t = crossfadeTick;
        // Start the incoming track once the overlap window begins, at the minimum fade volume.
        if (!crossfadeIncomingStarted && t >= crossfadeStartIncomingAt) {
            // A null path is treated like a failed play.
            Path path = ArdaMusicClient.getMusicLibrary().resolveTrackPath(crossfadeIncomingTrackId);
            if (path == null
                || !slots.get(crossfadeIncomingSlot).play(
                    crossfadeIncomingTrackId,
                    path,
                    effectiveVol(FADE_MIN_VOLUME, crossfadeIncomingTrackId))
            ) {
                // Couldn't start the incoming stream — restore the outgoing slot to
                // full volume and re-enter normal scheduling.
                String outTrack = slots.get(crossfadeOutgoingSlot).getCurrentTrackId();
                slots.get(crossfadeOutgoingSlot).setVolume(effectiveVol(1.0f, outTrack));
                phase = Phase.IDLE;
                // The incoming track is still desired, so startDesiredTrack tries it again on the
                // active, outgoing slot.
                startDesiredTrack();
                return;
            }
            crossfadeIncomingStarted = true;
            selector.recordTrackPlayStart(crossfadeIncomingTrackId);
            selector.markPriorityLeadIfPlaying(crossfadeIncomingTrackId);
        }

        // Outgoing fade-out goes 1 -> 0 over fo ticks; once t >= fo it is stopped.
        if (t < fo) {
            // Example: fo = 40 at t = 10 gives 1 - 10/40 = 0.75.
            float outVol = fo <= 0 ? 0f : (1.0f - (float) t / fo);
            String outTrack = slots.get(crossfadeOutgoingSlot).getCurrentTrackId();
            slots.get(crossfadeOutgoingSlot).setVolume(effectiveVol(outVol, outTrack));
        } else {
            slots.get(crossfadeOutgoingSlot).stop();
        }

        if (crossfadeIncomingStarted) {
            // Ticks since the incoming track started; with crossfadeStartIncomingAt = 20 and fi =
            // 60, t = 20 gives (0 + 1) / 60.
            int tIn = t - crossfadeStartIncomingAt;
            // Use tIn+1 so the first incoming tick already ramps the envelope, like
            // FADE_IN, which decrements before computing each tick.
            float prog = fi <= 0 ? 1f : Math.min(1f, (float) (tIn + 1) / fi);
            float envelope = FADE_MIN_VOLUME + prog * (1.0f - FADE_MIN_VOLUME);
            slots.get(crossfadeIncomingSlot).setVolume(effectiveVol(envelope, crossfadeIncomingTrackId));
        }

        crossfadeTick++;
        if (crossfadeTick >= crossfadeTotalTicks) {
            slots.get(crossfadeOutgoingSlot).stop();
            // Final incoming volume tops out at the user-controlled per-track value.
            slots.get(crossfadeIncomingSlot).setVolume(effectiveVol(1.0f, crossfadeIncomingTrackId));
            // Only now does the incoming slot become active, so slots.active() referred to the
            // outgoing track during the whole crossfade.
            slots.swapActiveTo(crossfadeIncomingSlot);
            phase = Phase.STABLE;
            // Mirrors the bookkeeping of startDesiredTrack, except recordTrackPlayStart and
            // markPriorityLeadIfPlaying, which ran when the incoming stream started.
            startupGraceTicksRemaining = TRACK_START_GRACE_TICKS;
            selector.hasPlayedTrackInScope = true;
            selector.lastPlayedTrackId = crossfadeIncomingTrackId;
            selector.forcePickNewTrack = false;
            sameTrackRestartDebounceTicks = SAME_TRACK_RESTART_DEBOUNCE_TICKS;
            status = (selector.desiredReason == null ? "Playing track" : selector.desiredReason)
                + ": " + crossfadeIncomingTrackId;
            reportTrackStarted(crossfadeIncomingTrackId, true);
            TrackInfoOverlay.showCurrentIfEnabled();
            crossfadeIncomingStarted = false;
            crossfadeIncomingTrackId = null;
        }
    }

    private void enterWaitGap() {
        int gapTicks = selector.desiredGapTicks;
        // Clearing the gap here means the startDesiredTrack call after the countdown plays instead
        // of entering another gap.
        selector.desiredGapTicks = 0;
        selector.forcePickNewTrack = false;
        phase = Phase.WAIT_GAP;
        phaseTicksRemaining = gapTicks;
        // Shown in seconds at 20 ticks each; 60 gap ticks read as 3.0s.
        status = "Gap before next track: " + (gapTicks / 20.0f) + "s";
    }

    /**
     * Decides whether the current track counts as playing: during a crossfade either slot counts,
     * the incoming one only after it started; otherwise the active slot, the startup grace or an
     * in-progress FADE_IN counts.
     */
    boolean isAnyTrackActiveOrStarting() {
        if (phase == Phase.CROSSFADE) {
            return slots.get(crossfadeOutgoingSlot).hasActivePlayback()
                || (crossfadeIncomingStarted && slots.get(crossfadeIncomingSlot).hasActivePlayback())
                || startupGraceTicksRemaining > 0;
        }
        return slots.active().hasActivePlayback()
            || startupGraceTicksRemaining > 0
            || phase == Phase.FADE_IN;
    }

    /**
     * Null ids are skipped; the payload is the track id written with method_10814 followed by the
     * boolean.
     */
    void reportTrackStarted(String trackId, boolean inGameTrack) {
        if (trackId == null) {
            return;
        }
        class_2540 out = new class_2540(Unpooled.buffer());
        out.method_10814(trackId);
        out.writeBoolean(inGameTrack);
        ClientPlayNetworking.send(
            ArdaMusicPackets.REPORT_TRACK_STARTED,
            out
        );
    }

    String getCurrentTrackId() {
        // Once the incoming stream has started, its id is reported even though the outgoing slot
        // stays active until the swap.
        if (phase == Phase.CROSSFADE && crossfadeIncomingStarted) {
            return crossfadeIncomingTrackId != null ? crossfadeIncomingTrackId : slots.active().getCurrentTrackId();
        }
        return slots.active().getCurrentTrackId();
    }

    /**
     * Clears phase, counters and incoming-track state but leaves slot playback, volumes and the
     * crossfade slot indices untouched.
     */
    void reset(String reason) {
        phase = Phase.IDLE;
        phaseTicksRemaining = 0;
        startupGraceTicksRemaining = 0;
        sameTrackRestartDebounceTicks = 0;
        crossfadeIncomingStarted = false;
        crossfadeIncomingTrackId = null;
        status = reason;
    }
}
