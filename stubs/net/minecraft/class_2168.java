// Stand-in for Minecraft's ServerCommandSource (class_2168): a player, or the server console (null player, level 4).
package net.minecraft;

import java.util.function.Supplier;

public final class class_2168 {
    private final class_3222 player;

    public class_2168(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_44023() {
        return player;
    }

    public boolean method_9259(int level) {
        return (player == null ? 4 : player.getPermissionLevel()) >= level;
    }

    public void method_9213(class_2561 message) {
        System.out.println("[chat error] " + message.getString());
    }

    /**
     * broadcastToOps is ignored; Minecraft also relays such feedback to operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        System.out.println("[chat] " + feedback.get().getString());
    }
}
