package mc.ardacraft.ardamusic.client.music;

import java.util.HashMap;
import java.util.Map;

/**
 * Client-side copy of the track credits.
 *
 * <p>Keys are trackIds (the relative path under {@code config/arda-music/library/},
 * no leading slash).
 */
public final class ClientMusicCreditsState {
    public static final class Credit {
        public String title;
        public String composer;
    }

    private final Map<String, Credit> credits = new HashMap<>();

    public synchronized void replaceAll(Map<String, Credit> next) {
        credits.clear();
        if (next == null) return;
        for (Map.Entry<String, Credit> e : next.entrySet()) {
            String key = e.getKey();
            Credit value = e.getValue();
            if (key == null || key.isBlank() || value == null) continue;
            Credit copy = new Credit();
            copy.title = value.title;
            copy.composer = value.composer;
            credits.put(key, copy);
        }
    }

    /** Returns a defensive copy of the credit for {@code trackId}, or null if none. */
    public synchronized Credit get(String trackId) {
        if (trackId == null || trackId.isBlank()) return null;
        Credit existing = credits.get(trackId);
        if (existing == null) return null;
        Credit copy = new Credit();
        copy.title = existing.title;
        copy.composer = existing.composer;
        return copy;
    }

    /** Snapshot of all known credits as defensive copies. */
    public synchronized Map<String, Credit> snapshot() {
        Map<String, Credit> copy = new HashMap<>(credits.size());
        for (Map.Entry<String, Credit> e : credits.entrySet()) {
            Credit src = e.getValue();
            if (src == null) continue;
            Credit dup = new Credit();
            dup.title = src.title;
            dup.composer = src.composer;
            copy.put(e.getKey(), dup);
        }
        return copy;
    }
}
