/*
 * Tracks which region and playback scope region music follows, debounces scope switches and holds
 * fallback music back until region polls are stable. On each full poll the runtime calls
 * updateFallbackReadiness, resolveEffectiveRegion and updateNoRegionPolling in that order, then
 * commitOrPendScopeChange. That method either applies a change directly or keeps it pending until
 * MusicRuntimeLogic says to commit, and then invokes the runtime's callback. The runtime and
 * selector read and write the fields directly. reset clears all of them, including fallback
 * readiness.
 */
package mc.ardacraft.ardamusic.client.music;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardaregions.data.Region;

import net.minecraft.class_310;

final class RegionMusicScope {
    /**
     * With 1, the same deepest region id on two consecutive polls is enough to count as stable.
     */
    private static final int STABLE_POLLS_FOR_FALLBACK = 1;
    /**
     * With 2, fallback needs at least two consecutive polls without an effective region, which is
     * about four ticks at the runtime's poll interval of two.
     */
    private static final int NO_REGION_POLLS_FOR_FALLBACK = 2;

    String activeRegionId;
    String effectiveRegionId;
    String playbackScopeId;
    String pendingScopeId;
    String pendingEffectiveRegionId;
    int pendingScopeTicks;

    String lastPolledRegionId;
    int stableRegionPollCount;
    int consecutiveNoRegionPolls;
    boolean regionManagerReady;

    /**
     * A negative count commits the new values at once without calling onScopeChanged. Otherwise
     * the target is stored, and an earlier pending target is replaced only when the scope id
     * differs.
     */
    void commitOrPendScopeChange(String nextEffective, String nextScope, BiConsumer<String, String> onScopeChanged) {
        int nextPending = MusicRuntimeLogic.nextPendingScopeTicks(playbackScopeId, nextScope, pendingScopeId, pendingScopeTicks);
        if (nextPending < 0) {
            clearPendingScope();
            effectiveRegionId = nextEffective;
            playbackScopeId = nextScope;
            return;
        }
        if (!MusicRuntimeStrings.safeEquals(nextScope, pendingScopeId)) {
            pendingScopeId = nextScope;
            pendingEffectiveRegionId = nextEffective;
        }
        pendingScopeTicks = nextPending;
        if (MusicRuntimeLogic.shouldCommitPendingScope(pendingScopeTicks)) {
            // The callback runs before the pending fields are cleared, so it receives the stored
            // pending values.
            onScopeChanged.accept(pendingEffectiveRegionId, pendingScopeId);
            clearPendingScope();
        }
    }

    void clearPendingScope() {
        pendingScopeId = null;
        pendingEffectiveRegionId = null;
        pendingScopeTicks = 0;
    }

    void updateFallbackReadiness(String nextActive) {
        if (MusicRuntimeStrings.safeEquals(lastPolledRegionId, nextActive)) {
            stableRegionPollCount++;
        } else {
            // A changed id restarts the stability count at 0.
            lastPolledRegionId = nextActive;
            stableRegionPollCount = 0;
        }
        if (stableRegionPollCount >= STABLE_POLLS_FOR_FALLBACK) {
            // This flag stays true until reset even if the region keeps changing afterwards,
            // though canUseFallback still rechecks the current count.
            regionManagerReady = true;
        }
    }

    boolean canUseFallback() {
        return regionManagerReady
                && stableRegionPollCount >= STABLE_POLLS_FOR_FALLBACK
                && consecutiveNoRegionPolls >= NO_REGION_POLLS_FOR_FALLBACK;
    }

    void updateNoRegionPolling(String nextEffective) {
        if (nextEffective == null) {
            consecutiveNoRegionPolls++;
        } else {
            consecutiveNoRegionPolls = 0;
        }
    }

    String resolveEffectiveRegion(String startRegionId, List<Region> activeChain) {
        List<String> chainIds = null;
        if (activeChain != null && !activeChain.isEmpty()) {
            chainIds = new ArrayList<>(activeChain.size());
            for (Region r : activeChain) {
                // Null or blank ids become null placeholders, so the list keeps the chain's length
                // and order for MusicRuntimeLogic.
                if (r != null && r.getId() != null && !r.getId().isBlank()) {
                    chainIds.add(r.getId());
                } else {
                    chainIds.add(null);
                }
            }
        }
        String fromChain = MusicRuntimeLogic.resolveEffectiveRegionId(chainIds, this::regionHasMusic);
        if (fromChain != null) {
            return fromChain;
        }
        // This is reached only when the chain yields nothing; the deepest region itself is used
        // only if it has music.
        if (startRegionId != null && !startRegionId.isBlank()) {
            return regionHasMusic(startRegionId) ? startRegionId : null;
        }
        return null;
    }

    /**
     * A region has music when its view has a priority track that normalizes to non-null or a
     * non-empty track list; a region without a view never has music.
     */
    private boolean regionHasMusic(String regionId) {
        ClientMusicConfigState.RegionMusicView view = ArdaMusicClient.getMusicConfigState().getRegion(regionId);
        if (view == null) {
            return false;
        }
        boolean hasPriority = MusicRuntimeStrings.normalize(view.priorityTrack) != null;
        boolean hasTracks = view.tracks != null && !view.tracks.isEmpty();
        return hasPriority || hasTracks;
    }

    boolean isTrackValidInScope(String trackId, String scopeEffectiveRegionId, String scopeId, Predicate<String> isPlayable) {
        if (trackId == null || scopeId == null || !isPlayable.test(trackId)) {
            return false;
        }
        // The fallback scope ignores the region id and checks the current world's fallback list,
        // read through the global client instance.
        if ("fallback".equals(scopeId)) {
            class_310 client = class_310.method_1551();
            List<String> fallback = ArdaMusicClient.getMusicConfigState().getEffectiveFallbackTracks(currentWorldId(client));
            return fallback != null && fallback.contains(trackId);
        }
        if (scopeEffectiveRegionId == null) {
            return false;
        }
        ClientMusicConfigState.RegionMusicView view = ArdaMusicClient.getMusicConfigState().getRegion(scopeEffectiveRegionId);
        if (view == null) {
            return false;
        }
        // The priority track is compared after normalizing, while list entries are compared as
        // stored.
        if (MusicRuntimeStrings.safeEquals(trackId, MusicRuntimeStrings.normalize(view.priorityTrack))) {
            return true;
        }
        return view.tracks != null && view.tracks.contains(trackId);
    }

    ClientMusicConfigState.RegionMusicView getActivePlaybackView() {
        if (effectiveRegionId == null) {
            return null;
        }
        return ArdaMusicClient.getMusicConfigState().getRegion(effectiveRegionId);
    }

    void reset() {
        activeRegionId = null;
        effectiveRegionId = null;
        playbackScopeId = null;
        clearPendingScope();
        lastPolledRegionId = null;
        stableRegionPollCount = 0;
        consecutiveNoRegionPolls = 0;
        regionManagerReady = false;
    }

    /**
     * Builds the id from the world reachable through the client, or returns an empty string when
     * that world is absent.
     */
    static String currentWorldId(class_310 client) {
        if (client != null && client.field_1687 != null) {
            return client.field_1687.method_27983().method_29177().toString();
        }
        return "";
    }
}
