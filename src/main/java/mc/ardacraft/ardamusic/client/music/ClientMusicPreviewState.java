/*
 * Holds two process-wide flags, whether the volume panel is open and whether a preview is playing.
 * They are volatile statics, so a write on one thread is seen by readers on another without
 * locking.
 */
package mc.ardacraft.ardamusic.client.music;

public final class ClientMusicPreviewState {
    private static volatile boolean volumePanelOpen;
    private static volatile boolean previewPlaying;

    private ClientMusicPreviewState() {
    }

    /**
     * True if either flag is set.
     */
    public static boolean isActive() {
        return volumePanelOpen || previewPlaying;
    }

    public static boolean isVolumePanelOpen() {
        return volumePanelOpen;
    }

    public static boolean isPreviewPlaying() {
        return previewPlaying;
    }

    public static void setVolumePanelOpen(boolean open) {
        volumePanelOpen = open;
    }

    public static void setPreviewPlaying(boolean playing) {
        previewPlaying = playing;
    }
}
