package mc.ardacraft.ardamusic.server.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mc.ardacraft.ardamusic.config.MusicConfig;
import mc.ardacraft.ardamusic.config.RegionMusicConfig;

/**
 * Repairs a loaded config in place so every field falls within the ranges the setters in
 * MusicConfigService enforce. MusicConfigService.initialize calls it after migration.
 */
final class MusicConfigSanitizer {
    private MusicConfigSanitizer() {
    }

    static void sanitize(MusicConfig config) {
        // Stamp the current version so the next save writes the current format, whatever version
        // was read.
        config.version = MusicConfig.CURRENT_VERSION;

        if (config.fallbackTracks == null) {
            config.fallbackTracks = new ArrayList<>();
        }
        // Drops null, blank and non-.ogg entries. Surviving entries keep their original spelling;
        // only the per-world lists below are stored in normalized form.
        config.fallbackTracks.removeIf(track -> MusicConfigService.normalize(track) == null
                || !MusicConfigService.isValidTrack(track));
        if (config.fallbackTracksByWorld == null) {
            config.fallbackTracksByWorld = new HashMap<>();
        } else {
            // Rebuilt as a new map with keys in their original order. If two raw keys normalize to
            // the same world, the later entry replaces the earlier one.
            LinkedHashMap<String, List<String>> next = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : config.fallbackTracksByWorld.entrySet()) {
                String world = MusicConfigService.normalizeWorldKey(entry.getKey());
                if (world == null) {
                    continue;
                }
                List<String> cleaned = new ArrayList<>();
                if (entry.getValue() != null) {
                    for (String track : entry.getValue()) {
                        String normalized = MusicConfigService.normalize(track);
                        if (normalized != null && MusicConfigService.isValidTrack(normalized) && !cleaned.contains(normalized)) {
                            cleaned.add(normalized);
                        }
                    }
                }
                // Worlds left with no valid tracks are dropped, matching
                // setFallbackTracksForWorld, where an empty list removes the override.
                if (!cleaned.isEmpty()) {
                    next.put(world, cleaned);
                }
            }
            config.fallbackTracksByWorld = next;
        }
        // NaN or infinite values reset to the default (2 s for fades, 0 s for overlap); finite
        // values are clamped to 0..30.
        config.fallbackFadeOutSeconds = MusicConfigService.clamp(config.fallbackFadeOutSeconds, MusicConfigService.MIN_SECONDS, MusicConfigService.MAX_SECONDS, 2.0D);
        config.fallbackFadeInSeconds = MusicConfigService.clamp(config.fallbackFadeInSeconds, MusicConfigService.MIN_SECONDS, MusicConfigService.MAX_SECONDS, 2.0D);
        config.fallbackCrossfadeOverlapSeconds = MusicConfigService.clamp(config.fallbackCrossfadeOverlapSeconds, MusicConfigService.MIN_SECONDS, MusicConfigService.MAX_SECONDS, 0.0D);
        // Overlap may not exceed the shorter fade, e.g. fade-out 1.5 and fade-in 3 turn an overlap
        // of 2 into 1.5. This must run after both fades are clamped.
        double maxOverlap = Math.min(config.fallbackFadeOutSeconds, config.fallbackFadeInSeconds);
        if (config.fallbackCrossfadeOverlapSeconds > maxOverlap) {
            config.fallbackCrossfadeOverlapSeconds = maxOverlap;
        }
        // Min is clamped to 0..600 first, then max is raised to at least min, so min <= max always
        // holds; e.g. min 700 and max 100 both become 600.
        config.fallbackGapMinSeconds = Math.max(MusicConfigService.MIN_GAP_SECONDS,
                Math.min(MusicConfigService.MAX_GAP_SECONDS, config.fallbackGapMinSeconds));
        config.fallbackGapMaxSeconds = Math.max(config.fallbackGapMinSeconds,
                Math.min(MusicConfigService.MAX_GAP_SECONDS, config.fallbackGapMaxSeconds));

        // Regions get the same rules as the fallback settings. Null region entries are skipped
        // rather than removed, and a null track list becomes empty.
        for (RegionMusicConfig region : config.regions.values()) {
            if (region == null) {
                continue;
            }
            if (region.tracks == null) {
                region.tracks = new ArrayList<>();
            }
            region.gapMinSeconds = Math.max(MusicConfigService.MIN_GAP_SECONDS, Math.min(MusicConfigService.MAX_GAP_SECONDS, region.gapMinSeconds));
            region.gapMaxSeconds = Math.max(region.gapMinSeconds, Math.min(MusicConfigService.MAX_GAP_SECONDS, region.gapMaxSeconds));
            region.fadeOutSeconds = MusicConfigService.clamp(region.fadeOutSeconds, MusicConfigService.MIN_SECONDS, MusicConfigService.MAX_SECONDS, 2.0D);
            region.fadeInSeconds = MusicConfigService.clamp(region.fadeInSeconds, MusicConfigService.MIN_SECONDS, MusicConfigService.MAX_SECONDS, 2.0D);
            region.crossfadeOverlapSeconds = MusicConfigService.clamp(region.crossfadeOverlapSeconds, MusicConfigService.MIN_SECONDS, MusicConfigService.MAX_SECONDS, 0.0D);
            double regionMaxOverlap = Math.min(region.fadeOutSeconds, region.fadeInSeconds);
            if (region.crossfadeOverlapSeconds > regionMaxOverlap) {
                region.crossfadeOverlapSeconds = regionMaxOverlap;
            }
        }
    }
}
