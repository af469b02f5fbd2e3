package mc.ardacraft.ardamusic.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class KnownWorldsDiscovery {
    private KnownWorldsDiscovery() {
    }

    public static List<String> listWorldIds(MinecraftServer server) {
        Set<String> ids = new LinkedHashSet<>();
        if (server != null) {
            for (class_3218 world : server.method_3738()) {
                ids.add(world.method_27983().method_29177().toString());
            }
        }
        if (ids.isEmpty()) {
            ids.add("minecraft:overworld");
        }
        List<String> sorted = new ArrayList<>(ids);
        Collections.sort(sorted);
        return sorted;
    }
}
