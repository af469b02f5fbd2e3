/*
 * Receives ArdaMusic packets from the server and applies them on the client. Each receiver reads
 * its fields from the buffer in a fixed order, so the sender has to write them in that same order.
 * All reads happen inside the receiver callback before client.execute is called. The deferred task
 * therefore captures only plain decoded values and never the buffer. Shared state lives behind the
 * ArdaMusicClient accessors. Screens that are open are told about changes only when they are the
 * current screen.
 */
package mc.ardacraft.ardamusic.client.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.music.ClientMusicConfigPersistence;
import mc.ardacraft.ardamusic.client.music.ClientMusicConfigState;
import mc.ardacraft.ardamusic.client.music.ClientMusicCreditsState;
import mc.ardacraft.ardamusic.client.music.ClientMusicVolumeState;
import mc.ardacraft.ardamusic.client.music.TrackInfoOverlay;
import mc.ardacraft.ardamusic.client.screen.ArdaMusicCreditsScreen;
import mc.ardacraft.ardamusic.client.screen.ArdaMusicPanelScreen;
import mc.ardacraft.ardamusic.client.screen.ArdaMusicSettingsModalScreen;
import mc.ardacraft.ardamusic.client.screen.ArdaMusicVolumeScreen;
import mc.ardacraft.ardamusic.client.screen.widget.RegionListWidget;
import mc.ardacraft.ardamusic.network.ArdaMusicPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class ArdaMusicClientNetworkHandler {
	private ArdaMusicClientNetworkHandler() {}

	/**
	 * Registers one global receiver per packet id. Call it once during client setup, before any of
	 * these packets can arrive.
	 */
	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.OPEN_PANEL, (client, handler, buf, responseSender) ->
			client.execute(() -> client.method_1507(new ArdaMusicPanelScreen())));

		// The payload is a row count, then for each row its id, name, parent id, child count and
		// that many child ids.
		ClientPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SYNC_REGIONS, (client, handler, buf, responseSender) -> {
			List<RegionListWidget.RegionRow> rows = new ArrayList<>();
			int count = buf.method_10816();
			for (int i = 0; i < count; i++) {
				String id = buf.method_19772();
				String name = buf.method_19772();
				String parentId = buf.method_19772();
				int childCount = buf.method_10816();
				List<String> children = new ArrayList<>(childCount);
				for (int c = 0; c < childCount; c++) {
					children.add(buf.method_19772());
				}
				rows.add(new RegionListWidget.RegionRow(id, name, parentId, children));
			}

			// Rows are applied only if the panel screen is open when the task runs; otherwise they
			// are dropped.
			client.execute(() -> {
				class_437 currentScreen = client.field_1755;
				if (currentScreen instanceof ArdaMusicPanelScreen screen) {
					screen.setRegionRows(rows);
				}
			});
		});

		// The payload is the fallback track list, then per-world fallbacks, the menu track, the
		// fallback fade and gap values, then regions, credits, volumes and known worlds, all in
		// that order.
		ClientPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SYNC_MUSIC_CONFIG, (client, handler, buf, responseSender) -> {
			Map<String, ClientMusicConfigState.RegionMusicView> regions = new HashMap<>();

			int fallbackCount = buf.method_10816();
			List<String> fallbackTracks = new ArrayList<>(fallbackCount);
			for (int i = 0; i < fallbackCount; i++) {
				fallbackTracks.add(buf.method_19772());
			}

			int byWorldCount = buf.method_10816();
			Map<String, List<String>> fallbackByWorld = new HashMap<>();
			for (int w = 0; w < byWorldCount; w++) {
				String worldId = buf.method_19772();
				int worldTrackCount = buf.method_10816();
				List<String> worldTracks = new ArrayList<>(worldTrackCount);
				for (int t = 0; t < worldTrackCount; t++) {
					worldTracks.add(buf.method_19772());
				}
				// An entry with a blank world id still has all its tracks read, which keeps later
				// fields aligned, but the entry is not stored.
				if (worldId != null && !worldId.isBlank()) {
					fallbackByWorld.put(worldId, worldTracks);
				}
			}

			String menuTrack = buf.method_19772();
			double fallbackFadeOutSeconds = buf.readDouble();
			double fallbackFadeInSeconds = buf.readDouble();
			double fallbackCrossfadeOverlapSeconds = buf.readDouble();
			int fallbackGapMinSeconds = buf.method_10816();
			int fallbackGapMaxSeconds = buf.method_10816();

			int regionCount = buf.method_10816();
			for (int i = 0; i < regionCount; i++) {
				String regionId = buf.method_19772();
				String priority = buf.method_19772();
				int gapMinSeconds = buf.method_10816();
				int gapMaxSeconds = buf.method_10816();
				double fadeOutSeconds = buf.readDouble();
				double fadeInSeconds = buf.readDouble();
				double overlapSeconds = buf.readDouble();
				int trackCount = buf.method_10816();
				List<String> tracks = new ArrayList<>(trackCount);
				for (int t = 0; t < trackCount; t++) {
					tracks.add(buf.method_19772());
				}

				ClientMusicConfigState.RegionMusicView view = new ClientMusicConfigState.RegionMusicView();
				// Region values are normalised on arrival: a blank priority becomes null and
				// negative gaps or fades become zero. The maximum gap is raised to at least the
				// minimum, so min 10, max 5 becomes 10 and 10, and min -3, max 5 becomes 0 and 5.
				view.priorityTrack = priority.isBlank() ? null : priority;
				view.gapMinSeconds = Math.max(0, gapMinSeconds);
				view.gapMaxSeconds = Math.max(view.gapMinSeconds, gapMaxSeconds);
				view.fadeOutSeconds = Math.max(0.0, fadeOutSeconds);
				view.fadeInSeconds = Math.max(0.0, fadeInSeconds);
				view.crossfadeOverlapSeconds = Math.max(0.0, overlapSeconds);
				view.tracks = tracks;
				// If a region id appears twice, the later entry replaces the earlier one.
				regions.put(regionId, view);
			}

			int creditsCount = buf.method_10816();
			Map<String, ClientMusicCreditsState.Credit> creditsRead = new HashMap<>();
			for (int i = 0; i < creditsCount; i++) {
				String tid = buf.method_19772();
				String title = buf.method_19772();
				String composer = buf.method_19772();
				// The title and composer are read before the blank-id check so the stream stays
				// aligned when an entry is skipped.
				if (tid == null || tid.isBlank()) {
					continue;
				}
				ClientMusicCreditsState.Credit c = new ClientMusicCreditsState.Credit();
				c.title = (title == null || title.isBlank()) ? null : title;
				c.composer = (composer == null || composer.isBlank()) ? null : composer;
				creditsRead.put(tid, c);
			}

			int volumesCount = buf.method_10816();
			Map<String, Float> volumesRead = new HashMap<>();
			for (int i = 0; i < volumesCount; i++) {
				String tid = buf.method_19772();
				// The float is read before the id check for the same alignment reason. Stored
				// volumes pass through clampVolume.
				float vol = buf.readFloat();
				if (tid == null || tid.isBlank()) {
					continue;
				}
				volumesRead.put(tid, ClientMusicVolumeState.clampVolume(vol));
			}

			int knownWorldsCount = buf.method_10816();
			List<String> knownWorlds = new ArrayList<>(knownWorldsCount);
			for (int i = 0; i < knownWorldsCount; i++) {
				String id = buf.method_19772();
				if (id != null && !id.isBlank()) {
					knownWorlds.add(id);
				}
			}

			// The order matters: config, credits, volumes and known worlds are all replaced before
			// either runtime is notified, so each runtime sees the complete new state. The synced
			// snapshot is also written using the same values passed to replaceAll.
			client.execute(() -> {
				String menu = menuTrack.isBlank() ? null : menuTrack;
				ArdaMusicClient.getMusicConfigState().replaceAll(
					fallbackTracks,
					fallbackByWorld,
					menu,
					fallbackFadeOutSeconds,
					fallbackFadeInSeconds,
					fallbackCrossfadeOverlapSeconds,
					fallbackGapMinSeconds,
					fallbackGapMaxSeconds,
					regions
				);
				ClientMusicConfigPersistence.writeSyncedSnapshot(
					fallbackTracks,
					fallbackByWorld,
					menu,
					fallbackFadeOutSeconds,
					fallbackFadeInSeconds,
					fallbackCrossfadeOverlapSeconds,
					fallbackGapMinSeconds,
					fallbackGapMaxSeconds,
					regions
				);
				ArdaMusicClient.getMusicCreditsState().replaceAll(creditsRead);
				ArdaMusicClient.getMusicVolumeState().replaceAll(volumesRead);
				ArdaMusicClient.getMusicConfigState().setKnownWorlds(knownWorlds);
				ArdaMusicClient.getMusicRuntime().onConfigUpdated();
				ArdaMusicClient.getMusicRuntime().onVolumesUpdated();
				ArdaMusicClient.getMenuMusicRuntime().onConfigUpdated();
				ArdaMusicClient.getMenuMusicRuntime().onVolumesUpdated();

				// Only one screen is current, so at most one of these branches runs.
				class_437 currentScreen = client.field_1755;
				if (currentScreen instanceof ArdaMusicPanelScreen screen) {
					screen.onMusicConfigUpdated();
				}
				if (currentScreen instanceof ArdaMusicSettingsModalScreen settings) {
					settings.onMusicConfigUpdated();
				}
				if (currentScreen instanceof ArdaMusicCreditsScreen credits) {
					credits.onMusicConfigUpdated();
				}
				if (currentScreen instanceof ArdaMusicVolumeScreen volume) {
					volume.onMusicConfigUpdated();
				}
			});
		});

		// Skips the current track and, when client.field_1705 is non-null, shows the text
		// "Skipping track" through it.
		ClientPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.CLIENT_SKIP_TRACK, (client, handler, buf, responseSender) -> {
			client.execute(() -> {
				ArdaMusicClient.getMusicRuntime().skipCurrentTrack();
				if (client.field_1705 != null) {
					client.field_1705.method_1758(class_2561.method_43470("Skipping track"), false);
				}
			});
		});

		ClientPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.INFO_TOGGLED, (client, handler, buf, responseSender) -> {
			boolean enabled = buf.readBoolean();
			client.execute(() -> {
				// The overlay is enabled or disabled first; the current track is shown again only
				// when it is being turned on.
				TrackInfoOverlay.setEnabled(enabled);
				if (enabled) {
					TrackInfoOverlay.showCurrentIfEnabled();
				}
			});
		});

		ClientPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.CLIENT_TRACK_INFO, (client, handler, buf, responseSender) -> {
			String title = buf.method_19772();
			String composer = buf.method_19772();
			client.execute(() -> {
				if (client.field_1705 == null) {
					return;
				}
				// For title "Dawn" and a blank composer the text is "Dawn"; with composer "Ilse"
				// it becomes "Dawn - Ilse".
				String text = (composer == null || composer.isBlank()) ? title : title + " - " + composer;
				client.field_1705.method_1758(class_2561.method_43470(text), false);
			});
		});

		ClientPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.OP_RESULT, (client, handler, buf, responseSender) -> {
			boolean success = buf.readBoolean();
			// The success flag comes first, then the message text.
			String message = buf.method_19772();
			client.execute(() -> {
				// Always show on the action bar for visibility
				if (client.field_1724 != null && !message.isBlank()) {
					client.field_1724.method_7353(class_2561.method_43470("[ArdaMusic] " + message), true);
				}
				// Also show in screen if it's a failure and user has a screen open
				if (!success) {
					// A failure message is routed to whichever of the four ArdaMusic screens is
					// current. Unlike the player message above, this runs even when the message is
					// blank.
					class_437 currentScreen = client.field_1755;
					if (currentScreen instanceof ArdaMusicPanelScreen panel) {
						panel.setStatusMessage(message);
					} else {
						if (currentScreen instanceof ArdaMusicSettingsModalScreen settings) {
							settings.setStatusMessage(message);
						} else {
							if (currentScreen instanceof ArdaMusicCreditsScreen credits) {
								credits.setStatusMessage(message);
							} else {
								if (currentScreen instanceof ArdaMusicVolumeScreen volume) {
									volume.setStatusMessage(message);
								}
							}
						}
					}
				}
			});
		});

		}
}
