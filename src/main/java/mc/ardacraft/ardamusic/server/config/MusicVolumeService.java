/*
 * Keeps per-track volume multipliers in memory and mirrors them to a JSON file. Call initialize
 * first. It creates the file holding an empty version-1 document if none exists, then replaces the
 * map with the file's clamped entries, falling back to an empty map on any read or parse problem.
 * setVolume and removeVolume change the map and then rewrite the whole file through a temp file
 * and a move. getVolume and snapshot only read. Every public instance method locks on the service,
 * and the private save runs only inside setVolume and removeVolume, so it always holds that lock.
 */
package mc.ardacraft.ardamusic.server.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side persistence for per-track playback volume modifiers.
 * Stored under config/arda-music/music-volumes.json.
 * Values are normalized to default 1.0; entries at 1.0 are omitted.
 */
public final class MusicVolumeService {
    /**
     * Every stored or returned volume lies in the range MIN_VOLUME to MAX_VOLUME, and
     * DEFAULT_VOLUME means no override.
     */
    public static final float DEFAULT_VOLUME = 1f;
    public static final float MIN_VOLUME = 0f;
    public static final float MAX_VOLUME = 2f;

    private static final int FILE_VERSION = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger("ardamusic");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    /**
     * Maps a track id to its clamped volume. initialize swaps in a new map instead of clearing
     * this one, and it can load entries of exactly 1.0, which setVolume never stores.
     */
    private Map<String, Float> volumes = new HashMap<>();

    public MusicVolumeService() {
        this(FabricLoader.getInstance().getConfigDir().resolve("arda-music").resolve("music-volumes.json"));
    }

    public MusicVolumeService(Path file) {
        this.file = file;
    }

    public synchronized void initialize() {
        try {
            Files.createDirectories(file.getParent());
            if (!Files.isRegularFile(file)) {
                // Seeds a missing file with an empty version-1 document, so the read below always
                // has text to parse.
                Files.writeString(file, "{\n  \"version\": 1,\n  \"volumes\": {}\n}\n", StandardCharsets.UTF_8);
            }

            String json = Files.readString(file, StandardCharsets.UTF_8);
            VolumeDocument document = GSON.fromJson(json, VolumeDocument.class);
            // A blank file parses to null, and an explicit null "volumes" value leaves the map
            // null. Both load as no overrides.
            if (document == null || document.volumes == null) {
                this.volumes = new HashMap<>();
                return;
            }
            // Version 0 is accepted alongside 1. Any other version empties the map but leaves the
            // file as it is until the next successful save rewrites it with only the new entries.
            if (document.version != 0 && document.version != FILE_VERSION) {
                LOGGER.warn("ArdaMusic: music-volumes.json version {} unsupported (expected {}); using defaults.",
                        document.version, FILE_VERSION);
                this.volumes = new HashMap<>();
                return;
            }

            Map<String, Float> loaded = new HashMap<>();
            for (Map.Entry<String, Float> e : document.volumes.entrySet()) {
                // Skips blank ids and null values and clamps the rest, so 3.5 loads as 2.0 and -1
                // loads as 0.0.
                if (e.getKey() == null || e.getKey().isBlank() || e.getValue() == null) continue;
                loaded.put(e.getKey(), clampVolume(e.getValue()));
            }
            this.volumes = loaded;
        } catch (Exception e) {
            LOGGER.error("Failed to read music-volumes.json, using default volumes.", e);
            this.volumes = new HashMap<>();
        }
    }

    public synchronized float getVolume(String trackId) {
        if (trackId == null || trackId.isBlank()) return DEFAULT_VOLUME;
        Float stored = volumes.get(trackId);
        if (stored == null) return DEFAULT_VOLUME;
        // Blank or unknown ids get 1.0. Stored values are clamped again on read, so the 0 to 2
        // range holds on every return.
        return clampVolume(stored);
    }

    /** @return null on success, otherwise user-facing error message */
    public synchronized String setVolume(String trackId, float volume) {
        if (trackId == null || trackId.isBlank()) return "Track id is required.";
        float clamped = clampVolume(volume);
        // Values within 0.0001 of 1.0 count as the default. For example, 1.00005 removes the entry
        // instead of storing it, and 5.0 clamps to 2.0 and is stored.
        if (Math.abs(clamped - DEFAULT_VOLUME) < 0.0001f) {
            return removeVolume(trackId);
        }
        volumes.put(trackId, clamped);
        return save();
    }

    /** @return null on success, otherwise user-facing error message */
    public synchronized String removeVolume(String trackId) {
        if (trackId == null || trackId.isBlank()) return "Track id is required.";
        // Removing an id that is not present succeeds without touching the file.
        if (volumes.remove(trackId) == null) return null;
        return save();
    }

    public synchronized Map<String, Float> snapshot() {
        // Returns a copy, so callers can iterate it or change it without holding the lock or
        // altering the service's map.
        return new HashMap<>(volumes);
    }

    public static float clampVolume(float volume) {
        // Limits the value to the range 0 to 2. For example, 2.5 becomes 2.0, -0.3 becomes 0.0,
        // and 0.7 is unchanged.
        return Math.max(MIN_VOLUME, Math.min(MAX_VOLUME, volume));
    }

    private String save() {
        try {
            Files.createDirectories(file.getParent());
            VolumeDocument document = new VolumeDocument();
            document.version = FILE_VERSION;
            document.volumes = new HashMap<>();
            // Filters again so the written file never contains blank ids, null values or default
            // 1.0 entries, even if initialize loaded such entries.
            for (Map.Entry<String, Float> e : volumes.entrySet()) {
                if (e.getKey() == null || e.getKey().isBlank() || e.getValue() == null) continue;
                float clamped = clampVolume(e.getValue());
                if (Math.abs(clamped - DEFAULT_VOLUME) < 0.0001f) continue;
                document.volumes.put(e.getKey(), clamped);
            }
            // Writes to "<name>.tmp" next to the target, then moves it over the target atomically,
            // so readers see either the old file or the complete new one.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(document) + "\n", StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return null;
        } catch (Exception e) {
            LOGGER.error("Failed to write music-volumes.json", e);
            return "Failed to write music-volumes.json";
        }
    }

    /**
     * Gson maps this class to and from the file's JSON shape, {"version": n, "volumes": {id:
     * volume}}. The field defaults apply when a key is absent.
     */
    private static final class VolumeDocument {
        public int version = FILE_VERSION;
        public Map<String, Float> volumes = new HashMap<>();
    }
}
