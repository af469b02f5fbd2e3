/*
 * Drives the configured menu track while no world is loaded, owning a single JavaSoundTrackPlayer.
 * Each tick advances the player's state and preview ducking first, then, outside previews and
 * splash reloads, decides whether to start, keep, retune or stop the configured track.
 * lastStartedTrack records what this runtime started so the same track is not restarted every
 * tick. Config updates and sound-ready events clear it, forcing play again on a later tick.
 */
package mc.ardacraft.ardamusic.client.music;

import java.nio.file.Path;
import java.util.Locale;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.mixin.SplashOverlayAccessor;

import net.minecraft.class_310;
import net.minecraft.class_4011;
import net.minecraft.class_4071;
import net.minecraft.class_425;

/**
 * Menu music: plays the one configured OGG track while no world is loaded.
 */
public final class MenuMusicRuntime {

    private final JavaSoundTrackPlayer player = new JavaSoundTrackPlayer();
    /**
     * Set by onConfigUpdated and consumed by the next tick that gets past the preview and splash
     * checks.
     */
    private boolean configDirty;
    private String lastStartedTrack;

    public void onConfigUpdated() {
        this.configDirty = true;
    }

    public void onVolumesUpdated() {
        String trackId = player.getCurrentTrackId();
        // Volume is pushed only while playback is active; otherwise the next tick applies it when
        // it starts or retunes the track.
        if (trackId != null && player.hasActivePlayback()) {
            player.setVolume(ArdaMusicClient.getMusicVolumeState().getVolume(trackId));
        }
    }

    public void onResourceReload() {
        player.onResourceReload();
    }

    public void onSoundsReady(class_310 client) {
        String menu = getConfiguredMenuTrack();
        // Keeps the record only if the same track is still within its start-up window; otherwise
        // clearing it makes the tick below call play again.
        if (menu == null || !menu.equals(lastStartedTrack) || !player.isAwaitingStreamOpen(menu)) {
            lastStartedTrack = null;
        }
        tick(client);
    }

    public void stopPlayback() {
        player.stop();
        lastStartedTrack = null;
    }

    /** Silences the menu track, keeping its volume for {@link #unduckPlayback()}. */
    public void duckPlayback() {
        player.duck();
    }

    public void unduckPlayback() {
        player.unduck();
    }

    public String getCurrentTrackId() {
        return player.getCurrentTrackId();
    }

    public String getConfiguredMenuTrack() {
        return normalize(ArdaMusicClient.getMusicConfigState().getMenuTrack());
    }

    public boolean isActivelyPlaying() {
        return player.hasActivePlayback() || player.isPlaying();
    }

    /** True only when the sound manager reports the track as playing. */
    public boolean isAudiblyPlaying() {
        return player.isPlaying();
    }

    /** Attempts playback while no world is loaded. */
    public void tryStartEarly(class_310 client) {
        tickIfPreWorld(client);
    }

    public void tickIfPreWorld(class_310 client) {
        // Runs tick only while field_1687 is null, the state the class treats as no world loaded.
        if (client != null && client.field_1687 == null) {
            tick(client);
        }
    }

    public void tick(class_310 client) {
        if (client == null) {
            return;
        }

        // State tracking and ducking run even during a preview so the menu track keeps counting
        // silent ticks and stays silent; the early return below only prevents starting or changing
        // tracks.
        player.tickPlaybackState();
        applyPreviewDucking();

        if (ClientMusicPreviewState.isActive()) {
            return;
        }

        if (client.method_1538() != null) {
            client.method_1538().method_4859();
        }

        if (isSplashReloadInProgress(client)) {
            return;
        }

        if (configDirty) {
            configDirty = false;
            lastStartedTrack = null;
        }

        String menu = getConfiguredMenuTrack();
        // A blank or missing setting stops only playback this runtime started.
        if (menu == null) {
            if (lastStartedTrack != null) {
                player.stop();
                lastStartedTrack = null;
            }
            return;
        }

        // The extension check ignores case, so "Theme.OGG" passes; names missing from the library
        // stop the current track.
        if (!menu.toLowerCase(Locale.ROOT).endsWith(".ogg")
                || !ArdaMusicClient.getMusicLibrary().hasTrack(menu)) {
            if (lastStartedTrack != null) {
                player.stop();
                lastStartedTrack = null;
            }
            return;
        }

        float volume = ArdaMusicClient.getMusicVolumeState().getVolume(menu);

        // Same track: retune while audible, wait while still opening, otherwise fall through and
        // start it again.
        if (menu.equals(lastStartedTrack)) {
            if (player.isPlaying()) {
                player.setVolume(volume);
                return;
            }
            if (player.isAwaitingStreamOpen(menu)) {
                return;
            }
            lastStartedTrack = null;
        }

        Path path = ArdaMusicClient.getMusicLibrary().resolveTrackPath(menu);
        // lastStartedTrack is set only on success, so a failed play is retried on the next tick.
        if (player.play(menu, path, volume)) {
            lastStartedTrack = menu;
        }
    }

    /**
     * Counts as in progress when the overlay is a class_425 whose reload is missing or whose
     * method_18787 returns false.
     */
    static boolean isSplashReloadInProgress(class_310 client) {
        class_4071 overlay = client.method_18506();
        if (!(overlay instanceof class_425 splash)) {
            return false;
        }
        class_4011 reload = ((SplashOverlayAccessor) splash).ardamusic$getReload();
        return reload == null || !reload.method_18787();
    }

    private void applyPreviewDucking() {
        if (ClientMusicPreviewState.isActive()) {
            player.duck();
        } else if (player.isDucked()) {
            player.unduck();
        }
    }

    /**
     * Trims and turns backslashes into forward slashes, e.g. " menu\a.ogg " becomes "menu/a.ogg";
     * a blank value becomes null.
     */
    private static String normalize(String value) {
        if (value == null) {
            return null;
        }
        String cleaned = value.trim().replace("\\", "/");
        if (cleaned.isEmpty()) {
            return null;
        }
        return cleaned;
    }
}
