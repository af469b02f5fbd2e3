package mc.ardacraft.ardamusic.client.music;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Custom action-bar оверлей «Now Playing» для клиентской музыки.
 *
 * <p>По умолчанию выключен (флаг хранится в моде, не в ванильном {@code GameOptions}).</p>
 */
public final class TrackInfoOverlay {

    private static boolean infoOverlayEnabled = false;

    private TrackInfoOverlay() {
    }

    public static void setEnabled(boolean enabled) {
        infoOverlayEnabled = enabled;
    }

    public static boolean isEnabled() {
        return infoOverlayEnabled;
    }

    /**
     * Показать строку с названием и композитором трека в action bar.
     */
    public static void showForTrack(String trackId) {
        if (trackId == null || trackId.isBlank()) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1705 == null) {
            return;
        }

        ClientMusicCreditsState.Credit credit = ArdaMusicClient.getMusicCreditsState().get(trackId);
        String title = credit != null && credit.title != null && !credit.title.isBlank()
                ? credit.title
                : friendlyTrackName(trackId);
        String composer = credit != null && credit.composer != null && !credit.composer.isBlank()
                ? credit.composer : null;

        String text = MusicRuntimeStrings.formatTrackInfoLine(title, composer);
        client.field_1705.method_1758(class_2561.method_43470(text), false);
    }

    /**
     * Повторить info-line для текущего трека (фоновый плеер, либо меню — приоритет фону).
     */
    public static void showCurrentIfEnabled() {
        if (!infoOverlayEnabled) {
            return;
        }
        String trackId = ArdaMusicClient.getMusicRuntime().getCurrentTrackId();
        if (trackId == null || trackId.isBlank()) {
            trackId = ArdaMusicClient.getMenuMusicRuntime().getCurrentTrackId();
        }
        if (trackId != null && !trackId.isBlank()) {
            showForTrack(trackId);
        }
    }

    static String friendlyTrackName(String trackId) {
        return MusicRuntimeStrings.friendlyTrackName(trackId);
    }
}
