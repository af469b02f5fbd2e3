/*
 * Moves the music configuration between the JSON file under the Fabric config directory and the
 * client's in-memory state. At most two reads happen at startup. The pre-launch read parks the
 * parsed config in a volatile field. The one-time client-initialization hydrate takes that cached
 * value, or reads the file itself if there is none, then copies sanitized values into
 * ClientMusicConfigState and tells both music runtimes to reload. Any failure while reading is
 * logged and treated as if no file existed. Writing goes the other way: the server-synced view
 * objects become a MusicConfig, which replaces the file through a temporary sibling.
 */
package mc.ardacraft.ardamusic.client.music;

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
import java.util.Map;

import mc.ardacraft.ardamusic.ArdaMusic;
import mc.ardacraft.ardamusic.config.MusicConfig;
import mc.ardacraft.ardamusic.config.RegionMusicConfig;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads {@code music-config.json} early (pre-launch or client initialization) and writes
 * server-synced snapshots back to it in the Fabric config dir.
 */
public final class ClientMusicConfigPersistence {
    /**
     * Pretty printing writes the JSON indented over several lines, and the same instance parses it
     * back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Holds the config parsed before launch until hydrateClientStateEarly takes it, and null means
     * nothing is cached. The field is volatile so a value written during pre-launch is visible to
     * whichever thread runs client initialization.
     */
    private static volatile MusicConfig pendingEarlyHydrate;

    private ClientMusicConfigPersistence() {
    }

    public static Path musicConfigPath() {
        // This is the same location writeSyncedSnapshot writes to, so the next launch reads what
        // the last sync stored.
        return FabricLoader.getInstance().getConfigDir().resolve("arda-music").resolve("music-config.json");
    }

    /** Call from {@link mc.ardacraft.ardamusic.client.ArdaMusicClientPreLaunch} — reads JSON only (no Minecraft client). */
    public static void preLaunchReadFromDisk() {
        MusicConfig parsed = readMusicConfigFromDisk();
        // A missing or unreadable file leaves any earlier cached value in place rather than
        // clearing it.
        if (parsed != null) {
            pendingEarlyHydrate = parsed;
        }
    }

    /** Call once from {@link mc.ardacraft.ardamusic.client.ArdaMusicClient#onInitializeClient}: uses pre-launch cache or reads again. */
    public static void hydrateClientStateEarly(ClientMusicConfigState state, RegionMusicRuntime regionRuntime, MenuMusicRuntime menuRuntime) {
        // The cached value is read and then cleared so it is used at most once, and a later call
        // falls through to a fresh disk read.
        MusicConfig c = pendingEarlyHydrate;
        pendingEarlyHydrate = null;
        if (c == null) {
            c = readMusicConfigFromDisk();
        }
        // When there is no usable config, the state and runtimes are left exactly as they are.
        if (c == null) {
            return;
        }
        applyMusicConfigToState(c, state);
        // The runtimes are notified only after the state has been replaced, so they reload from
        // the new values.
        regionRuntime.onConfigUpdated();
        menuRuntime.onConfigUpdated();
    }

    private static MusicConfig readMusicConfigFromDisk() {
        try {
            Path file = musicConfigPath();
            // A missing file, or a directory at that path, returns null without logging anything.
            if (!Files.isRegularFile(file)) {
                return null;
            }
            String json = Files.readString(file, StandardCharsets.UTF_8);
            MusicConfig loaded = GSON.fromJson(json, MusicConfig.class);
            // Gson returns null for an empty or whitespace-only file rather than throwing.
            if (loaded == null) {
                return null;
            }
            // A file without a regions key gets an empty map, so applyMusicConfigToState can
            // iterate without a null check.
            if (loaded.regions == null) {
                loaded.regions = new HashMap<>();
            }
            // Migration may throw, and so may malformed JSON. The catch below turns either into a
            // warning and a null result, so a bad file behaves like no file.
            migrateIfNeeded(loaded);
            return loaded;
        } catch (Exception e) {
            ArdaMusic.LOGGER.warn("ArdaMusic: could not read client music-config.json for early hydrate.", e);
            return null;
        }
    }

    private static void migrateIfNeeded(MusicConfig config) {
        // The steps run in sequence, so a version 3 file passes through 4 and ends at 5 in one
        // call. Version 3 also gains an empty per-world fallback map.
        if (config.version == 3) {
            config.version = 4;
            if (config.fallbackTracksByWorld == null) {
                config.fallbackTracksByWorld = new HashMap<>();
            }
        }
        if (config.version == 4) {
            config.version = 5;
        }
        // Any version left unequal to CURRENT_VERSION throws, for example 2 or an unknown higher
        // number.
        if (config.version != MusicConfig.CURRENT_VERSION) {
            throw new IllegalStateException("ArdaMusic requires config version 5, found " + config.version);
        }
    }

    private static void applyMusicConfigToState(MusicConfig c, ClientMusicConfigState state) {
        // Builds new view objects, so the state receives copies and later changes to the parsed
        // config do not reach it.
        Map<String, ClientMusicConfigState.RegionMusicView> regions = new HashMap<>();
        for (Map.Entry<String, RegionMusicConfig> e : c.regions.entrySet()) {
            RegionMusicConfig r = e.getValue();
            // A region whose JSON value is null is dropped rather than mapped.
            if (r == null) {
                continue;
            }
            ClientMusicConfigState.RegionMusicView v = new ClientMusicConfigState.RegionMusicView();
            v.priorityTrack = blankToNull(r.priorityTrack);
            // Negative gaps clamp to zero and the max is raised to at least the min. For example,
            // gapMin -5 and gapMax 3 give 0 and 3, while gapMin 10 and gapMax 4 give 10 and 10.
            v.gapMinSeconds = Math.max(0, r.gapMinSeconds);
            v.gapMaxSeconds = Math.max(v.gapMinSeconds, r.gapMaxSeconds);
            v.fadeOutSeconds = Math.max(0.0, r.fadeOutSeconds);
            v.fadeInSeconds = Math.max(0.0, r.fadeInSeconds);
            v.crossfadeOverlapSeconds = Math.max(0.0, r.crossfadeOverlapSeconds);
            v.tracks = r.tracks == null ? new ArrayList<>() : new ArrayList<>(r.tracks);
            regions.put(e.getKey(), v);
        }
        Map<String, List<String>> byWorld = new HashMap<>();
        if (c.fallbackTracksByWorld != null) {
            for (Map.Entry<String, List<String>> e : c.fallbackTracksByWorld.entrySet()) {
                // World keys that are null or blank are skipped, and null track lists become empty
                // lists.
                if (e.getKey() != null && !e.getKey().isBlank()) {
                    List<String> raw = e.getValue();
                    byWorld.put(e.getKey(), raw == null ? new ArrayList<>() : new ArrayList<>(raw));
                }
            }
        }
        // Unlike the region gaps, the fallback gap max here is only clamped at zero and is not
        // raised to the fallback min.
        state.replaceAll(
                c.fallbackTracks == null ? new ArrayList<>() : new ArrayList<>(c.fallbackTracks),
                byWorld,
                blankToNull(c.menuTrack),
                Math.max(0.0, c.fallbackFadeOutSeconds),
                Math.max(0.0, c.fallbackFadeInSeconds),
                Math.max(0.0, c.fallbackCrossfadeOverlapSeconds),
                Math.max(0, c.fallbackGapMinSeconds),
                Math.max(0, c.fallbackGapMaxSeconds),
                regions
        );
    }

    /**
     * Whitespace-only track names count as absent, so callers only need to test for null.
     */
    private static String blankToNull(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }
        return s;
    }

    /**
     * Writes the server-provided snapshot to {@code config/arda-music/music-config.json} so the next launch
     * can reapply the same state before in-memory sync runs.
     */
    public static void writeSyncedSnapshot(
            List<String> fallbackTracks,
            Map<String, List<String>> fallbackTracksByWorld,
            String menuTrack,
            double fallbackFadeOutSeconds,
            double fallbackFadeInSeconds,
            double fallbackCrossfadeOverlapSeconds,
            int fallbackGapMinSeconds,
            int fallbackGapMaxSeconds,
            Map<String, ClientMusicConfigState.RegionMusicView> regions
    ) {
        try {
            // Creates the directory on the first write, since the read path only checks for the
            // file.
            Path root = FabricLoader.getInstance().getConfigDir().resolve("arda-music");
            Files.createDirectories(root);
            Path configFile = root.resolve("music-config.json");

            MusicConfig out = new MusicConfig();
            out.version = MusicConfig.CURRENT_VERSION;
            out.fallbackTracks = fallbackTracks == null ? new ArrayList<>() : new ArrayList<>(fallbackTracks);
            out.fallbackTracksByWorld = new HashMap<>();
            if (fallbackTracksByWorld != null) {
                for (Map.Entry<String, List<String>> e : fallbackTracksByWorld.entrySet()) {
                    if (e.getKey() == null || e.getKey().isBlank()) {
                        continue;
                    }
                    List<String> v = e.getValue();
                    out.fallbackTracksByWorld.put(e.getKey(), v == null ? new ArrayList<>() : new ArrayList<>(v));
                }
            }
            out.menuTrack = menuTrack;
            out.fallbackFadeOutSeconds = fallbackFadeOutSeconds;
            out.fallbackFadeInSeconds = fallbackFadeInSeconds;
            out.fallbackCrossfadeOverlapSeconds = fallbackCrossfadeOverlapSeconds;
            out.fallbackGapMinSeconds = Math.max(0, fallbackGapMinSeconds);
            // Here the fallback gap max is raised to at least the min, so min 8 and max 2 store 8
            // and 8. The fade values are written as given, without clamping.
            out.fallbackGapMaxSeconds = Math.max(out.fallbackGapMinSeconds, fallbackGapMaxSeconds);

            // Region views are copied field by field into new config objects, and each track list
            // is duplicated so the written config shares no list with the live state.
            for (Map.Entry<String, ClientMusicConfigState.RegionMusicView> e : regions.entrySet()) {
                ClientMusicConfigState.RegionMusicView v = e.getValue();
                RegionMusicConfig r = new RegionMusicConfig();
                r.priorityTrack = v.priorityTrack;
                r.gapMinSeconds = v.gapMinSeconds;
                r.gapMaxSeconds = v.gapMaxSeconds;
                r.fadeOutSeconds = v.fadeOutSeconds;
                r.fadeInSeconds = v.fadeInSeconds;
                r.crossfadeOverlapSeconds = v.crossfadeOverlapSeconds;
                r.tracks = v.tracks == null ? new ArrayList<>() : new ArrayList<>(v.tracks);
                out.regions.put(e.getKey(), r);
            }

            // Writing to a .tmp sibling and then moving it over the target means a reader sees
            // either the old file or the complete new one, never a partial write.
            Path tmp = configFile.resolveSibling(configFile.getFileName() + ".tmp");
            String json = GSON.toJson(out);
            Files.writeString(tmp, json, StandardCharsets.UTF_8);
            // If the file system cannot move atomically, the move throws and the catch logs it.
            // The old file stays in place and the .tmp file is left behind.
            Files.move(tmp, configFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            ArdaMusic.LOGGER.warn("Failed to write client music-config.json after server sync.", e);
        }
    }
}
