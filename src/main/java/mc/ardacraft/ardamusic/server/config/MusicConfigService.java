package mc.ardacraft.ardamusic.server.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mc.ardacraft.ardamusic.config.MusicConfig;
import mc.ardacraft.ardamusic.config.RegionMusicConfig;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the server's music config. It loads and migrates music-config.json, changes it through
 * synchronized setters that return an error message or null, and writes the file after every
 * successful change.
 */
public final class MusicConfigService {
    private static final Logger LOGGER = LoggerFactory.getLogger("ardamusic");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String EXT_OGG = ".ogg";
    static final int MIN_GAP_SECONDS = 0;
    static final int MAX_GAP_SECONDS = 600;
    static final double MIN_SECONDS = 0.0D;
    static final double MAX_SECONDS = 30.0D;

    private final Path configDir;
    private final Path libraryDir;
    private final Path configFile;

    private MusicConfig config;

    public MusicConfigService() {
        this(FabricLoader.getInstance().getConfigDir().resolve("arda-music"));
    }

    public MusicConfigService(Path root) {
        this.configDir = root;
        this.libraryDir = root.resolve("library");
        this.configFile = root.resolve("music-config.json");
        this.config = new MusicConfig();
    }

    /**
     * Creates the directories, then loads, upgrades, repairs and rewrites an existing file. On any
     * failure it keeps defaults in memory and does not save.
     */
    public synchronized void initialize() {
        try {
            Files.createDirectories(configDir);
            Files.createDirectories(libraryDir);

            if (Files.exists(configFile)) {
                String json = Files.readString(configFile, StandardCharsets.UTF_8);
                MusicConfig loaded = GSON.fromJson(json, MusicConfig.class);
                this.config = loaded != null ? loaded : new MusicConfig();
                if (config.regions == null) {
                    config.regions = new HashMap<>();
                }
                // These checks are sequential, not else-if, so a v3 file that the first step
                // leaves at version 4 also runs the second step in the same load.
                if (config.version == 3) {
                    MusicConfigMigrations.migrateV3ToV4(config);
                }
                if (config.version == 4) {
                    MusicConfigMigrations.migrateV4ToV5(config);
                }
                // Any other version, including one newer than CURRENT_VERSION, discards the file's
                // contents in favour of defaults.
                if (config.version != MusicConfig.CURRENT_VERSION) {
                    LOGGER.warn(
                            "ArdaMusic requires config version {}. Found version {}. Resetting to defaults.",
                            MusicConfig.CURRENT_VERSION,
                            config.version
                    );
                    this.config = new MusicConfig();
                }
                // Sanitize before saving so the rewritten file holds the repaired values.
                sanitize();
                save();
            } else {
                // A missing file is written out with defaults.
                save();
            }
        } catch (Exception e) {
            LOGGER.error("Failed to initialize music config, using defaults.", e);
            this.config = new MusicConfig();
        }
    }

    public synchronized Path getLibraryDir() {
        return libraryDir;
    }

    public synchronized MusicConfig snapshot() {
        // Deep copy via a JSON round trip
        String json = GSON.toJson(config);
        MusicConfig copy = GSON.fromJson(json, MusicConfig.class);
        // Guarantees callers a non-null regions map even if the serialized form had none.
        if (copy.regions == null) {
            copy.regions = new HashMap<>();
        }
        return copy;
    }

    /**
     * A null or blank trackId clears the priority track. Otherwise the track must be .ogg and must
     * not already be one of the region's shuffle tracks.
     */
    public synchronized String setPriorityTrack(String regionId, String trackId) {
        if (trackId != null && !trackId.isBlank() && !isValidTrack(trackId)) {
            return "Priority track must be a .ogg file.";
        }
        // An unknown region id gets a default entry here.
        RegionMusicConfig region = config.regions.computeIfAbsent(regionId, key -> new RegionMusicConfig());
        String normalized = normalize(trackId);
        if (normalized != null && region.tracks.contains(normalized)) {
            return "Priority track cannot also exist in shuffle tracks.";
        }
        region.priorityTrack = normalized;
        save();
        return null;
    }

    public synchronized String addTrack(String regionId, String trackId) {
        if (!isValidTrack(trackId)) {
            return "Track must be a .ogg file.";
        }
        RegionMusicConfig region = config.regions.computeIfAbsent(regionId, key -> new RegionMusicConfig());
        String normalized = normalize(trackId);
        // normalized is non-null because isValidTrack passed. The priority track and the shuffle
        // list are kept disjoint.
        if (normalized.equals(region.priorityTrack)) {
            return "Track is already set as priority track.";
        }
        if (region.tracks.contains(normalized)) {
            return "Track already exists in this region.";
        }
        region.tracks.add(normalized);
        save();
        return null;
    }

    public synchronized String removeTrack(String regionId, String trackId) {
        RegionMusicConfig region = config.regions.computeIfAbsent(regionId, key -> new RegionMusicConfig());
        String normalized = normalize(trackId);
        // Removal matches the normalized id, so "a\\b.ogg" removes "a/b.ogg".
        boolean removed = region.tracks.remove(normalized);
        if (!removed) {
            return "Track is not assigned to this region.";
        }
        save();
        return null;
    }

    /**
     * Replaces the whole fallback list with at most one track; a null or blank id clears it.
     */
    public synchronized String setFallbackTrack(String trackId) {
        List<String> list = new ArrayList<>();
        String normalized = normalize(trackId);
        if (normalized != null) {
            if (!isValidTrack(normalized)) {
                return "Fallback track must be a .ogg file.";
            }
            list.add(normalized);
        }
        config.fallbackTracks = list;
        save();
        return null;
    }

    /**
     * @return {@code null} on success, or an error message
     */
    public synchronized String setFallbackTracks(List<String> trackIds) {
        List<String> normalized = normalizeFallbackTrackList(trackIds);
        if (normalized == null) {
            return "Fallback tracks must be .ogg files.";
        }
        config.fallbackTracks = normalized;
        save();
        return null;
    }

    /**
     * Per-world fallback list. A list that is empty after normalization removes the world override.
     *
     * @return {@code null} on success, or an error message
     */
    public synchronized String setFallbackTracksForWorld(String worldId, List<String> trackIds) {
        String worldKey = normalizeWorldKey(worldId);
        if (worldKey == null) {
            return "World id cannot be empty.";
        }
        List<String> normalized = normalizeFallbackTrackList(trackIds);
        if (normalized == null) {
            return "Fallback tracks must be .ogg files.";
        }
        if (config.fallbackTracksByWorld == null) {
            config.fallbackTracksByWorld = new HashMap<>();
        }
        if (normalized.isEmpty()) {
            config.fallbackTracksByWorld.remove(worldKey);
        } else {
            config.fallbackTracksByWorld.put(worldKey, normalized);
        }
        save();
        return null;
    }

    /**
     * Returns null if any non-blank entry is not .ogg, so a list is accepted whole or not at all.
     * Blanks are skipped and duplicates keep their first position; e.g. [" a.ogg", "", "a.ogg"]
     * becomes ["a.ogg"].
     */
    private List<String> normalizeFallbackTrackList(List<String> trackIds) {
        List<String> normalized = new ArrayList<>();
        for (String track : trackIds) {
            String clean = normalize(track);
            if (clean == null) {
                continue;
            }
            if (!isValidTrack(clean)) {
                return null;
            }
            if (!normalized.contains(clean)) {
                normalized.add(clean);
            }
        }
        return normalized;
    }

    /** Trims the world id and converts backslashes to slashes; blank ids become {@code null}. */
    static String normalizeWorldKey(String worldId) {
        if (worldId == null) {
            return null;
        }
        String trimmed = worldId.trim();
        return trimmed.isEmpty() ? null : trimmed.replace("\\", "/");
    }

    /**
     * A null or blank id clears the menu track.
     */
    public synchronized String setMenuTrack(String trackId) {
        if (trackId != null && !trackId.isBlank() && !isValidTrack(trackId)) {
            return "Menu track must be a .ogg file.";
        }
        config.menuTrack = normalize(trackId);
        save();
        return null;
    }

    /**
     * Global fallback playlist fade / delay tuning.
     *
     * @return {@code null} on success, or an error message
     */
    public synchronized String setFallbackPlayback(double fadeOutSeconds, double fadeInSeconds, double crossfadeOverlapSeconds, int gapMinSeconds, int gapMaxSeconds) {
        // The setters reject out-of-range values instead of clamping them as the sanitizer does,
        // so a rejected call leaves the stored values unchanged.
        if (fadeOutSeconds < MIN_SECONDS || fadeOutSeconds > MAX_SECONDS) {
            return "Fallback fade-out must be between 0 and 30 seconds.";
        }
        if (fadeInSeconds < MIN_SECONDS || fadeInSeconds > MAX_SECONDS) {
            return "Fallback fade-in must be between 0 and 30 seconds.";
        }
        if (crossfadeOverlapSeconds < MIN_SECONDS || crossfadeOverlapSeconds > MAX_SECONDS) {
            return "Fallback crossfade overlap must be between 0 and 30 seconds.";
        }
        if (gapMinSeconds < MIN_GAP_SECONDS || gapMinSeconds > MAX_GAP_SECONDS
                || gapMaxSeconds < MIN_GAP_SECONDS || gapMaxSeconds > MAX_GAP_SECONDS) {
            return "Fallback gap range must be between 0 and 600 seconds.";
        }
        if (gapMinSeconds > gapMaxSeconds) {
            return "Fallback gap min cannot exceed gap max.";
        }
        // E.g. with fade-out 2 and fade-in 4, an overlap of up to 2 is accepted and 2.5 is
        // rejected.
        double maxOverlap = Math.min(fadeOutSeconds, fadeInSeconds);
        if (crossfadeOverlapSeconds > maxOverlap) {
            return "Fallback crossfade overlap cannot exceed min(fade-out, fade-in).";
        }
        config.fallbackFadeOutSeconds = fadeOutSeconds;
        config.fallbackFadeInSeconds = fadeInSeconds;
        config.fallbackCrossfadeOverlapSeconds = crossfadeOverlapSeconds;
        config.fallbackGapMinSeconds = gapMinSeconds;
        config.fallbackGapMaxSeconds = gapMaxSeconds;
        save();
        return null;
    }

    /**
     * Update region playback tuning.
     *
     * @return {@code null} on success, or an error message
     */
    public synchronized String setRegionPlayback(
            String regionId,
            int gapMinSeconds,
            int gapMaxSeconds,
            double fadeOutSeconds,
            double fadeInSeconds,
            double crossfadeOverlapSeconds
    ) {
        if (gapMinSeconds < MIN_GAP_SECONDS || gapMinSeconds > MAX_GAP_SECONDS || gapMaxSeconds < MIN_GAP_SECONDS || gapMaxSeconds > MAX_GAP_SECONDS) {
            return "Gap range must be between 0 and 600 seconds.";
        }
        if (gapMinSeconds > gapMaxSeconds) {
            return "Gap min cannot exceed gap max.";
        }
        if (fadeOutSeconds < MIN_SECONDS || fadeOutSeconds > MAX_SECONDS || fadeInSeconds < MIN_SECONDS || fadeInSeconds > MAX_SECONDS || crossfadeOverlapSeconds < MIN_SECONDS || crossfadeOverlapSeconds > MAX_SECONDS) {
            return "Fade/crossfade values must be between 0 and 30 seconds.";
        }
        if (crossfadeOverlapSeconds > Math.min(fadeOutSeconds, fadeInSeconds)) {
            return "Crossfade overlap cannot exceed min(fade-out, fade-in).";
        }
        RegionMusicConfig region = config.regions.computeIfAbsent(regionId, key -> new RegionMusicConfig());
        region.gapMinSeconds = gapMinSeconds;
        region.gapMaxSeconds = gapMaxSeconds;
        region.fadeOutSeconds = fadeOutSeconds;
        region.fadeInSeconds = fadeInSeconds;
        region.crossfadeOverlapSeconds = crossfadeOverlapSeconds;
        save();
        return null;
    }

    /**
     * The extension check ignores case and runs on the normalized id, so " Song.OGG " is valid.
     */
    static boolean isValidTrack(String trackId) {
        String normalized = normalize(trackId);
        return normalized != null && normalized.toLowerCase(Locale.ROOT).endsWith(EXT_OGG);
    }

    /**
     * Trims and turns backslashes into slashes so both path styles compare equal; blank becomes
     * null. E.g. " music\\a.ogg " becomes "music/a.ogg".
     */
    static String normalize(String trackId) {
        if (trackId == null) {
            return null;
        }
        String cleaned = trackId.trim().replace("\\", "/");
        return cleaned.isEmpty() ? null : cleaned;
    }

    private void sanitize() {
        MusicConfigSanitizer.sanitize(config);
    }

    /**
     * NaN and infinities get the fallback, because Math.max and Math.min would pass NaN straight
     * through.
     */
    static double clamp(double value, double min, double max, double fallback) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Writes a .tmp sibling and then moves it over the file atomically, so an interrupted write
     * leaves the previous file intact. Failures are rethrown unchecked; the caller's in-memory
     * change stays applied.
     */
    private void save() {
        try {
            Files.createDirectories(configDir);
            Path tmp = configFile.resolveSibling(configFile.getFileName() + ".tmp");
            String json = GSON.toJson(config);
            Files.writeString(tmp, json, StandardCharsets.UTF_8);
            Files.move(tmp, configFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new RuntimeException("Failed to save music config", e);
        }
    }
}
