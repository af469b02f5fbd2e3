/*
 * Keeps the admin screen's editable copy of the fallback track set, the menu track and the target
 * world, loads it from the client's music config state, and sends it back as three separate
 * packets. Call syncSelectionsFromState before editing so the draft matches current state. The
 * screen then changes the public fields directly, and applyPackets sends the fallback list for the
 * selected world, the menu track and the clamped playback timings.
 */
package mc.ardacraft.ardamusic.client.screen.support;

import io.netty.buffer.Unpooled;

import java.util.HashSet;
import java.util.Set;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.network.ArdaMusicPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;

/**
 * Client draft for admin fallback + menu + playback settings.
 */
public final class FallbackSettingsDraft {
	public final Set<String> selectedFallbackTracks = new HashSet<>();
	public String selectedMenu;
	/**
	 * A null or blank value is treated the same as "" when loading and sending.
	 */
	public String selectedWorld = ""; // "" = global

	public void reloadFallbackTracksFromState() {
		// Clearing first stops tracks from a previously selected world from lingering in the set.
		this.selectedFallbackTracks.clear();
		final String world = this.selectedWorld == null ? "" : this.selectedWorld.trim();
		if (world.isEmpty()) {
			this.selectedFallbackTracks.addAll(ArdaMusicClient.getMusicConfigState().getFallbackTracks());
		} else {
			this.selectedFallbackTracks.addAll(ArdaMusicClient.getMusicConfigState().getFallbackTracksForWorldOnly(world));
		}
	}

	public void syncSelectionsFromState() {
		// The menu track is global, so only the fallback tracks depend on selectedWorld.
		this.selectedMenu = ArdaMusicClient.getMusicConfigState().getMenuTrack();
		this.reloadFallbackTracksFromState();
	}

	public void applyPackets(double fadeOut, double fadeIn, double overlap, int gapMin, int gapMax) {
		// Overlap is clamped to 0 to min(fadeOut, fadeIn): with fadeOut 2.0, fadeIn 1.5 and
		// overlap 3.0 it sends 1.5, and an overlap of -1.0 sends 0.
		double maxOv = Math.min(fadeOut, fadeIn);
		overlap = Math.max(0.0, Math.min(overlap, maxOv));

		final String worldKey = this.selectedWorld == null ? "" : this.selectedWorld.trim();
		final class_2540 fbBuf = new class_2540(Unpooled.buffer());
		fbBuf.method_10814(worldKey);
		// The count goes before the names so the receiver knows how many strings follow; HashSet
		// iteration gives no fixed track order.
		fbBuf.method_10804(this.selectedFallbackTracks.size());
		for (String track : this.selectedFallbackTracks) {
			fbBuf.method_10814(track);
		}
		ClientPlayNetworking.send(ArdaMusicPackets.SET_FALLBACK_TRACKS, fbBuf);

		final class_2540 mnBuf = new class_2540(Unpooled.buffer());
		// A null menu selection is sent as "".
		mnBuf.method_10814(this.selectedMenu == null ? "" : this.selectedMenu);
		ClientPlayNetworking.send(ArdaMusicPackets.SET_MENU_TRACK, mnBuf);

		// Only gapMax is adjusted: gapMin 10 with gapMax 5 sends 10 and 10, and gapMin itself is
		// not checked.
		gapMax = Math.max(gapMin, gapMax);
		final class_2540 pb = new class_2540(Unpooled.buffer());
		pb.writeDouble(fadeOut);
		pb.writeDouble(fadeIn);
		pb.writeDouble(overlap);
		pb.method_10804(gapMin);
		pb.method_10804(gapMax);
		ClientPlayNetworking.send(ArdaMusicPackets.SET_FALLBACK_PLAYBACK, pb);
	}
}
