// Stand-in for Fabric API's ClientPlayNetworking: the client half of the host's in-process loopback connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;

import org.slf4j.LoggerFactory;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(class_2960 id, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static void send(class_2960 id, class_2540 buf) {
        class_634 connection = class_310.method_1551().method_1562();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ServerPlayNetworking.deliver(connection.serverSide(), id, buf.copy());
    }

    /** Host: a packet from the server for this player reaches the client if that player is the one connected. */
    public static void deliver(class_3222 player, class_2960 id, class_2540 buf) {
        class_310 client = class_310.method_1551();
        class_634 connection = client.method_1562();
        if (connection == null || connection.serverSide().field_14140 != player) {
            return;
        }
        PlayChannelHandler receiver = RECEIVERS.get(id);
        if (receiver == null) {
            LoggerFactory.getLogger("network").warn("Client has no receiver for {}", id);
            return;
        }
        // The receiver runs at once on the calling thread, unlike Fabric API, which calls it on
        // the network thread; tasks it queues with execute still wait for the next client tick.
        receiver.receive(client, connection, buf, new PacketSender() {});
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
