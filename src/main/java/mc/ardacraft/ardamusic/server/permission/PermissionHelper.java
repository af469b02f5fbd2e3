package mc.ardacraft.ardamusic.server.permission;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_2168;

public final class PermissionHelper {
    private PermissionHelper() {}

    public static final String PERM_ADMIN = "ardamusic.admin";

    public static boolean isAdmin(class_2168 source) {
        // Falls back to operator permission level 2 when no permission provider is present
        return Permissions.check(source, PERM_ADMIN, 2);
    }
}
