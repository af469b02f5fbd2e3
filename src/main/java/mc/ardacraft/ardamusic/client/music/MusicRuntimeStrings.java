package mc.ardacraft.ardamusic.client.music;

import java.util.Locale;
import java.util.Objects;

/**
 * String helpers shared by the client music runtimes.
 */
public final class MusicRuntimeStrings {
    private MusicRuntimeStrings() {
    }

    /** Trims the track id and converts backslashes to slashes; blank ids become {@code null}. */
    public static String normalize(String trackId) {
        if (trackId == null) {
            return null;
        }
        String cleaned = trackId.trim().replace("\\", "/");
        return cleaned.isEmpty() ? null : cleaned;
    }

    public static boolean safeEquals(String a, String b) {
        return Objects.equals(a, b);
    }

    /** File name without its folders and without ".ogg"; "Unknown Track" when blank. */
    public static String friendlyTrackName(String trackId) {
        if (trackId == null || trackId.isBlank()) {
            return "Unknown Track";
        }
        String name = trackId;
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0 && slash + 1 < name.length()) {
            name = name.substring(slash + 1);
        }
        if (name.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
            name = name.substring(0, name.length() - 4);
        }
        return name;
    }

    /** "title - composer", or the title alone without a composer. */
    public static String formatTrackInfoLine(String title, String composer) {
        return composer == null || composer.isBlank() ? title : title + " - " + composer;
    }
}
