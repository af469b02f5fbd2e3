/*
 * Polls the menu music runtime on the client's thread, re-queuing itself one attempt at a time
 * through client.execute. It stops when the track is audible, no menu track is configured,
 * field_1687 is set, or 600 attempts have passed. A splash reload in progress keeps the loop going
 * even while music is audible.
 */
package mc.ardacraft.ardamusic.client.music;

import net.minecraft.class_310;

/**
 * Retries the menu music start before a world is loaded until the track is audible.
 */
public final class MenuMusicStartup {
    private static final int MAX_POLL_ATTEMPTS = 600;

    private MenuMusicStartup() {
    }

    public static void schedulePreloadAttempts(MenuMusicRuntime runtime) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.execute(() -> pollUntilAudible(client, runtime, 0));
    }

    private static void pollUntilAudible(class_310 client, MenuMusicRuntime runtime, int attempt) {
        // Once field_1687 is set, the loop ends for good because nothing re-queues it.
        if (client.field_1687 != null) {
            return;
        }

        runtime.tickIfPreWorld(client);

        if (!shouldContinuePolling(runtime, attempt)) {
            return;
        }

        client.execute(() -> pollUntilAudible(client, runtime, attempt + 1));
    }

    private static boolean shouldContinuePolling(MenuMusicRuntime runtime, int attempt) {
        if (attempt >= MAX_POLL_ATTEMPTS) {
            return false;
        }

        String menu = runtime.getConfiguredMenuTrack();
        if (menu == null) {
            return false;
        }

        // This is checked before audibility, so polling continues through a splash reload. The
        // attempt cap and a missing menu track still end it first.
        if (MenuMusicRuntime.isSplashReloadInProgress(class_310.method_1551())) {
            return true;
        }

        if (runtime.isAudiblyPlaying()) {
            return false;
        }

        return true;
    }
}
