/*
 * Server-side entry point that owns one shared instance each of the config, credits and volume
 * services and hands them out through static getters. At mod initialization it initializes the
 * three services in that order, then registers the command and the server network handler.
 */
package mc.ardacraft.ardamusic;

import mc.ardacraft.ardamusic.server.command.ArdaMusicCommand;
import mc.ardacraft.ardamusic.server.config.MusicConfigService;
import mc.ardacraft.ardamusic.server.config.MusicCreditsService;
import mc.ardacraft.ardamusic.server.config.MusicVolumeService;
import mc.ardacraft.ardamusic.server.network.ArdaMusicServerNetworkHandler;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArdaMusic implements ModInitializer {
    public static final String MOD_ID = "ardamusic";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Built when the class loads, so the getters return these same instances even before
     * onInitialize has initialized them.
     */
    private static final MusicConfigService MUSIC_CONFIG_SERVICE = new MusicConfigService();
    private static final MusicCreditsService MUSIC_CREDITS_SERVICE = new MusicCreditsService();
    private static final MusicVolumeService MUSIC_VOLUME_SERVICE = new MusicVolumeService();

    public static MusicConfigService getMusicConfigService() {
        return MUSIC_CONFIG_SERVICE;
    }

    public static MusicCreditsService getMusicCreditsService() {
        return MUSIC_CREDITS_SERVICE;
    }

    public static MusicVolumeService getMusicVolumeService() {
        return MUSIC_VOLUME_SERVICE;
    }

    @Override
    public void onInitialize() {
        MUSIC_CONFIG_SERVICE.initialize();
        MUSIC_CREDITS_SERVICE.initialize();
        MUSIC_VOLUME_SERVICE.initialize();
        // The command and network handler are registered only after all three services are
        // initialized.
        ArdaMusicCommand.register();
        ArdaMusicServerNetworkHandler.register();
    }
}
