/*
 * Keeps per-track volumes keyed by track id, each clamped to the range 0–2. setVolume leaves
 * tracks at the default of 1 out of the map. All instance methods synchronize on the object, and
 * snapshot hands out a copy so callers never iterate the live map.
 */
package mc.ardacraft.ardamusic.client.music;

import java.util.HashMap;
import java.util.Map;

public final class ClientMusicVolumeState {
    public static final float DEFAULT_VOLUME = 1.0f;
    public static final float MIN_VOLUME = 0.0f;
    public static final float MAX_VOLUME = 2.0f;
    public static final float MASTER_GAIN = 0.1f;

    private final Map<String, Float> volumes = new HashMap<>();

    public synchronized void replaceAll(Map<String, Float> next) {
        // The map is cleared first, so a null argument empties it. Blank keys and null values are
        // dropped, and an entry of exactly 1.0 is still stored here, unlike in setVolume.
        volumes.clear();
        if (next == null) {
            return;
        }

        for (Map.Entry<String, Float> e : next.entrySet()) {
            String key = e.getKey();
            Float value = e.getValue();
            if (key == null || key.isBlank() || value == null) {
                continue;
            }

            volumes.put(key, clampVolume(value));
        }
    }

    public synchronized float getVolume(String trackId) {
        if (trackId == null || trackId.isBlank()) {
            return DEFAULT_VOLUME;
        }

        Float stored = volumes.get(trackId);
        if (stored == null) {
            return DEFAULT_VOLUME;
        }

        return clampVolume(stored);
    }

    public synchronized void setVolume(String trackId, float volume) {
        if (trackId == null || trackId.isBlank()) {
            return;
        }

        float clamped = clampVolume(volume);
        // A value within 0.0001 of the default is removed rather than stored, so getVolume returns
        // the default through the missing-key path. For example, 1.00005 removes the entry.
        if (Math.abs(clamped - DEFAULT_VOLUME) < 0.0001f) {
            volumes.remove(trackId);
            return;
        }

        volumes.put(trackId, clamped);
    }

    public synchronized Map<String, Float> snapshot() {
        return new HashMap<>(volumes);
    }

    public static float clampVolume(float volume) {
        return Math.max(MIN_VOLUME, Math.min(MAX_VOLUME, volume));
    }

    /**
     * Converts a per-track volume (0–2, default 1) to the sound engine volume by applying {@link #MASTER_GAIN}.
     */
    public static float toEngineVolume(float trackVolume) {
        // A track volume of 2.5 clamps to 2 and becomes 0.2, and the default 1 becomes 0.1.
        return clampVolume(trackVolume) * MASTER_GAIN;
    }
}
