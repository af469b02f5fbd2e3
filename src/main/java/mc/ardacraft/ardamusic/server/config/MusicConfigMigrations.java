package mc.ardacraft.ardamusic.server.config;

import java.util.HashMap;

import mc.ardacraft.ardamusic.config.MusicConfig;

final class MusicConfigMigrations {
    private MusicConfigMigrations() {
    }

    static void migrateV3ToV4(MusicConfig c) {
        c.version = 4;
        if (c.fallbackTracksByWorld == null) {
            c.fallbackTracksByWorld = new HashMap<>();
        }
    }

    static void migrateV4ToV5(MusicConfig c) {
        // Version bump only.
        c.version = 5;
    }
}
