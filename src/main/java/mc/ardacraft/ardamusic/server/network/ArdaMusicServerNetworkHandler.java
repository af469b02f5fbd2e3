/*
 * Handles the server side of ArdaMusic packet traffic. When a player joins, and whenever a client
 * asks, it sends that player the full music config. On an admin's request it sends the region
 * tree. When a client reports an in-game track starting, it replies with the title and composer,
 * but only to players who switched track info on. The receivers defined here run their work
 * through server.execute, so they touch server state on the server thread. ensureAdmin,
 * sendOpResult and broadcastMusicConfig are package-visible so other handlers in this package can
 * reuse them.
 */
package mc.ardacraft.ardamusic.server.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mc.ardacraft.ardamusic.ArdaMusic;
import mc.ardacraft.ardamusic.network.ArdaMusicPackets;
import mc.ardacraft.ardamusic.server.config.MusicCreditsService;
import mc.ardacraft.ardamusic.server.permission.PermissionHelper;
import mc.ardacraft.ardaregions.data.Region;
import mc.ardacraft.ardaregions.server.ServerRegionManager;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

public final class ArdaMusicServerNetworkHandler {
    /**
     * Holds the UUIDs of players who switched track info on. It is read inside the track-started
     * receiver and changed by toggleInfo.
     */
    private static final Set<UUID> INFO_ENABLED_PLAYERS = new HashSet<>();

    private ArdaMusicServerNetworkHandler() {
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Pushes the music config once to each joining player, on the server thread.
            server.execute(() -> syncMusicConfig(handler.field_14140));
        });

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.REQUEST_REGIONS, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // A non-admin gets a failed op result instead of the region data.
                if (ensureAdmin(player)) {
                    syncRegions(player);
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.REQUEST_MUSIC_CONFIG, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> syncMusicConfig(player));
        });

        AdminMusicOpReceivers.register();

        ServerPlayNetworking.registerGlobalReceiver(ArdaMusicPackets.REPORT_TRACK_STARTED, (server, player, handler, buf, responseSender) -> {
            // The buffer is read here, before the task is scheduled, because it is only valid
            // during this callback.
            String trackId = buf.method_19772();
            boolean inGameTrack = buf.readBoolean();
            server.execute(() -> {
                // Ignores tracks the client did not flag as in-game, and players who have not
                // switched info on.
                if (!inGameTrack || !INFO_ENABLED_PLAYERS.contains(player.method_5667())) {
                    return;
                }

                MusicCreditsService.CreditEntry credit = ArdaMusic.getMusicCreditsService().getCredit(trackId);
                String fallbackTitle = friendlyTrackName(trackId);
                // A blank or missing credit title falls back to the track's file name, so
                // "music/Shire_Theme.ogg" shows as "Shire_Theme".
                String title = credit != null && credit.title != null && !credit.title.isBlank()
                        ? credit.title
                        : fallbackTitle;
                String composer = credit != null && credit.composer != null && !credit.composer.isBlank()
                        ? credit.composer
                        : "Unknown Composer";

                // Writes the title and then the composer, so the client must read them in that
                // order.
                class_2540 out = new class_2540(Unpooled.buffer());
                out.method_10814(title);
                out.method_10814(composer);
                ServerPlayNetworking.send(player, ArdaMusicPackets.CLIENT_TRACK_INFO, out);
            });
        });
    }

    public static void sendSkipTrack(class_3222 player) {
        // The empty payload makes the packet id itself the whole message.
        ServerPlayNetworking.send(player, ArdaMusicPackets.CLIENT_SKIP_TRACK, new class_2540(Unpooled.buffer()));
    }

    /**
     * Flips the player's info setting, tells their client the new state and returns it. A player's
     * first call returns true, and the second returns false.
     */
    public static boolean toggleInfo(class_3222 player) {
        UUID uuid = player.method_5667();
        boolean enabled;
        if (INFO_ENABLED_PLAYERS.contains(uuid)) {
            INFO_ENABLED_PLAYERS.remove(uuid);
            enabled = false;
        } else {
            INFO_ENABLED_PLAYERS.add(uuid);
            enabled = true;
        }

        class_2540 out = new class_2540(Unpooled.buffer());
        out.writeBoolean(enabled);
        ServerPlayNetworking.send(player, ArdaMusicPackets.INFO_TOGGLED, out);
        return enabled;
    }

    static boolean ensureAdmin(class_3222 player) {
        // Passes the permission check when a permission provider grants ardamusic.admin. Without a
        // provider, a player needs operator level 2.
        if (!Permissions.check(player, PermissionHelper.PERM_ADMIN, 2)) {
            sendOpResult(player, false, "Missing permission: ardamusic.admin");
            return false;
        }
        return true;
    }

    private static void syncRegions(class_3222 player) {
        Map<String, Region> regions = ServerRegionManager.getInstance().getAllRegions();
        // Builds child lists from each region's parent id. These lists are used only for regions
        // that list no children themselves.
        Map<String, List<String>> childrenByParent = new HashMap<>();
        for (Region region : regions.values()) {
            String parentId = region.getParentId();
            if (parentId != null && !parentId.isBlank()) {
                childrenByParent.computeIfAbsent(parentId, key -> new ArrayList<>()).add(region.getId());
            }
        }

        class_2540 out = new class_2540(Unpooled.buffer());
        // Writes the region count, then for each region its id, name, parent id, child count and
        // child ids. A null name or parent is written as an empty string.
        out.method_10804(regions.size());
        for (Region region : regions.values()) {
            out.method_10814(region.getId());
            out.method_10814(region.getName() == null ? "" : region.getName());
            out.method_10814(region.getParentId() == null ? "" : region.getParentId());

            List<String> children = new ArrayList<>();
            // Region "a" with no explicit children, plus regions "b" and "c" whose parent is "a",
            // gets b and c as its children.
            if (region.getChildrenIds() != null && !region.getChildrenIds().isEmpty()) {
                children.addAll(region.getChildrenIds());
            } else {
                children.addAll(childrenByParent.getOrDefault(region.getId(), List.of()));
            }

            out.method_10804(children.size());
            for (String childId : children) {
                out.method_10814(childId);
            }
        }
        ServerPlayNetworking.send(player, ArdaMusicPackets.SYNC_REGIONS, out);
    }

    private static void syncMusicConfig(class_3222 player) {
        class_2540 out = new class_2540(Unpooled.buffer());
        MusicConfigSyncCodec.write(out, player);
        ServerPlayNetworking.send(player, ArdaMusicPackets.SYNC_MUSIC_CONFIG, out);
    }

    static void broadcastMusicConfig(List<class_3222> players) {
        for (class_3222 player : players) {
            syncMusicConfig(player);
        }
    }

    static void sendOpResult(class_3222 player, boolean success, String message) {
        class_2540 out = new class_2540(Unpooled.buffer());
        out.writeBoolean(success);
        // A null message is sent as an empty string, so the client always has a string to read.
        out.method_10814(message == null ? "" : message);
        ServerPlayNetworking.send(player, ArdaMusicPackets.OP_RESULT, out);
    }

    private static String friendlyTrackName(String trackId) {
        if (trackId == null || trackId.isBlank()) {
            return "Unknown Track";
        }
        String name = trackId;
        // Takes the text after the last '/' or '\', so "a/b\c.OGG" gives "c". A trailing separator
        // keeps the whole id, so "dir/" stays "dir/".
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0 && slash + 1 < name.length()) {
            name = name.substring(slash + 1);
        }
        // The extension check ignores case, so both "Theme.ogg" and "Theme.OGG" give "Theme".
        if (name.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
            name = name.substring(0, name.length() - 4);
        }
        return name;
    }
}
