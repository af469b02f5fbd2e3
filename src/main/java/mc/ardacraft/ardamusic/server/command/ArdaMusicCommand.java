package mc.ardacraft.ardamusic.server.command;

import io.netty.buffer.Unpooled;

import mc.ardacraft.ardamusic.network.ArdaMusicPackets;
import mc.ardacraft.ardamusic.server.network.ArdaMusicServerNetworkHandler;
import mc.ardacraft.ardamusic.server.permission.PermissionHelper;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2540;
import net.minecraft.class_2561;

public final class ArdaMusicCommand {
    private ArdaMusicCommand() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("ardamusic")
                    .then(class_2170.method_9247("panel")
                            .executes(ctx -> openPanel(ctx.getSource()))));

            dispatcher.register(class_2170.method_9247("music")
                    .then(class_2170.method_9247("skip")
                            .executes(ctx -> skipTrack(ctx.getSource())))
                    .then(class_2170.method_9247("info")
                            .executes(ctx -> toggleInfo(ctx.getSource()))));
        });
    }

    private static int openPanel(class_2168 source) {
        if (source.method_44023() == null) {
            source.method_9213(class_2561.method_43470("[ArdaMusic] This command can only be run by a player."));
            return 0;
        }
        if (!PermissionHelper.isAdmin(source)) {
            source.method_9213(class_2561.method_43470("[ArdaMusic] Missing permission: ardamusic.admin"));
            return 0;
        }
        ServerPlayNetworking.send(source.method_44023(), ArdaMusicPackets.OPEN_PANEL, new class_2540(Unpooled.buffer()));
        return 1;
    }

    private static int skipTrack(class_2168 source) {
        if (source.method_44023() == null) {
            source.method_9213(class_2561.method_43470("[ArdaMusic] This command can only be run by a player."));
            return 0;
        }
        ArdaMusicServerNetworkHandler.sendSkipTrack(source.method_44023());
        return 1;
    }

    private static int toggleInfo(class_2168 source) {
        if (source.method_44023() == null) {
            source.method_9213(class_2561.method_43470("[ArdaMusic] This command can only be run by a player."));
            return 0;
        }
        boolean enabled = ArdaMusicServerNetworkHandler.toggleInfo(source.method_44023());
        source.method_9226(() -> class_2561.method_43470("[ArdaMusic] Track info " + (enabled ? "enabled." : "disabled.")), false);
        return 1;
    }
}
