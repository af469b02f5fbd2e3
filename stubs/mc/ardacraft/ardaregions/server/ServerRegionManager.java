// Stand-in for ArdaRegions' ServerRegionManager: regions read from <config dir>/arda-regions/regions.json,
// a JSON list of {"id", "name", "parentId", "childrenIds"}; no file, no regions.
package mc.ardacraft.ardaregions.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

import mc.ardacraft.ardaregions.data.Region;

import net.fabricmc.loader.api.FabricLoader;

public final class ServerRegionManager {
    private static final ServerRegionManager INSTANCE = new ServerRegionManager();

    public static ServerRegionManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Region> getAllRegions() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("arda-regions").resolve("regions.json");
        Map<String, Region> regions = new LinkedHashMap<>();
        if (!Files.isRegularFile(file)) {
            return regions;
        }
        try {
            for (Region region : new Gson().fromJson(Files.readString(file), Region[].class)) {
                regions.put(region.getId(), region);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return regions;
    }
}
