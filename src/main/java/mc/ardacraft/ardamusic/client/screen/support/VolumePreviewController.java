/*
 * Plays one track preview at a time for the volume panel and keeps ClientMusicPreviewState in step
 * with it. beginSession sets the panel flag, ducks the menu and region music runtimes and calls
 * method_4859 on client.method_1538(); endSession stops any preview and reverses the flag and the
 * ducking. playPreview and stopPreview manage previewingTrackId, and tick clears it once playback
 * has finished on its own.
 */
package mc.ardacraft.ardamusic.client.screen.support;

import java.nio.file.Path;
import java.util.function.Consumer;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.music.ClientMusicPreviewState;
import mc.ardacraft.ardamusic.client.music.JavaSoundTrackPlayer;

import net.minecraft.class_310;

public final class VolumePreviewController {
	private final JavaSoundTrackPlayer previewPlayer = new JavaSoundTrackPlayer();
	/**
	 * Null whenever no preview is running.
	 */
	private String previewingTrackId;

	public String getPreviewingTrackId() {
		return this.previewingTrackId;
	}

	public JavaSoundTrackPlayer getPreviewPlayer() {
		return this.previewPlayer;
	}

	public boolean hasActivePlayback() {
		return this.previewPlayer.hasActivePlayback();
	}

	public void setPreviewVolume(float volume) {
		this.previewPlayer.setVolume(volume);
	}

	public void beginSession(class_310 client) {
		ClientMusicPreviewState.setVolumePanelOpen(true);
		// Duck the menu and region music while the volume panel is open.
		ArdaMusicClient.getMenuMusicRuntime().duckPlayback();
		ArdaMusicClient.getMusicRuntime().duckPlayback();
		if (client != null && client.method_1538() != null) {
			client.method_1538().method_4859();
		}
	}

	public void endSession() {
		this.stopPreview();
		ClientMusicPreviewState.setVolumePanelOpen(false);
		ArdaMusicClient.getMenuMusicRuntime().unduckPlayback();
		ArdaMusicClient.getMusicRuntime().unduckPlayback();
	}

	public void playPreview(String trackId, float volume, Consumer<String> statusSink) {
		// Stopping first keeps at most one preview playing and clears the previous id even if the
		// new track fails.
		this.stopPreview();
		if (!ArdaMusicClient.getMusicLibrary().hasTrack(trackId)) {
			statusSink.accept("Track file missing: " + trackId);
			return;
		}
		Path path = ArdaMusicClient.getMusicLibrary().resolveTrackPath(trackId);
		// The flag is raised before play and lowered again if play returns false.
		ClientMusicPreviewState.setPreviewPlaying(true);
		if (this.previewPlayer.play(trackId, path, volume)) {
			this.previewingTrackId = trackId;
			statusSink.accept("Preview: " + trackId);
		} else {
			ClientMusicPreviewState.setPreviewPlaying(false);
			String err = this.previewPlayer.getLastError();
			// Falls back to a generic message when the player reports no error text.
			statusSink.accept(err == null ? "Preview failed." : err);
		}
	}

	public void stopPreview() {
		this.previewPlayer.stop();
		this.previewingTrackId = null;
		ClientMusicPreviewState.setPreviewPlaying(false);
	}

	public void tick() {
		this.previewPlayer.tickPlaybackState();
		// Both checks must be false before the preview counts as finished; it is then stopped so
		// the id and flag reset.
		if (this.previewingTrackId != null && !this.previewPlayer.hasActivePlayback() && !this.previewPlayer.isPlaying()) {
			this.stopPreview();
		}
	}
}
