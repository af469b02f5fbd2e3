package mc.ardacraft.ardamusic.server.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds title and composer credits keyed by the track id exactly as given, backed by
 * music-credits.json. Keys are not normalized.
 */
public final class MusicCreditsService {
    private static final Logger LOGGER = LoggerFactory.getLogger("ardamusic");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final class CreditEntry {
        public String title;
        public String composer;
    }

    private static final class CreditsDocument {
        public Map<String, CreditEntry> credits = new HashMap<>();
    }

    private final Path file;
    private Map<String, CreditEntry> credits = new HashMap<>();

    public MusicCreditsService() {
        this(FabricLoader.getInstance().getConfigDir().resolve("arda-music").resolve("music-credits.json"));
    }

    public MusicCreditsService(Path file) {
        this.file = file;
    }

    public synchronized void initialize() {
        try {
            Files.createDirectories(file.getParent());
            // A missing file is seeded with an empty credits object, so the read below always has
            // input.
            if (!Files.isRegularFile(file)) {
                Files.writeString(file, "{\n  \"credits\": {}\n}\n", StandardCharsets.UTF_8);
            }
            String json = Files.readString(file, StandardCharsets.UTF_8);
            CreditsDocument document = GSON.fromJson(json, CreditsDocument.class);
            // Gson returns null for empty input, and an explicit "credits": null leaves the map
            // null; in both cases the service starts empty.
            if (document == null || document.credits == null) {
                this.credits = new HashMap<>();
            } else {
                this.credits = new HashMap<>(document.credits);
            }
        } catch (Exception e) {
            // Read or parse errors leave no credits instead of failing startup, and the file on
            // disk is not rewritten.
            LOGGER.error("Failed to read music-credits.json, starting with no credits.", e);
            this.credits = new HashMap<>();
        }
    }

    public synchronized CreditEntry getCredit(String trackId) {
        if (trackId == null || trackId.isBlank()) {
            return null;
        }
        return credits.get(trackId);
    }

    /** Sets or clears credit metadata for a track path. Null/blank title and composer removes the entry. */
    public synchronized String setCredit(String trackId, String title, String composer) {
        if (trackId == null || trackId.isBlank()) {
            return "Track id is required.";
        }
        // A title or composer that is blank after trimming is stored as null; when both are blank
        // the entry is removed instead.
        String trimmedTitle = title == null ? "" : title.trim();
        String trimmedComposer = composer == null ? "" : composer.trim();
        if (trimmedTitle.isEmpty() && trimmedComposer.isEmpty()) {
            return removeCredit(trackId);
        }
        CreditEntry entry = new CreditEntry();
        entry.title = trimmedTitle.isEmpty() ? null : trimmedTitle;
        entry.composer = trimmedComposer.isEmpty() ? null : trimmedComposer;
        credits.put(trackId, entry);
        return save();
    }

    public synchronized String removeCredit(String trackId) {
        if (trackId == null || trackId.isBlank()) {
            return "Track id is required.";
        }
        // Removing a track with no credit counts as success and skips the write.
        if (credits.remove(trackId) == null) {
            return null;
        }
        return save();
    }

    /**
     * Entries are copied so callers cannot change the stored credits; null entries are left out.
     */
    public synchronized Map<String, CreditEntry> snapshot() {
        Map<String, CreditEntry> copy = new HashMap<>(credits.size());
        for (Map.Entry<String, CreditEntry> e : credits.entrySet()) {
            CreditEntry src = e.getValue();
            if (src == null) {
                continue;
            }
            CreditEntry dup = new CreditEntry();
            dup.title = src.title;
            dup.composer = src.composer;
            copy.put(e.getKey(), dup);
        }
        return copy;
    }

    /**
     * Returns null on success or an error message, like the public setters. When the write fails,
     * the in-memory map has already changed.
     */
    private String save() {
        try {
            Files.createDirectories(file.getParent());
            CreditsDocument document = new CreditsDocument();
            document.credits = new HashMap<>(credits);
            Files.writeString(file, GSON.toJson(document) + "\n", StandardCharsets.UTF_8);
            return null;
        } catch (Exception e) {
            LOGGER.error("Failed to write music-credits.json", e);
            return "Failed to write music-credits.json";
        }
    }
}
