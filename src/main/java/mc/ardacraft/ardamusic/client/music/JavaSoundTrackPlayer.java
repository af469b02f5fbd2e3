/*
 * Plays one audio file from disk at a time through the client's sound manager and tracks whether
 * that playback is still alive. play either keeps the running instance and only updates its
 * volume, or tears it down and submits a new DynamicFileSoundInstance. The instance opens its
 * audio stream from the file on an async task and flags its own end once it has been seen playing
 * and then stops. A per-tick call to tickPlaybackState turns that flag, or a run of silent ticks,
 * into a finished stream. Ducking and resource reloads only set state here, and later play, unduck
 * or tick calls act on it.
 */
package mc.ardacraft.ardamusic.client.music;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import mc.ardacraft.ardamusic.ArdaMusic;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4228;
import net.minecraft.class_4234;
import net.minecraft.class_4237;

public final class JavaSoundTrackPlayer {
    /**
     * Window used only by isAwaitingStreamOpen: for this many not-playing ticks, the same track
     * still counts as starting up.
     */
    public static final int STREAM_OPEN_GRACE_TICKS = 60;
    /**
     * Silent-tick limit before any tick has seen the track playing, so a stream that never opens
     * is declared ended after 200 calls to tickPlaybackState.
     */
    public static final int INTERRUPT_GRACE_TICKS = 200;

    /** Grace after a track has played once, before silence counts as its natural end. */
    public static final int NATURAL_END_GRACE_TICKS = 5;
    /**
     * One fixed id and event are shared by every instance; the audio data itself comes from
     * getAudioStream reading the track path.
     */
    private static final class_2960 DYNAMIC_SOUND_ID = new class_2960("ardamusic", "dynamic_track");
    private static final class_3414 DYNAMIC_SOUND_EVENT = class_3414.method_47908(DYNAMIC_SOUND_ID);

    private DynamicFileSoundInstance currentInstance;
    private String currentTrackId;
    private Path lastTrackPath;
    private float lastTrackVolume = ClientMusicVolumeState.DEFAULT_VOLUME;
    private String lastError;
    /**
     * Counts tickPlaybackState calls in a row that found nothing playing; compared against
     * graceLimitForPlaybackState.
     */
    private int consecutiveNotPlayingTicks;
    private boolean streamFinished;
    private boolean reloadResumePending;
    /**
     * Set once a tick sees the track playing, which shrinks the silent-tick limit from 200 to 5.
     */
    private boolean hadSuccessfulPlay;
    private boolean ducked;
    /**
     * Volume to restore on unduck; while ducked, setVolume and play write here instead of to the
     * instance.
     */
    private float preDuckVolume = ClientMusicVolumeState.DEFAULT_VOLUME;

    /**
     * Marks the instance done before asking the sound manager to stop it, so its method_4793
     * returns true from then on; lastError and the volume fields survive the reset.
     */
    public void stop() {
        class_310 client = class_310.method_1551();
        if (client != null && client.method_1483() != null && currentInstance != null) {
            currentInstance.markDone();
            client.method_1483().method_4870(currentInstance);
        }

        currentInstance = null;
        currentTrackId = null;
        lastTrackPath = null;
        consecutiveNotPlayingTicks = 0;
        streamFinished = false;
        reloadResumePending = false;
        hadSuccessfulPlay = false;
        ducked = false;
    }

    public boolean play(String trackId, Path trackPath) {
        return play(trackId, trackPath, ClientMusicVolumeState.DEFAULT_VOLUME);
    }

    public boolean play(String trackId, Path trackPath, float initialVolume) {
        // The running instance is reused only for the same id and path, an unfinished stream, no
        // pending reload, and either audible playback or silent ticks under the limit. Example:
        // after a successful play the limit is 5, so a repeated call on the fifth silent tick
        // starts a fresh instance.
        int graceLimit = graceLimitForPlaybackState();
        if (trackId != null
                && trackId.equals(currentTrackId)
                && currentInstance != null
                && !streamFinished
                && trackPath != null
                && trackPath.equals(lastTrackPath)
                && !reloadResumePending
                && (isPlaying() || consecutiveNotPlayingTicks < graceLimit)) {
            lastTrackVolume = initialVolume;
            // While ducked, the new level is only remembered for unduck, so the track stays
            // silent.
            if (ducked) {
                preDuckVolume = initialVolume;
            } else {
                setVolume(initialVolume);
            }
            return true;
        }

        // Any other case discards the old instance before checking the new file.
        stop();
        lastError = null;

        try {
            if (trackPath == null || !Files.isRegularFile(trackPath)) {
                lastError = "Track file missing: " + trackId;
                ArdaMusic.LOGGER.warn("ArdaMusic play rejected: {}", lastError);
                return false;
            }

            class_310 client = class_310.method_1551();
            if (client == null || client.method_1483() == null || client.method_1538() == null) {
                lastError = "Minecraft client audio unavailable.";
                ArdaMusic.LOGGER.warn("ArdaMusic play rejected: {}", lastError);
                return false;
            }

            currentInstance = new DynamicFileSoundInstance(trackPath);
            lastTrackVolume = initialVolume;
            // lastTrackVolume keeps the caller's units and only the instance receives the
            // toEngineVolume result, so later setVolume and unduck calls convert again from the
            // same scale.
            currentInstance.setVolume(ClientMusicVolumeState.toEngineVolume(initialVolume));
            client.method_1538().method_4859();
            client.method_1483().method_4873(currentInstance);

            // This state is only assigned once the play call has returned; on an exception the
            // catch calls stop, which clears the instance created above.
            currentTrackId = trackId;
            lastTrackPath = trackPath;
            consecutiveNotPlayingTicks = 0;
            streamFinished = false;
            reloadResumePending = false;
            hadSuccessfulPlay = false;
            return true;
        } catch (Exception e) {
            lastError = "Failed to play " + trackId + ": " + e.getMessage();
            ArdaMusic.LOGGER.error("ArdaMusic play exception for trackId={}", trackId, e);
            stop();
            return false;
        }
    }

    /**
     * Only sets a flag; tickPlaybackState performs the restart once the sound is no longer
     * reported playing.
     */
    public void onResourceReload() {
        if (currentTrackId != null && lastTrackPath != null && !streamFinished) {
            reloadResumePending = true;
        }
    }

    public boolean isPlaying() {
        class_310 client = class_310.method_1551();
        return client != null
                && client.method_1483() != null
                && currentInstance != null
                && client.method_1483().method_4877(currentInstance);
    }

    /**
     * Unlike isPlaying, this stays true through the start-up gap and short silences until the
     * not-playing count reaches the current limit.
     */
    public boolean hasActivePlayback() {
        if (currentTrackId != null && !streamFinished) {
            return consecutiveNotPlayingTicks < graceLimitForPlaybackState();
        }
        return false;
    }

    public boolean isStreamFinished() {
        return streamFinished;
    }

    public boolean keepsMenuIntent(String trackId) {
        return isAwaitingStreamOpen(trackId);
    }

    /**
     * Uses the fixed 60-tick window whether or not the track has played, e.g. 59 silent ticks
     * gives true and 60 gives false.
     */
    public boolean isAwaitingStreamOpen(String trackId) {
        if (trackId == null || currentTrackId == null || !trackId.equals(currentTrackId)) {
            return false;
        }
        return isPlaying() || consecutiveNotPlayingTicks < STREAM_OPEN_GRACE_TICKS;
    }

    /**
     * No-op when already ducked or when no track is current.
     */
    public void duck() {
        if (ducked || currentTrackId == null) {
            return;
        }
        preDuckVolume = lastTrackVolume;
        ducked = true;
        if (currentInstance != null) {
            // Writes zero straight to the instance, bypassing setVolume, so lastTrackVolume keeps
            // the audible level.
            currentInstance.setVolume(0.0f);
        }
    }

    public void unduck() {
        if (!ducked) {
            return;
        }
        ducked = false;
        // ducked is cleared first so setVolume reaches the instance instead of only updating
        // preDuckVolume.
        setVolume(preDuckVolume);
    }

    public boolean isDucked() {
        return ducked;
    }

    /**
     * The checks run in a fixed order: pending reload restart, then the instance's end signal,
     * then audible playback, then silent-tick counting.
     */
    public void tickPlaybackState() {
        if (currentTrackId == null) {
            consecutiveNotPlayingTicks = 0;
            return;
        }

        if (reloadResumePending && !isPlaying() && lastTrackPath != null) {
            // reloadResumePending is still true here, so play skips its reuse branch and starts a
            // new instance at the last volume.
            play(currentTrackId, lastTrackPath, lastTrackVolume);
            return;
        }

        if (currentInstance != null && currentInstance.hasSignaledEnd()) {
            markNaturallyEnded();
            return;
        }

        if (isPlaying()) {
            hadSuccessfulPlay = true;
            consecutiveNotPlayingTicks = 0;
            return;
        }

        // Example: after the track has been heard, the fifth consecutive silent tick ends it;
        // before that, the two-hundredth.
        consecutiveNotPlayingTicks++;
        if (consecutiveNotPlayingTicks >= graceLimitForPlaybackState()) {
            markNaturallyEnded();
        }
    }

    /**
     * currentInstance is left in place; the next play call's stop clears it and resets
     * streamFinished.
     */
    private void markNaturallyEnded() {
        streamFinished = true;
        currentTrackId = null;
    }

    private int graceLimitForPlaybackState() {
        return hadSuccessfulPlay ? NATURAL_END_GRACE_TICKS : INTERRUPT_GRACE_TICKS;
    }

    public String getCurrentTrackId() {
        return currentTrackId;
    }

    public String getLastError() {
        return lastError;
    }

    public void setVolume(float volume) {
        lastTrackVolume = volume;
        if (ducked) {
            preDuckVolume = volume;
            return;
        }
        if (currentInstance != null) {
            currentInstance.setVolume(ClientMusicVolumeState.toEngineVolume(volume));
        }
    }

    /**
     * Sound instance that reads its audio from trackPath; its method_16896 override watches the
     * sound manager and sets done once the sound stops after having been reported playing.
     */
    private static final class DynamicFileSoundInstance extends class_1102
        implements FabricSoundInstance, class_1117 {
        private final Path trackPath;
        private boolean done;
        private boolean started;

        private DynamicFileSoundInstance(Path trackPath) {
            super(DYNAMIC_SOUND_EVENT, class_3419.field_15253, class_1113.method_43221());
            this.trackPath = trackPath;
            // field_5442 is the field setVolume writes, and play overwrites this 1.0 with the
            // converted volume before submitting.
            this.field_5442 = 1.0f;
            this.field_5441 = 1.0f;
            this.field_5446 = false;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
            this.done = false;
            this.started = false;
        }

        private void setVolume(float value) {
            this.field_5442 = value;
        }

        private void markDone() {
            this.done = true;
        }

        /**
         * Requiring started means a sound stopped before it was ever reported playing is not
         * reported as having ended.
         */
        private boolean hasSignaledEnd() {
            return done && started;
        }

        @Override
        public boolean method_4793() {
            return done;
        }

        @Override
        public void method_16896() {
            class_310 client = class_310.method_1551();
            if (client == null || client.method_1483() == null) {
                return;
            }
            // The first check that finds the sound not playing after it had started sets done,
            // which tickPlaybackState picks up on its next call.
            if (client.method_1483().method_4877(this)) {
                started = true;
            } else if (started && !done) {
                done = true;
            }
        }

        @Override
        public CompletableFuture<class_4234> getAudioStream(
            class_4237 loader,
            class_2960 id,
            boolean repeatInstantly
        ) {
            // Opens the file inside the async task; if building class_4228 fails the stream is
            // closed before rethrowing, and every failure is surfaced wrapped in a
            // RuntimeException.
            return CompletableFuture.supplyAsync(() -> {
                try {
                    InputStream stream = Files.newInputStream(trackPath);
                    try {
                        return new class_4228(stream);
                    } catch (Exception e) {
                        stream.close();
                        throw e;
                    }
                } catch (Exception e) {
                    throw new RuntimeException("Unable to stream track: " + trackPath, e);
                }
            });
        }
    }
}
