package mc.ardacraft.ardamusic.client;

import mc.ardacraft.ardamusic.client.music.ClientMusicConfigPersistence;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

/**
 * Reads {@code music-config.json} from disk before the client starts, so it can be
 * hydrated early during client initialization.
 */
public final class ArdaMusicClientPreLaunch implements PreLaunchEntrypoint {
    @Override
    public void onPreLaunch() {
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.CLIENT) {
            return;
        }
        ClientMusicConfigPersistence.preLaunchReadFromDisk();
    }
}
