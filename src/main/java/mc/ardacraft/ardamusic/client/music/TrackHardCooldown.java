package mc.ardacraft.ardamusic.client.music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Hard cooldown: не повторять один и тот же трек, пока с его старта не прошло {@link #cooldownMs}.
 *
 * <p>Если все треки в pool на кулдауне — берём тот, что стартовал РАНЬШЕ ВСЕХ
 * (минимальный timestamp старта).</p>
 */
public final class TrackHardCooldown {

    /** 20 минут в мс. */
    public static final long DEFAULT_COOLDOWN_MS = 20L * 60L * 1000L;

    private final long cooldownMs;
    /** trackId → wall-clock start ms last played. */
    private final Map<String, Long> playStartsMs = new HashMap<>();

    public TrackHardCooldown() {
        this(DEFAULT_COOLDOWN_MS);
    }

    public TrackHardCooldown(long cooldownMs) {
        if (cooldownMs < 0L) throw new IllegalArgumentException("cooldownMs must be >= 0");
        this.cooldownMs = cooldownMs;
    }

    /**
     * Зафиксировать старт трека.
     */
    public void recordStart(String trackId) {
        recordStart(trackId, System.currentTimeMillis());
    }

    public void recordStart(String trackId, long startMs) {
        if (trackId == null || trackId.isBlank()) return;
        playStartsMs.put(trackId, startMs);
    }

    /**
     * Очистить все записи — например, при полном {@code reset()}.
     */
    public void clear() {
        playStartsMs.clear();
    }

    /**
     * @return true, если трек стартовал менее {@link #cooldownMs} назад.
     */
    public boolean isOnCooldown(String trackId, long nowMs) {
        if (trackId == null) return false;
        Long started = playStartsMs.get(trackId);
        if (started == null) return false;
        return (nowMs - started) < cooldownMs;
    }

    /**
     * Отфильтровать pool: вернуть треки, которые РАЗРЕШЕНЫ play сейчас.
     *
     * <p>Если после фильтра список пустой (все кандидаты на кулдауне) — возвращаем singleton
     * с trackId, который стартовал раньше всех (минимальный timestamp).</p>
     */
    public List<String> filterPlayable(List<String> playable, long nowMs) {
        if (playable == null || playable.isEmpty()) {
            return playable == null ? List.of() : playable;
        }
        List<String> eligible = new ArrayList<>();
        String oldestId = null;
        long oldestStart = Long.MAX_VALUE;
        for (String track : playable) {
            if (track == null) continue;
            Long started = playStartsMs.get(track);
            if (started == null || (nowMs - started) >= cooldownMs) {
                eligible.add(track);
                continue;
            }
            if (started < oldestStart) {
                oldestStart = started;
                oldestId = track;
            }
        }
        if (!eligible.isEmpty()) {
            return eligible;
        }
        // forced-override: все в кулдауне — берём самый «старый» по времени старта.
        if (oldestId != null) {
            return List.of(oldestId);
        }
        // Нет ни одного ненулевого трека — отдаём копию исходного pool.
        return new ArrayList<>(playable);
    }

    public long getCooldownMs() {
        return cooldownMs;
    }

    public int recordedCount() {
        return playStartsMs.size();
    }

    @Override
    public String toString() {
        return "TrackHardCooldown{cooldownMs=" + cooldownMs
                + ", recorded=" + playStartsMs.size() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TrackHardCooldown that)) return false;
        return cooldownMs == that.cooldownMs && playStartsMs.equals(that.playStartsMs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cooldownMs, playStartsMs);
    }
}
