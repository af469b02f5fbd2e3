/*
 * Decodes admin music-editing packets from clients and applies each change to the server-side
 * music configuration, credits or volume services. Every receiver follows the same path: it reads
 * the payload fields from the buffer right away, then queues a task on the server thread. That
 * task checks admin rights, calls one service setter, reports the result back to the sender, and
 * re-broadcasts the music config only if the change succeeded. A setter that returns null means
 * success, and any other string is the error shown to the admin. register must run once so that
 * every packet id has a handler.
 */
package mc.ardacraft.ardamusic.server.network;

import java.util.ArrayList;
import java.util.List;

import mc.ardacraft.ardamusic.ArdaMusic;
import mc.ardacraft.ardamusic.network.ArdaMusicPackets;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Holds only static receiver setup; the private constructor prevents instances.
 */
final class AdminMusicOpReceivers {
    private AdminMusicOpReceivers() {
    }

    /**
     * Binds one global handler to each admin packet id in ArdaMusicPackets. For each handler, the
     * order of the buffer reads must match the order in which the client wrote the fields, or
     * every later field will be decoded wrongly.
     */
    static void register() {
        // The region id and track id are read as two strings in that order, before the task is
        // queued. Only the decoded values are captured for the server thread, not the buffer
        // itself.
        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SET_PRIORITY_TRACK, (server, player, handler, buf, responseSender) -> {
            String regionId = buf.method_19772();
            String trackId = buf.method_19772();
            // The admin check and all service calls run inside server.execute, so config changes
            // happen on the server thread and not on the network thread that received the packet.
            server.execute(() -> {
                // When the player is not an admin, the task returns before anything is changed. No
                // result is sent from here; whatever ensureAdmin does for the refused player
                // happens inside it.
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                String error = ArdaMusic.getMusicConfigService().setPriorityTrack(regionId, trackId);
                // The sender gets a success flag and a message: the fixed confirmation text when
                // error is null, otherwise the service's own error string.
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Priority track updated." : error);
                if (error == null) {
                    // The broadcast happens only after a successful change, so a rejected request
                    // never pushes config out to clients.
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.ADD_TRACK, (server, player, handler, buf, responseSender) -> {
            String regionId = buf.method_19772();
            String trackId = buf.method_19772();
            server.execute(() -> {
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                String error = ArdaMusic.getMusicConfigService().addTrack(regionId, trackId);
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Track added." : error);
                if (error == null) {
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.REMOVE_TRACK, (server, player, handler, buf, responseSender) -> {
            String regionId = buf.method_19772();
            String trackId = buf.method_19772();
            server.execute(() -> {
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                String error = ArdaMusic.getMusicConfigService().removeTrack(regionId, trackId);
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Track removed." : error);
                if (error == null) {
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SET_REGION_PLAYBACK, (server, player, handler, buf, responseSender) -> {
            String regionId = buf.method_19772();
            // The two gap values are read as ints and the three timing values as doubles, in
            // exactly this sequence.
            int gapMinSeconds = buf.method_10816();
            int gapMaxSeconds = buf.method_10816();
            double fadeOutSeconds = buf.readDouble();
            double fadeInSeconds = buf.readDouble();
            double overlapSeconds = buf.readDouble();
            server.execute(() -> {
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                String error = ArdaMusic.getMusicConfigService().setRegionPlayback(
                        regionId, gapMinSeconds, gapMaxSeconds, fadeOutSeconds, fadeInSeconds, overlapSeconds);
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Region playback updated." : error);
                if (error == null) {
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SET_FALLBACK_TRACKS, (server, player, handler, buf, responseSender) -> {
            String worldId = buf.method_19772();
            // The count comes from the client and is used as is for the loop below. A count of
            // zero or less leaves the track list empty.
            int count = buf.method_10816();
            // The initial capacity is clamped to the range from zero to the readable byte count.
            // For example, count 1000 with 20 bytes left reserves room for 20 entries, and count
            // -5 reserves room for 0.
            List<String> tracks = new ArrayList<>(Math.max(0, Math.min(count, buf.readableBytes())));
            for (int i = 0; i < count; i++) {
                tracks.add(buf.method_19772());
            }
            server.execute(() -> {
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                // A null or blank world id replaces the global fallback list. Any other value sets
                // the fallback list for that single world.
                String error = worldId == null || worldId.isBlank()
                        ? ArdaMusic.getMusicConfigService().setFallbackTracks(tracks)
                        : ArdaMusic.getMusicConfigService().setFallbackTracksForWorld(worldId, tracks);
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Fallback tracks updated." : error);
                if (error == null) {
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SET_MENU_TRACK, (server, player, handler, buf, responseSender) -> {
            String trackId = buf.method_19772();
            server.execute(() -> {
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                String error = ArdaMusic.getMusicConfigService().setMenuTrack(trackId);
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Menu track updated." : error);
                if (error == null) {
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });

        // Unlike the region playback packet, this payload puts the three doubles first and the two
        // ints last, and the reads follow that layout.
        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SET_FALLBACK_PLAYBACK, (server, player, handler, buf, responseSender) -> {
            double fadeOut = buf.readDouble();
            double fadeIn = buf.readDouble();
            double overlap = buf.readDouble();
            int gapMin = buf.method_10816();
            int gapMax = buf.method_10816();
            server.execute(() -> {
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                String error = ArdaMusic.getMusicConfigService().setFallbackPlayback(fadeOut, fadeIn, overlap, gapMin, gapMax);
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Fallback playback updated." : error);
                if (error == null) {
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });

        // Credits are stored by a separate credits service, but a successful edit still triggers
        // the same music config broadcast.
        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SET_TRACK_CREDIT, (server, player, handler, buf, responseSender) -> {
            String trackId = buf.method_19772();
            String title = buf.method_19772();
            String composer = buf.method_19772();
            server.execute(() -> {
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                String error = ArdaMusic.getMusicCreditsService().setCredit(trackId, title, composer);
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Track credit updated." : error);
                if (error == null) {
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.SET_TRACK_VOLUME, (server, player, handler, buf, responseSender) -> {
            String trackId = buf.method_19772();
            // The volume is read as a float and passed to the volume service without any change.
            // Any range check is left to setVolume, which reports a rejected value as an error
            // string.
            float volume = buf.readFloat();
            server.execute(() -> {
                if (!ArdaMusicServerNetworkHandler.ensureAdmin(player)) return;
                String error = ArdaMusic.getMusicVolumeService().setVolume(trackId, volume);
                ArdaMusicServerNetworkHandler.sendOpResult(player, error == null, error == null ? "Track volume updated." : error);
                if (error == null) {
                    ArdaMusicServerNetworkHandler.broadcastMusicConfig(player.field_13995.method_3760().method_14571());
                }
            });
        });
    }
}
