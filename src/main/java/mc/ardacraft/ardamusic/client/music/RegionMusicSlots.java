/*
 * Holds two track players and an index naming the active one, so a crossfade can run the outgoing
 * and incoming tracks side by side. Bulk stop, duck, reload and tick calls always reach both
 * players.
 */
package mc.ardacraft.ardamusic.client.music;

/** Two-slot {@link JavaSoundTrackPlayer} management for crossfade handoff. */
final class RegionMusicSlots {
    private final JavaSoundTrackPlayer[] slots = {new JavaSoundTrackPlayer(), new JavaSoundTrackPlayer()};
    /**
     * Only 0 or 1 are valid, and any other index passed to get or setActiveSlot ends in an
     * out-of-bounds error.
     */
    private int activeSlot;

    void stop() {
        slots[0].stop();
        slots[1].stop();
    }

    void duck() {
        slots[0].duck();
        slots[1].duck();
    }

    void unduck() {
        slots[0].unduck();
        slots[1].unduck();
    }

    void onResourceReload() {
        slots[0].onResourceReload();
        slots[1].onResourceReload();
    }

    void tickPlaybackState() {
        slots[0].tickPlaybackState();
        slots[1].tickPlaybackState();
    }

    JavaSoundTrackPlayer active() {
        return slots[activeSlot];
    }

    JavaSoundTrackPlayer get(int index) {
        return slots[index];
    }

    int activeSlot() {
        return activeSlot;
    }

    void setActiveSlot(int slot) {
        activeSlot = slot;
    }

    void swapActiveTo(int slot) {
        activeSlot = slot;
    }

    void reset() {
        stop();
        activeSlot = 0;
    }
}
