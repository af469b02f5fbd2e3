// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the integrated server, with a permission level.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class class_3222 {
    public final MinecraftServer field_13995;
    private final UUID uuid = UUID.randomUUID();
    private int permissionLevel;

    public class_3222(MinecraftServer server, int permissionLevel) {
        this.field_13995 = server;
        this.permissionLevel = permissionLevel;
    }

    public UUID method_5667() {
        return uuid;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** Host: the "op" command. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}
