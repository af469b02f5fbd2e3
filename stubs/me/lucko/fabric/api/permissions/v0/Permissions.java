// Stand-in for fabric-permissions-api's Permissions with no permissions mod present: the permission level decides.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class Permissions {
    private Permissions() {
    }

    public static boolean check(class_2168 source, String permission, int defaultRequiredLevel) {
        return source.method_9259(defaultRequiredLevel);
    }

    public static boolean check(class_3222 player, String permission, int defaultRequiredLevel) {
        return player.getPermissionLevel() >= defaultRequiredLevel;
    }
}
