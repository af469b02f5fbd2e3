/*
 * Keeps the list of .ogg track IDs found under the library directory and maps IDs back to paths.
 * rescan walks the directory tree and turns each match into a root-relative path with forward
 * slashes. It then sorts the IDs and swaps the new list in. The other methods read that list or
 * resolve a path, and all of them are synchronized on the instance.
 */
package mc.ardacraft.ardamusic.client.music;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientMusicLibrary {
    private static final Logger LOGGER = LoggerFactory.getLogger("ardamusic");
    private final Path root;
    /**
     * The list is replaced as a whole by rescan and never modified in place, and callers get
     * copies.
     */
    private List<String> tracks = new ArrayList<>();

    public ClientMusicLibrary() {
        this(FabricLoader.getInstance().getConfigDir().resolve("arda-music").resolve("library"));
    }

    public ClientMusicLibrary(Path root) {
        this.root = root;
    }

    public synchronized void rescan() {
        try {
            Files.createDirectories(root);
            List<String> found = new ArrayList<>();
            try (Stream<Path> stream = Files.walk(root)) {
                stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg"))
                    .forEach(path -> {
                        // Forward slashes keep IDs the same across operating systems, so
                        // sub\battle.ogg on Windows becomes sub/battle.ogg.
                        String relative = root.relativize(path).toString().replace("\\", "/");
                        found.add(relative);
                    });
            }
            found.sort(Comparator.naturalOrder());
            this.tracks = found;
        } catch (IOException | UncheckedIOException e) {
            // A failed walk empties the list instead of keeping stale entries, including errors
            // that surface mid-stream as UncheckedIOException.
            this.tracks = new ArrayList<>();
            LOGGER.warn("Music library scan failed for {}", root, e);
        }
    }

    public synchronized List<String> getAllTracks() {
        return new ArrayList<>(tracks);
    }

    public synchronized boolean hasTrack(String trackId) {
        // This is an exact, case-sensitive match against the scanned IDs.
        return tracks.contains(trackId);
    }

    public synchronized Path resolveTrackPath(String trackId) {
        if (trackId == null || trackId.isBlank()) {
            return null;
        }
        Path resolved = root.resolve(trackId.replace("\\", "/")).normalize();
        Path base = root.toAbsolutePath().normalize();
        // Normalizing both paths rejects IDs that climb out of the root, so ../other.ogg resolves
        // outside base and returns null. The resolved path does not need to exist or be a scanned
        // track.
        if (!resolved.toAbsolutePath().normalize().startsWith(base)) {
            return null;
        }
        return resolved;
    }
}
