/*
 * Lists every track from the client music library as rows with a volume slider and Play and Stop
 * buttons, narrowed by a search field, and sends changed volumes to the server on Save. Widgets
 * exist only for rows in the scrolled window. relayoutRows tears them down and rebuilds them after
 * each filter, scroll or config change, first copying their slider values into pendingEdits so
 * edits survive. saveAllChanges merges pending and visible values and sends each one that differs
 * from ClientMusicVolumeState as a SET_TRACK_VOLUME packet. Layout coordinates come from a
 * TrackEditorListSession, and preview playback runs through a VolumePreviewController that is
 * started in method_25426 and ended in method_25419.
 */
package mc.ardacraft.ardamusic.client.screen;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.music.ClientMusicVolumeState;
import mc.ardacraft.ardamusic.client.screen.support.TrackEditorListSession;
import mc.ardacraft.ardamusic.client.screen.support.VolumePreviewController;
import mc.ardacraft.ardamusic.client.ui.ArdaMusicSubpageChrome;
import mc.ardacraft.ardamusic.client.ui.ArdaMusicUiTheme;
import mc.ardacraft.ardamusic.client.ui.ArdaUiFonts;
import mc.ardacraft.ardamusic.client.ui.SimpleVerticalScrollbar;
import mc.ardacraft.ardamusic.client.ui.TextEllipsis;
import mc.ardacraft.ardamusic.network.ArdaMusicPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Full-screen page to set configured volume for each track in the client library.
 * Tracks can be previewed at the selected slider volume to hear relative loudness.
 */
public final class ArdaMusicVolumeScreen extends class_437 {
    /**
     * Row pitch is ROW_HEIGHT + ROW_GAP, 30 pixels; relayoutRows and method_25394 both place row i
     * at the same offset, so labels line up with widgets.
     */
    private static final int ROW_HEIGHT = 26;
    private static final int ROW_GAP = 4;
    /**
     * Shared width of each row's Play and Stop buttons.
     */
    private static final int BTN_W = 36;

    private final class_437 parent;
    private final TrackEditorListSession session = new TrackEditorListSession();
    private final VolumePreviewController preview = new VolumePreviewController();
    private class_342 filterField;
    /**
     * Keyed by track id and holds only the rows currently on screen; rebuilt from scratch by
     * relayoutRows.
     */
    private final Map<String, RowWidgets> rowWidgets = new HashMap<>();
    /** Edits from previously visible rows after filter/scroll changes. */
    private final Map<String, Float> pendingEdits = new LinkedHashMap<>();

    public ArdaMusicVolumeScreen(class_437 parent) {
        super(class_2561.method_43470("ArdaMusic volume"));
        this.parent = parent;
    }

    /** Drops pending edits and rebuilds the rows after the music config has been updated. */
    public void onMusicConfigUpdated() {
        // rowWidgets is cleared before relayoutRows runs, so its flushVisibleRowsToPending finds
        // nothing, and rows reread their volume from the updated state instead of keeping old
        // slider values.
        rowWidgets.values().forEach(w -> List.of(w.volumeSlider, w.playButton, w.stopButton).forEach(this::method_37066));
        rowWidgets.clear();
        pendingEdits.clear();
        relayoutRows();
    }

    public void setStatusMessage(String message) {
        session.setStatusMessage(message);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The preview session is bound to the client here and released only in method_25419.
        preview.beginSession(this.field_22787);
        // Must run before any widget is built, because every position below reads the session's
        // computed coordinates.
        session.recomputeLayout(this.field_22789, this.field_22790);

        filterField = new class_342(
                this.field_22793,
                session.innerLeft,
                session.yFilter,
                session.innerW,
                TrackEditorListSession.FILTER_HEIGHT,
                class_2561.method_43470("filter")
        );
        filterField.method_47404(class_2561.method_43470("Search tracks..."));
        // A query change jumps back to the top of the list; relayoutRows flushes first, so edits
        // on rows the new filter hides stay in pendingEdits.
        filterField.method_1863(text -> {
            session.scrollOffset = 0;
            rebuildVisibleTracks();
            relayoutRows();
        });
        this.method_37063(filterField);

        int btnW = 100;
        int btnGap = 8;
        // Centres the pair of 100-pixel buttons with an 8-pixel gap; for a panelWidth of 300 the
        // left button starts (300 - 208) / 2 = 46 pixels into the panel.
        int rowLeft = session.panelLeft + (session.panelWidth - (btnW * 2 + btnGap)) / 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Save"), button -> saveAllChanges())
                .method_46434(rowLeft, session.yButtons, btnW, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), button -> this.method_25419())
                .method_46434(rowLeft + btnW + btnGap, session.yButtons, btnW, 20)
                .method_46431());

        // Runs after filterField exists so the initial query is read from it, then builds the
        // first page of rows.
        rebuildVisibleTracks();
        relayoutRows();
        method_48265(filterField);
    }

    private void rebuildVisibleTracks() {
        // Matching is a case-insensitive substring test in Locale.ROOT; a blank or whitespace-only
        // query keeps every track, in library order.
        String query = filterField == null ? "" : filterField.method_1882().trim().toLowerCase(Locale.ROOT);
        List<String> all = ArdaMusicClient.getMusicLibrary().getAllTracks();
        session.visibleTracks.clear();
        for (String track : all) {
            if (!query.isEmpty() && !track.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            session.visibleTracks.add(track);
        }
    }

    private void relayoutRows() {
        // Slider values must be saved before their widgets are removed, or edits on rows leaving
        // the view would be lost.
        flushVisibleRowsToPending();
        for (RowWidgets w : rowWidgets.values()) {
            this.method_37066(w.volumeSlider);
            this.method_37066(w.playButton);
            this.method_37066(w.stopButton);
        }
        rowWidgets.clear();

        // Clamping first keeps the offset valid when the filter has shrunk the list.
        session.clampScroll(ROW_HEIGHT, ROW_GAP);
        int maxRows = session.maxRows(ROW_HEIGHT, ROW_GAP);
        // Name column is a fifth of innerW held between 72 and 140; for innerW 400 it is 80.
        int idLabelW = Math.min(140, Math.max(72, session.innerW / 5));
        int gap = 4;
        // Slider width is what remains after the name column, three 4-pixel gaps, both buttons and
        // 8 pixels of margin; for innerW 400 that is 400 - 80 - 12 - 72 - 8 = 228, with a floor of
        // 80.
        int controlsW = session.innerW - idLabelW - gap * 3 - BTN_W * 2 - 8;
        int sliderW = Math.max(80, controlsW);

        int xId = session.innerLeft;
        int xSlider = xId + idLabelW + gap;
        int xPlay = xSlider + sliderW + gap;
        // Continuing that example, the slider starts 84 pixels into the list, Play at 316 and Stop
        // at 356.
        int xStop = xPlay + BTN_W + gap;

        // Only the window from scrollOffset is built; with offset 5, maxRows 4 and 7 tracks, rows
        // 5 and 6 get widgets.
        int end = Math.min(session.visibleTracks.size(), session.scrollOffset + maxRows);
        for (int i = session.scrollOffset; i < end; i++) {
            final String track = session.visibleTracks.get(i);
            // Position is relative to the first visible row, plus a 2-pixel inset from the list
            // top.
            int rowTop = session.yList + (i - session.scrollOffset) * (ROW_HEIGHT + ROW_GAP) + 2;
            Float pending = pendingEdits.get(track);
            // A pending edit wins over the stored volume so values survive scrolling and
            // filtering.
            float initial = pending != null
                    ? pending
                    : ArdaMusicClient.getMusicVolumeState().getVolume(track);

            RowWidgets w = new RowWidgets();
            w.volumeSlider = new TrackVolumeSlider(xSlider, rowTop, sliderW, 22, initial);
            // Moving the slider changes live volume only while this row's track is the one being
            // previewed and is still playing.
            w.volumeSlider.setChangedListener(() -> {
                if (track.equals(preview.getPreviewingTrackId()) && preview.hasActivePlayback()) {
                    preview.setPreviewVolume(w.volumeSlider.getVolume());
                }
            });
            // Preview starts at the slider's current volume, not the saved one; messages from the
            // controller land in the status line.
            w.playButton = class_4185.method_46430(
                            class_2561.method_43470("Play"),
                            button -> preview.playPreview(
                                    track,
                                    w.volumeSlider.getVolume(),
                                    msg -> session.statusMessage = msg))
                    .method_46434(xPlay, rowTop, BTN_W, 22)
                    .method_46431();
            w.stopButton = class_4185.method_46430(
                            class_2561.method_43470("Stop"),
                            button -> preview.stopPreview())
                    .method_46434(xStop, rowTop, BTN_W, 22)
                    .method_46431();

            this.method_37063(w.volumeSlider);
            this.method_37063(w.playButton);
            this.method_37063(w.stopButton);
            rowWidgets.put(track, w);
        }
    }

    /**
     * Overwrites any older entry for the same track with the slider's present value.
     */
    private void flushVisibleRowsToPending() {
        for (Map.Entry<String, RowWidgets> e : rowWidgets.entrySet()) {
            pendingEdits.put(e.getKey(), e.getValue().volumeSlider.getVolume());
        }
    }

    private void saveAllChanges() {
        // The status is cleared first and set here only when nothing was sent.
        session.statusMessage = "";
        Map<String, Float> toSend = collectAllEdits();
        int sent = 0;
        for (Map.Entry<String, Float> e : toSend.entrySet()) {
            float vol = ClientMusicVolumeState.clampVolume(e.getValue());
            // Tracks whose clamped value matches the client's volume state are skipped and not
            // counted.
            if (!differsFromServer(e.getKey(), vol)) {
                continue;
            }
            sendVolume(e.getKey(), vol);
            sent++;
        }
        // Pending edits are dropped once sent; visible sliders keep their values.
        pendingEdits.clear();
        if (sent == 0) {
            session.statusMessage = "Nothing to save.";
        }
    }

    private static boolean differsFromServer(String trackId, float volume) {
        float clamped = ClientMusicVolumeState.clampVolume(volume);
        float server = ArdaMusicClient.getMusicVolumeState().getVolume(trackId);
        // A tolerance of 0.0001 keeps float rounding from producing a spurious send.
        return Math.abs(clamped - server) >= 0.0001f;
    }

    private void sendVolume(String trackId, float volume) {
        // The payload is the track id string followed by the clamped float volume, in that order.
        var out = new class_2540(Unpooled.buffer());
        out.method_10814(trackId);
        out.writeFloat(ClientMusicVolumeState.clampVolume(volume));
        ClientPlayNetworking.send(ArdaMusicPackets.SET_TRACK_VOLUME, out);
    }

    /** Current slider values for visible rows plus edits from scrolled-off rows. */
    private Map<String, Float> collectAllEdits() {
        // Visible values end up last in the map, so they override any older pending entry;
        // LinkedHashMap keeps the order in which tracks were first edited, which is the send
        // order.
        flushVisibleRowsToPending();
        Map<String, Float> out = new LinkedHashMap<>(pendingEdits);
        for (Map.Entry<String, RowWidgets> e : rowWidgets.entrySet()) {
            out.put(e.getKey(), e.getValue().volumeSlider.getVolume());
        }
        return out;
    }

    @Override
    public void method_25393() {
        // Drives the preview controller once per screen tick.
        preview.tick();
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // The parent is resized too so it is laid out for the new size when this screen returns to
        // it.
        if (parent != null) {
            parent.method_25410(client, width, height);
        }
        super.method_25410(client, width, height);
    }

    // The page chrome draws its own background.
    public void method_25420(class_332 context) {}

    /**
     * Left empty for the same reason as method_25420.
     */
    public void method_25434(class_332 context) {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draw order is page chrome, header, list panel, name labels, status, then the widgets via
        // super, and finally the gold frame edges on top of them.
        ArdaMusicSubpageChrome.renderPage(context, this.field_22789, this.field_22790,
                session.panelLeft, session.panelTop,
                session.panelLeft + session.panelWidth, session.panelTop + session.panelHeight);

        context.method_27535(
                this.field_22793,
                ArdaUiFonts.ardaText("Volume"),
                session.panelLeft + 8,
                session.panelTop + 8,
                ArdaMusicUiTheme.SECTION_HEADER);

        ArdaMusicUiTheme.drawGoldFramedListPanel(context, session.innerLeft, session.yList,
                session.innerW, session.listHeight);

        // Track name column
        int idLabelW = Math.min(140, Math.max(72, session.innerW / 5));
        int gap = 4;
        int xId = session.innerLeft;
        int xSliderHeader = xId + idLabelW + gap;
        // The row count here is computed directly rather than through session.maxRows, and must
        // equal what relayoutRows builds for labels to sit beside their sliders.
        int maxRows = Math.max(0, session.listHeight / (ROW_HEIGHT + ROW_GAP));
        for (int i = session.scrollOffset; i < Math.min(session.visibleTracks.size(), session.scrollOffset + maxRows); i++) {
            String track = session.visibleTracks.get(i);
            int rowTop = session.yList + (i - session.scrollOffset) * (ROW_HEIGHT + ROW_GAP) + 2;
            // trimLeading shortens the id to fit idLabelW - 4 pixels.
            String shown = TextEllipsis.trimLeading(this.field_22793, track, idLabelW - 4);
            // The track currently being previewed is drawn in the header colour.
            int color = track.equals(preview.getPreviewingTrackId()) ? ArdaMusicUiTheme.SECTION_HEADER : ArdaMusicUiTheme.LIST_ROW_PRIMARY_TEXT;
            context.method_27535(this.field_22793, class_2561.method_43470(shown), xId + 2, rowTop + 6, color);
        }

        if (session.visibleTracks.isEmpty()) {
            context.method_27535(this.field_22793, class_2561.method_43470("No tracks in library."),
                    xSliderHeader, session.yList + 6, ArdaMusicUiTheme.LABEL_MUTED);
        }

        // At least one row is passed so the scrollbar never receives a zero page size.
        int scrollMaxRows = Math.max(1, session.listHeight / (ROW_HEIGHT + ROW_GAP));
        SimpleVerticalScrollbar.draw(context, session.innerLeft + session.innerW - 4, session.yList, 3, session.listHeight,
                session.visibleTracks.size(), scrollMaxRows, session.scrollOffset, 16);

        if (session.statusMessage != null && !session.statusMessage.isEmpty()) {
            // Messages beginning with "Saved" are drawn muted; every other message uses the error
            // colour.
            int color = session.statusMessage.startsWith("Saved") ? ArdaMusicUiTheme.LABEL_MUTED : ArdaMusicUiTheme.ERROR_TEXT;
            context.method_27535(this.field_22793, class_2561.method_43470(session.statusMessage),
                    session.innerLeft, session.yStatus, color);
        }

        // Widgets are drawn after the panel background so they sit above it; the frame edges come
        // after them so they stay visible.
        super.method_25394(context, mouseX, mouseY, delta);
        ArdaMusicUiTheme.drawGoldFrameEdges(context, session.innerLeft, session.yList, session.innerW, session.listHeight,
                true, true, true, true);
    }

    /**
     * The three widgets of one on-screen row, kept together so they can be removed as a group.
     */
    private static final class RowWidgets {
        TrackVolumeSlider volumeSlider;
        class_4185 playButton;
        class_4185 stopButton;
    }

    /** Slider 0–1 mapped to volume 0–2. */
    private static final class TrackVolumeSlider extends class_357 {
        /**
         * Runs after every value change, once the label has been refreshed.
         */
        private Runnable onChanged;

        private TrackVolumeSlider(int x, int y, int w, int h, float initialVolume) {
            // The stored volume is clamped and turned into a slider fraction of MAX_VOLUME.
            super(x, y, w, h, class_2561.method_43470(""), volumeToSlider(initialVolume));
            // Sets the label at construction, before any value change.
            this.method_25346();
        }

        void setChangedListener(Runnable listener) {
            this.onChanged = listener;
        }

        float getVolume() {
            // Fraction times MAX_VOLUME, clamped; a fraction of 0.5 yields half of MAX_VOLUME.
            return ClientMusicVolumeState.clampVolume((float) (this.field_22753 * ClientMusicVolumeState.MAX_VOLUME));
        }

        private static double volumeToSlider(float volume) {
            return ClientMusicVolumeState.clampVolume(volume) / ClientMusicVolumeState.MAX_VOLUME;
        }

        @Override
        protected void method_25346() {
            // Shown as a percentage of normal volume, so a volume of 1.25 reads "Vol 125%".
            int pct = Math.round(getVolume() * 100.0f);
            this.method_25355(class_2561.method_43470("Vol " + pct + "%"));
        }

        @Override
        protected void method_25344() {
            // The label is updated before the listener so both reflect the same value.
            method_25346();
            if (onChanged != null) {
                onChanged.run();
            }
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // The preview is ended before returning to the parent screen.
        preview.endSession();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape goes through method_25419 so the preview session is always ended on the way out.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // Widgets get the scroll first. Rows are rebuilt only when the offset actually moved, and
        // any other scroll over the panel is still consumed.
        if (super.method_25401(mouseX, mouseY, amount)) {
            return true;
        }
        int prev = session.scrollOffset;
        if (session.handleListScroll(mouseX, mouseY, amount, ROW_HEIGHT, ROW_GAP)) {
            if (session.scrollOffset != prev) {
                relayoutRows();
            }
            return true;
        }
        return session.isInsidePanel(mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        // A click inside the panel is consumed even if no widget took it, so it does not fall
        // through to anything behind the panel.
        return session.isInsidePanel(mouseX, mouseY);
    }
}
