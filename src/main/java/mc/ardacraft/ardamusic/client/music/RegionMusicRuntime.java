/*
 * Drives region-based background music once per client tick by coordinating four collaborators:
 * the two-player slots, the region scope, the track selector and the playback phase machine, which
 * share state through package-visible fields. Each tick stops vanilla music, updates both players,
 * advances the phase and applies preview ducking. Then it runs either a light pass or a full
 * region poll. A full poll runs every POLL_INTERVAL_TICKS or right after a config update, and it
 * resolves the effective region and scope, lets the scope commit or hold a change, picks the
 * desired track and reconciles playback.
 */
package mc.ardacraft.ardamusic.client.music;

import java.util.List;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardaregions.client.ArdaRegionsClient;
import mc.ardacraft.ardaregions.client.ClientRegionManager;
import mc.ardacraft.ardaregions.data.Region;

import net.minecraft.class_310;

public final class RegionMusicRuntime {
    /**
     * Full polls run once pollCounter reaches this value, so with 2 the ticks alternate between a
     * light pass and a full poll, unless configDirty forces a full poll on the next tick.
     */
    private static final int POLL_INTERVAL_TICKS = 2;

    private final RegionMusicSlots slots = new RegionMusicSlots();
    private final RegionMusicScope scope = new RegionMusicScope();
    private final RegionTrackSelector selector = new RegionTrackSelector();
    private final RegionPlaybackPhaseMachine phase = new RegionPlaybackPhaseMachine();

    private int pollCounter;
    private boolean configDirty;

    public RegionMusicRuntime() {
        // The phase machine receives the other three collaborators before the selector gets its
        // query view, so both work on the same slots, scope and phase objects.
        phase.attach(slots, scope, selector);
        // The selector reads and writes live phase and scope state through this adapter rather
        // than holding the phase machine, and the debounce setter writes straight into the phase
        // field.
        selector.attach(new RegionTrackSelector.Queries() {
            @Override
            public RegionPlaybackPhaseMachine.Phase phase() {
                return phase.phase;
            }

            @Override
            public boolean isAnyTrackActiveOrStarting() {
                return phase.isAnyTrackActiveOrStarting();
            }

            @Override
            public JavaSoundTrackPlayer activePlayer() {
                return slots.active();
            }

            @Override
            public boolean canUseFallback() {
                return scope.canUseFallback();
            }

            @Override
            public String effectiveRegionId() {
                return scope.effectiveRegionId;
            }

            @Override
            public ClientMusicConfigState.RegionMusicView getActivePlaybackView() {
                return scope.getActivePlaybackView();
            }

            @Override
            public int getSameTrackRestartDebounceTicks() {
                return phase.sameTrackRestartDebounceTicks;
            }

            @Override
            public void setSameTrackRestartDebounceTicks(int ticks) {
                phase.sameTrackRestartDebounceTicks = ticks;
            }
        });
    }

    public void onConfigUpdated() {
        // Only sets a flag, which the next tick reads to skip the interval wait and run a full
        // poll.
        configDirty = true;
    }

    public void onVolumesUpdated() {
        phase.onVolumesUpdated();
    }

    public void stopPlayback() {
        slots.stop();
    }

    public void duckPlayback() {
        slots.duck();
    }

    public void unduckPlayback() {
        slots.unduck();
    }

    public void skipCurrentTrack() {
        // Only sets flags, so nothing changes until the next tick, when the selector picks a
        // different track and the phase machine acts on the skip.
        phase.skipRequested = true;
        selector.forcePickNewTrack = true;
        selector.priorityLeadSatisfied = true;
    }

    public String getStatus() {
        return phase.status;
    }

    public String getEffectiveRegionId() {
        return scope.effectiveRegionId;
    }

    public String getPlaybackScopeId() {
        return scope.playbackScopeId;
    }

    public boolean isActivelyPlaying() {
        return phase.isAnyTrackActiveOrStarting();
    }

    public String getCurrentTrackId() {
        return phase.getCurrentTrackId();
    }

    /**
     * True if region-music (not vanilla) should own standard background music.
     */
    public boolean ownsPlayback(class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            return false;
        }
        // Without a scope neither a region nor fallback music has been committed, so vanilla keeps
        // control.
        if (scope.playbackScopeId == null) {
            return false;
        }
        if (phase.isAnyTrackActiveOrStarting()) {
            return true;
        }
        // Transitional phases count as owning even when nothing is audible, such as the silent gap
        // between tracks, so vanilla music cannot slip in between.
        if (phase.phase == RegionPlaybackPhaseMachine.Phase.FADE_IN
                || phase.phase == RegionPlaybackPhaseMachine.Phase.FADE_OUT
                || phase.phase == RegionPlaybackPhaseMachine.Phase.WAIT_GAP
                || phase.phase == RegionPlaybackPhaseMachine.Phase.CROSSFADE) {
            return true;
        }
        // A same-track restart is still pending.
        if (phase.sameTrackRestartDebounceTicks > 0) {
            return true;
        }
        // A track has been chosen for the current scope.
        if (selector.desiredTrackId != null) {
            return true;
        }
        return false;
    }

    public void onResourceReload() {
        slots.onResourceReload();
    }

    public void tick(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            // Clearing everything here means a later world starts with stopped players, no scope
            // and fresh fallback readiness.
            resetRuntime("No world");
            return;
        }

        // Suppression runs before either kind of pass can return early, so vanilla music stays
        // stopped on every tick that has a world.
        suppressVanillaMusic(client);

        // The players update first so that the phase machine advances on this tick's playback
        // status.
        slots.tickPlaybackState();
        phase.advancePhase();
        applyPreviewDucking();

        pollCounter++;
        if (pollCounter < POLL_INTERVAL_TICKS && !configDirty) {
            // The light pass skips region lookup and only reselects when the selector reports a
            // natural track end, then reconciles playback with the current desired track.
            if (selector.prepareNaturalEndReselectIfNeeded()) {
                selector.selectDesiredTrack(client);
            }
            phase.reconcileDesiredState();
            return;
        }

        // Resetting here restarts the interval from this poll, including one forced by a config
        // update.
        pollCounter = 0;
        configDirty = false;

        ClientRegionManager manager = ArdaRegionsClient.getRegionManager();
        if (manager == null) {
            resetRuntime("ArdaRegions client manager unavailable");
            return;
        }

        Region deepest = manager.getCurrentDeepestRegion();
        List<Region> chain = manager.getCurrentRegionChain();
        String nextActive = deepest == null ? null : deepest.getId();
        // Readiness and the no-region count are updated from this poll before canUseFallback is
        // read below, so the current poll already counts toward fallback.
        scope.updateFallbackReadiness(nextActive);
        String nextEffective = scope.resolveEffectiveRegion(nextActive, chain);
        scope.updateNoRegionPolling(nextEffective);
        String worldId = RegionMusicScope.currentWorldId(client);
        List<String> effectiveFallback = ArdaMusicClient.getMusicConfigState().getEffectiveFallbackTracks(worldId);
        // Fallback applies only when no region with music was resolved, the scope allows fallback
        // and the world has fallback tracks; a region scope id is "region:" followed by the
        // effective id.
        String fallbackScope = nextEffective == null && scope.canUseFallback()
                && !effectiveFallback.isEmpty() ? "fallback" : null;
        String nextScope = nextEffective != null ? "region:" + nextEffective : fallbackScope != null ? "fallback" : null;
        // activeRegionId follows the deepest region at once, while the effective region and scope
        // change only through the pending logic below.
        scope.activeRegionId = nextActive;

        scope.commitOrPendScopeChange(nextEffective, nextScope, this::onScopeChanged);
        selector.prepareNaturalEndReselectIfNeeded();
        selector.selectDesiredTrack(client);
        phase.reconcileDesiredState();
    }

    /**
     * Runs when the scope commits a pending change, and keeps the current track only if it is
     * playing or starting, the selector reports it playable and the new scope still lists it.
     */
    private void onScopeChanged(String nextEffective, String nextScope) {
        String playing = slots.active().getCurrentTrackId();
        boolean keepPlaying = playing != null
                && phase.isAnyTrackActiveOrStarting()
                && scope.isTrackValidInScope(playing, nextEffective, nextScope, selector::isPlayable);

        scope.effectiveRegionId = nextEffective;
        scope.playbackScopeId = nextScope;

        selector.resetShuffleForScopeKeep();
        phase.sameTrackRestartDebounceTicks = 0;
        // The next tick raises the counter to 3, past the interval, which forces a full poll right
        // after the switch.
        pollCounter = POLL_INTERVAL_TICKS;

        if (keepPlaying) {
            selector.applyKeepPlayingAcrossScope(playing);
        } else {
            selector.applyFreshScope();
        }
    }

    private void resetRuntime(String reason) {
        slots.reset();
        phase.reset(reason);
        selector.reset();
        scope.reset();
    }

    private void suppressVanillaMusic(class_310 client) {
        // Stop the vanilla music manager's sounds every tick.
        if (client.method_1538() != null) {
            client.method_1538().method_4859();
        }
    }

    private void applyPreviewDucking() {
        // The preview state is checked on every tick, so ducking lifts on the first tick after the
        // preview ends.
        if (ClientMusicPreviewState.isActive()) {
            duckPlayback();
        } else {
            unduckPlayback();
        }
    }
}
