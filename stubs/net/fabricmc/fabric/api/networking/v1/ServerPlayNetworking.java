// Stand-in for Fabric API's ServerPlayNetworking: the server half of the host's in-process loopback connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

import org.slf4j.LoggerFactory;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(class_2960 id, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Sends to the client that is connected as this player; a player with no connection drops the packet. */
    public static void send(class_3222 player, class_2960 id, class_2540 buf) {
        ClientPlayNetworking.deliver(player, id, buf.copy());
    }

    /** Host: a packet from the client arrives for the player behind this connection. */
    public static void deliver(class_3244 handler, class_2960 id, class_2540 buf) {
        PlayChannelHandler receiver = RECEIVERS.get(id);
        if (receiver == null) {
            LoggerFactory.getLogger("network").warn("Server has no receiver for {}", id);
            return;
        }
        class_3222 player = handler.field_14140;
        receiver.receive(player.field_13995, player, handler, buf, new PacketSender() {});
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
