/*
 * Holds the client's copy of music settings: a global fallback track list, per-world fallback
 * lists, a menu track, fallback fade, crossfade and gap timings, region views keyed by id, and a
 * list of known worlds. Every method is synchronized on the instance, and replaceAll swaps in all
 * settings except known worlds in one locked call. Getters hand out fresh lists and maps, though
 * snapshot and getRegion return the stored RegionMusicView objects themselves.
 */
package mc.ardacraft.ardamusic.client.music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClientMusicConfigState {
    /**
     * Mutable per-region settings held in public fields; tracks starts as an empty list rather
     * than null.
     */
    public static final class RegionMusicView {
        public String priorityTrack;
        public int gapMinSeconds;
        public int gapMaxSeconds;
        public double fadeOutSeconds;
        public double fadeInSeconds;
        public double crossfadeOverlapSeconds;
        public List<String> tracks = new ArrayList<>();
    }

    private List<String> fallbackTracks = new ArrayList<>();
    private Map<String, List<String>> fallbackTracksByWorld = new HashMap<>();
    private String menuTrack;
    /**
     * These defaults apply until the first replaceAll: 2 second fades, no overlap and no gap.
     */
    private double fallbackFadeOutSeconds = 2.0D;
    private double fallbackFadeInSeconds = 2.0D;
    private double fallbackCrossfadeOverlapSeconds = 0.0D;
    private int fallbackGapMinSeconds = 0;
    private int fallbackGapMaxSeconds = 0;
    private final Map<String, RegionMusicView> regions = new HashMap<>();
    private List<String> knownWorlds = new ArrayList<>();

    public synchronized void replaceAll(List<String> fallbackTracks, Map<String, List<String>> fallbackTracksByWorld, String menuTrack,
                                        double fallbackFadeOutSeconds,
                                        double fallbackFadeInSeconds,
                                        double fallbackCrossfadeOverlapSeconds,
                                        int fallbackGapMinSeconds,
                                        int fallbackGapMaxSeconds,
                                        Map<String, RegionMusicView> next) {
        // The incoming list is copied, and null becomes an empty list.
        this.fallbackTracks = fallbackTracks == null ? new ArrayList<>() : new ArrayList<>(fallbackTracks);
        this.fallbackTracksByWorld = new HashMap<>();
        if (fallbackTracksByWorld != null) {
            for (Map.Entry<String, List<String>> e : fallbackTracksByWorld.entrySet()) {
                // Null or blank world keys are dropped; kept keys are stored as given, and a null
                // list becomes an empty one.
                if (e.getKey() == null || e.getKey().isBlank()) {
                    continue;
                }
                List<String> v = e.getValue();
                this.fallbackTracksByWorld.put(e.getKey(), v == null ? new ArrayList<>() : new ArrayList<>(v));
            }
        }
        this.menuTrack = menuTrack;
        this.fallbackFadeOutSeconds = fallbackFadeOutSeconds;
        this.fallbackFadeInSeconds = fallbackFadeInSeconds;
        this.fallbackCrossfadeOverlapSeconds = fallbackCrossfadeOverlapSeconds;
        // Gaps are clamped so that 0 <= min <= max: min -3 and max 1 become 0 and 1, while min 5
        // and max 2 become 5 and 5.
        this.fallbackGapMinSeconds = Math.max(0, fallbackGapMinSeconds);
        this.fallbackGapMaxSeconds = Math.max(this.fallbackGapMinSeconds, fallbackGapMaxSeconds);
        // next must be non-null; the map is rebuilt from its entries, but the RegionMusicView
        // objects themselves are kept rather than copied.
        this.regions.clear();
        this.regions.putAll(next);
    }

    public synchronized List<String> getFallbackTracks() {
        return new ArrayList<>(fallbackTracks);
    }

    /** The world's own fallback list without falling back to the global one; a blank world id gets the global list. */
    public synchronized List<String> getFallbackTracksForWorldOnly(String worldId) {
        if (worldId == null || worldId.isBlank()) {
            return new ArrayList<>(fallbackTracks);
        }
        // The id is trimmed before lookup, so " nether " finds the key "nether".
        List<String> list = fallbackTracksByWorld.get(worldId.trim());
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized List<String> getEffectiveFallbackTracks(String worldId) {
        if (worldId != null && !worldId.isBlank()) {
            List<String> per = fallbackTracksByWorld.get(worldId.trim());
            // A per-world list is used only when it is present and non-empty; an empty list for
            // "nether" falls through to the global list, as does a null or blank id.
            if (per != null && !per.isEmpty()) {
                return new ArrayList<>(per);
            }
        }
        return new ArrayList<>(fallbackTracks);
    }

    public synchronized String getMenuTrack() {
        return menuTrack;
    }

    public synchronized double getFallbackFadeOutSeconds() {
        return fallbackFadeOutSeconds;
    }

    public synchronized double getFallbackFadeInSeconds() {
        return fallbackFadeInSeconds;
    }

    public synchronized double getFallbackCrossfadeOverlapSeconds() {
        return fallbackCrossfadeOverlapSeconds;
    }

    public synchronized int getFallbackGapMinSeconds() {
        return fallbackGapMinSeconds;
    }

    public synchronized int getFallbackGapMaxSeconds() {
        return fallbackGapMaxSeconds;
    }

    public synchronized RegionMusicView getRegion(String regionId) {
        // Returns the stored view, or null for an unknown id; changes to its fields affect this
        // state directly.
        return regions.get(regionId);
    }

    public synchronized Map<String, RegionMusicView> snapshot() {
        return new HashMap<>(regions);
    }

    public synchronized Map<String, List<String>> getFallbackTracksByWorld() {
        Map<String, List<String>> out = new HashMap<>();
        for (Map.Entry<String, List<String>> e : fallbackTracksByWorld.entrySet()) {
            // Each world's list is copied so callers cannot alter the stored lists through the
            // returned map.
            out.put(e.getKey(), e.getValue() == null ? new ArrayList<>() : new ArrayList<>(e.getValue()));
        }
        return out;
    }

    public synchronized List<String> getKnownWorlds() {
        return new ArrayList<>(knownWorlds);
    }

    public synchronized void setKnownWorlds(List<String> next) {
        // Known worlds are set only here, never by replaceAll; null becomes an empty list.
        this.knownWorlds = next == null ? new ArrayList<>() : new ArrayList<>(next);
    }
}
