/*
 * Client-side entry point that owns the shared config, credits and volume state, the track library
 * and both music runtimes, then wires them to client events. At setup it loads stored config into
 * the state and runtimes, rescans the library and schedules menu preload attempts. Resource
 * reloads notify both runtimes, and client start gives the menu runtime an early start. Each tick
 * decides between menu and region music: the region runtime always ticks, and once it owns
 * playback in a world the menu runtime is stopped.
 */
package mc.ardacraft.ardamusic.client;

import mc.ardacraft.ardamusic.ArdaMusic;
import mc.ardacraft.ardamusic.client.music.ClientMusicConfigPersistence;
import mc.ardacraft.ardamusic.client.music.ClientMusicConfigState;
import mc.ardacraft.ardamusic.client.music.ClientMusicCreditsState;
import mc.ardacraft.ardamusic.client.music.ClientMusicLibrary;
import mc.ardacraft.ardamusic.client.music.ClientMusicVolumeState;
import mc.ardacraft.ardamusic.client.music.MenuMusicRuntime;
import mc.ardacraft.ardamusic.client.music.MenuMusicStartup;
import mc.ardacraft.ardamusic.client.music.RegionMusicRuntime;
import mc.ardacraft.ardamusic.client.network.ArdaMusicClientNetworkHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public class ArdaMusicClient implements ClientModInitializer {
    private static final ClientMusicConfigState MUSIC_CONFIG_STATE = new ClientMusicConfigState();
    private static final ClientMusicCreditsState MUSIC_CREDITS_STATE = new ClientMusicCreditsState();
    private static final ClientMusicVolumeState MUSIC_VOLUME_STATE = new ClientMusicVolumeState();
    private static final ClientMusicLibrary MUSIC_LIBRARY = new ClientMusicLibrary();
    private static final RegionMusicRuntime MUSIC_RUNTIME = new RegionMusicRuntime();
    private static final MenuMusicRuntime MENU_MUSIC_RUNTIME = new MenuMusicRuntime();
    /**
     * True once menu playback has been stopped for the current stretch of region ownership, so
     * stopPlayback runs once when ownership begins rather than on every tick; it is cleared when
     * ownership ends or the client is not in a world.
     */
    private static boolean menuYieldedToRegion;

    public static ClientMusicConfigState getMusicConfigState() {
        return MUSIC_CONFIG_STATE;
    }

    public static ClientMusicCreditsState getMusicCreditsState() {
        return MUSIC_CREDITS_STATE;
    }

    public static ClientMusicVolumeState getMusicVolumeState() {
        return MUSIC_VOLUME_STATE;
    }

    public static ClientMusicLibrary getMusicLibrary() {
        return MUSIC_LIBRARY;
    }

    public static RegionMusicRuntime getMusicRuntime() {
        return MUSIC_RUNTIME;
    }

    public static MenuMusicRuntime getMenuMusicRuntime() {
        return MENU_MUSIC_RUNTIME;
    }

    @Override
    public void onInitializeClient() {
        // Fills the config state and both runtimes before anything else in this method runs.
        ClientMusicConfigPersistence.hydrateClientStateEarly(MUSIC_CONFIG_STATE, MUSIC_RUNTIME, MENU_MUSIC_RUNTIME);
        MUSIC_LIBRARY.rescan();
        MenuMusicStartup.schedulePreloadAttempts(MENU_MUSIC_RUNTIME);
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return new class_2960(ArdaMusic.MOD_ID, "music_reload");
            }

            @Override
            public void method_14491(class_3300 manager) {
                // Called by the reload listener on each resource reload; both runtimes are
                // notified, the region runtime first.
                ArdaMusicClient.MUSIC_RUNTIME.onResourceReload();
                ArdaMusicClient.MENU_MUSIC_RUNTIME.onResourceReload();
            }
        });

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            MENU_MUSIC_RUNTIME.tryStartEarly(client);
            // Preload attempts are scheduled again here, after the early start attempt, in
            // addition to the call made during initialization.
            MenuMusicStartup.schedulePreloadAttempts(MENU_MUSIC_RUNTIME);
        });
        // The menu runtime's pre-world tick is hooked at both the start and the end of every
        // client tick, so it runs twice per tick.
        ClientTickEvents.START_CLIENT_TICK.register(MENU_MUSIC_RUNTIME::tickIfPreWorld);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            MENU_MUSIC_RUNTIME.tickIfPreWorld(client);
            // Counts as in a world only when both client.field_1687 and client.field_1724 are
            // non-null.
            boolean inWorld = client.field_1687 != null && client.field_1724 != null;
            if (inWorld) {
                MUSIC_RUNTIME.tick(client);
                if (MUSIC_RUNTIME.ownsPlayback(client)) {
                    if (!menuYieldedToRegion) {
                        MENU_MUSIC_RUNTIME.stopPlayback();
                        menuYieldedToRegion = true;
                    }
                } else {
                    // When the region runtime does not own playback, the flag is reset and any
                    // menu music still playing in the world is stopped; this check repeats every
                    // tick.
                    menuYieldedToRegion = false;
                    if (MENU_MUSIC_RUNTIME.isActivelyPlaying()) {
                        MENU_MUSIC_RUNTIME.stopPlayback();
                    }
                }
            } else {
                // The region runtime ticks outside a world too, and the flag is cleared so that
                // the next ownership in a world stops menu playback again.
                MUSIC_RUNTIME.tick(client);
                menuYieldedToRegion = false;
            }
        });

        ArdaMusicClientNetworkHandler.register();
    }
}
