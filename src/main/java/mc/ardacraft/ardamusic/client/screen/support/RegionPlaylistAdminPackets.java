/*
 * Sends the region playlist editor's client-to-server packets over the ArdaMusicPackets channels.
 * The two request methods send an empty buffer and return without sending when the client or its
 * method_1562() result is null. The other methods serialise a region id plus the edit's arguments
 * and send them with no such check.
 */
package mc.ardacraft.ardamusic.client.screen.support;

import io.netty.buffer.Unpooled;

import mc.ardacraft.ardamusic.network.ArdaMusicPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;

/**
 * Region/admin packet senders for the region playlist editor.
 */
public final class RegionPlaylistAdminPackets {
	private RegionPlaylistAdminPackets() {
	}

	public static void requestRegions(class_310 client) {
		if (client == null || client.method_1562() == null) {
			return;
		}
		ClientPlayNetworking.send(ArdaMusicPackets.REQUEST_REGIONS, new class_2540(Unpooled.buffer()));
	}

	public static void requestMusicConfig(class_310 client) {
		if (client == null || client.method_1562() == null) {
			return;
		}
		ClientPlayNetworking.send(ArdaMusicPackets.REQUEST_MUSIC_CONFIG, new class_2540(Unpooled.buffer()));
	}

	public static void setPriorityTrack(String regionId, String track) {
		final class_2540 out = new class_2540(Unpooled.buffer());
		// Region id goes first and the track second; the receiving handler has to read them in
		// that same order.
		out.method_10814(regionId);
		out.method_10814(track);
		ClientPlayNetworking.send(ArdaMusicPackets.SET_PRIORITY_TRACK, out);
	}

	public static void addTrack(String regionId, String track) {
		final class_2540 out = new class_2540(Unpooled.buffer());
		out.method_10814(regionId);
		// Same payload layout as setPriorityTrack; only the channel id tells the two edits apart.
		out.method_10814(track);
		ClientPlayNetworking.send(ArdaMusicPackets.ADD_TRACK, out);
	}

	public static void removeTrack(String regionId, String track) {
		final class_2540 out = new class_2540(Unpooled.buffer());
		out.method_10814(regionId);
		out.method_10814(track);
		ClientPlayNetworking.send(ArdaMusicPackets.REMOVE_TRACK, out);
	}

	public static void setRegionPlayback(String regionId, int gapMin, int gapMax, double fadeOut, double fadeIn, double overlap) {
		final class_2540 out = new class_2540(Unpooled.buffer());
		// Wire order is region id, gapMin, gapMax, fadeOut, fadeIn, overlap, so reordering these
		// writes breaks the reader.
		out.method_10814(regionId);
		out.method_10804(gapMin);
		out.method_10804(gapMax);
		out.writeDouble(fadeOut);
		out.writeDouble(fadeIn);
		out.writeDouble(overlap);
		ClientPlayNetworking.send(ArdaMusicPackets.SET_REGION_PLAYBACK, out);
	}
}
