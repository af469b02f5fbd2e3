/*
 * Drives an admin panel for editing per-region music playlists, with a region list on the left and
 * the selected region's playlist editor on the right. The left side is a RegionListWidget that
 * calls back into this screen through the RegionListHost overrides, mainly setSelectedRegion. The
 * right side reads everything it shows from ArdaMusicClient's music config state and music library
 * at the moment it is needed. Edits are never applied locally: priority, add, remove and playback
 * changes are sent through RegionPlaylistAdminPackets. setRegionRows and onMusicConfigUpdated take
 * new region rows and config refreshes. The right-panel layout is recomputed on every render,
 * click and scroll, so geometry always follows the current window size.
 */
package mc.ardacraft.ardamusic.client.screen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.music.ClientMusicConfigState;
import mc.ardacraft.ardamusic.client.screen.support.RegionPlaylistAdminPackets;
import mc.ardacraft.ardamusic.client.screen.support.RegionPlaylistPanelLayout;
import mc.ardacraft.ardamusic.client.screen.widget.FloatSecondsSlider;
import mc.ardacraft.ardamusic.client.screen.widget.IntegerSecondsSlider;
import mc.ardacraft.ardamusic.client.screen.widget.RegionListHost;
import mc.ardacraft.ardamusic.client.screen.widget.RegionListWidget;
import mc.ardacraft.ardamusic.client.ui.ArdaMusicUiTheme;
import mc.ardacraft.ardamusic.client.ui.ArdaUiFonts;
import mc.ardacraft.ardamusic.client.ui.GuiScale3;
import mc.ardacraft.ardamusic.client.ui.SimpleVerticalScrollbar;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Serves as the RegionListHost for its own list widget, so the widget reaches the client, text
 * renderer, left margin, keyboard focus and region selection through the overrides below.
 */
public class ArdaMusicPanelScreen extends class_437 implements RegionListHost {
    /**
     * Null until the init override runs, which is why every use of it is null-checked.
     */
    private RegionListWidget listWidget;
    /**
     * Null means no region is chosen; in that state most controls are disabled and the library
     * result list is empty.
     */
    private String selectedRegionId;

    private class_342 addTrackSearchField;
    private class_4185 setPriorityButton;
    private class_4185 addTrackButton;
    private class_4185 clearPriorityButton;
    private class_4185 applyPlaybackButton;
    private class_4185 refreshLibraryButton;
    private class_4185 volumeButton;
    private class_4185 creditsButton;
    private class_4185 settingsButton;
    /**
     * Cleared whenever the search text or the region changes, so Set Priority and Add Track only
     * act on a row clicked in the current result list.
     */
    private String selectedLibraryTrack;
    /**
     * Never null: the setter maps null to "", and the render step draws it only when it is not
     * blank.
     */
    private String statusMessage = "";

    /**
     * Both offsets count rows, not pixels, and are clamped into range on every render and every
     * scroll.
     */
    private int assignedScrollOffset;
    private int libraryScrollOffset;
    private IntegerSecondsSlider gapMinSlider;
    private IntegerSecondsSlider gapMaxSlider;
    private FloatSecondsSlider fadeOutSlider;
    private FloatSecondsSlider fadeInSlider;
    private FloatSecondsSlider overlapSlider;

    /**
     * Replaced on each recompute rather than cached for the screen's lifetime, so it always
     * matches the latest width and height.
     */
    private RegionPlaylistPanelLayout layout;

    public ArdaMusicPanelScreen() {
        super(class_2561.method_43470("ArdaMusic Panel"));
    }

    @Override
    public class_310 getClient() {
        return field_22787;
    }

    @Override
    public class_327 getTextRenderer() {
        return field_22793;
    }

    /**
     * The same margin sets the list widget's width in init and bounds the left-side hit test in
     * the scroll handler.
     */
    @Override
    public int getLeftMargin() {
        return RegionPlaylistPanelLayout.leftMargin(field_22787, field_22789);
    }

    @Override
    public void applyScreenKeyboardFocus(class_364 element) {
        method_25395(element);
    }

    @Override
    public boolean isSearchFieldKeyboardFocused() {
        // Compares against the list widget's own search field, so this is false before init and
        // false while the add-track search field holds focus.
        return listWidget != null && this.method_25399() == listWidget.getSearchField();
    }

    @Override
    public void setSelectedRegion(String regionId) {
        selectedRegionId = regionId;
        if (listWidget != null) {
            listWidget.setSelectedRegion(regionId);
        }
        selectedLibraryTrack = null;
        assignedScrollOffset = 0;
        libraryScrollOffset = 0;
        syncRegionPlaybackFromSelection();
        updateActionButtons();
    }

    /**
     * Every pixel constant in this screen goes through this helper, so spacing follows the
     * client's scaling instead of staying fixed.
     */
    private int scaleToSize3(int value) {
        return GuiScale3.scale(this.field_22787, value);
    }

    private void computeRightPanelLayout() {
        layout = RegionPlaylistPanelLayout.compute(this.field_22787, this.field_22789, this.field_22790);
    }

    /**
     * Builds every widget from a freshly computed layout, registers them, then triggers a library
     * rescan and the region and config requests.
     */
    @Override
    protected void method_25426() {
        // Must run first, because every widget position below is read from the layout.
        computeRightPanelLayout();

        // Leaves a scaled gap of 16 between the left list and the margin where the right panel
        // starts.
        int leftWidth = this.getLeftMargin() - scaleToSize3(16);
        // The list widget spans the full screen height, from y 0 to the screen height.
        this.listWidget = new RegionListWidget(this, leftWidth, this.field_22790, 0, this.field_22790);
        this.method_37063(this.listWidget);

        this.addTrackSearchField = new class_342(this.field_22793, layout.searchX, layout.searchY, layout.searchW, layout.searchH, class_2561.method_43470(""));
        this.addTrackSearchField.method_47404(ArdaUiFonts.ardaText("Search library tracks..."));
        // Any change to the search text changes the result list, so the old library selection is
        // dropped and the buttons are disabled again.
        this.addTrackSearchField.method_1863(text -> {
            this.selectedLibraryTrack = null;
            this.updateActionButtons();
        });
        this.method_37063(this.addTrackSearchField);

        int btnH = scaleToSize3(18);
        int bx = layout.searchX;
        int gap = scaleToSize3(6);
        // When the layout reports a wrapped toolbar, Set Priority and Add Track share the first
        // row and Clear Priority fills the second row alone.
        if (layout.toolbarWrapped) {
            // Example: a search width of 300 with a gap of 6 gives two buttons 147 wide, the
            // second starting at x + 153.
            int rowW = (layout.searchW - gap) / 2;
            this.setPriorityButton = class_4185.method_46430(class_2561.method_43470("Set Priority"), btn -> setPriorityFromSelection())
                    .method_46434(bx, layout.btnRow1Y, rowW, btnH).method_46431();
            this.addTrackButton = class_4185.method_46430(class_2561.method_43470("Add Track"), btn -> addSelectedTrack())
                    .method_46434(bx + rowW + gap, layout.btnRow1Y, rowW, btnH).method_46431();
            this.clearPriorityButton = class_4185.method_46430(class_2561.method_43470("Clear Priority"), btn -> clearPriorityTrack())
                    .method_46434(bx, layout.btnRow2Y, layout.searchW, btnH).method_46431();
        } else {
            // Three equal columns with two gaps; a search width of 300 and a gap of 6 gives
            // columns 96 wide at offsets 0, 102 and 204.
            int colW = (layout.searchW - gap * 2) / 3;
            this.setPriorityButton = class_4185.method_46430(class_2561.method_43470("Set Priority"), btn -> setPriorityFromSelection())
                    .method_46434(bx, layout.btnRow1Y, colW, btnH).method_46431();
            this.addTrackButton = class_4185.method_46430(class_2561.method_43470("Add Track"), btn -> addSelectedTrack())
                    .method_46434(bx + colW + gap, layout.btnRow1Y, colW, btnH).method_46431();
            this.clearPriorityButton = class_4185.method_46430(class_2561.method_43470("Clear Priority"), btn -> clearPriorityTrack())
                    .method_46434(bx + (colW + gap) * 2, layout.btnRow1Y, colW, btnH).method_46431();
        }

        // Splits the row into thirds with two scaled gaps of 4; a search width of 300 with an
        // unscaled 8 gives 97 per control.
        int wThird = (layout.searchW - scaleToSize3(8)) / 3;
        this.gapMinSlider = new IntegerSecondsSlider(layout.searchX, layout.gapY, wThird, btnH, "Gap min");
        this.gapMaxSlider = new IntegerSecondsSlider(layout.searchX + wThird + scaleToSize3(4), layout.gapY, wThird, btnH, "Gap max");
        this.applyPlaybackButton = class_4185.method_46430(class_2561.method_43470("Save Playback"), btn -> saveRegionPlayback())
                .method_46434(layout.searchX + wThird * 2 + scaleToSize3(8), layout.gapY, wThird, btnH)
                .method_46431();
        // The fade row sits a scaled 22 below the gap row; with controls a scaled 18 tall, that
        // leaves a scaled 4 between rows.
        int fadeY = layout.gapY + scaleToSize3(22);
        this.fadeOutSlider = new FloatSecondsSlider(layout.searchX, fadeY, wThird, btnH, "Fade out", 30.0D);
        this.fadeInSlider = new FloatSecondsSlider(layout.searchX + wThird + scaleToSize3(4), fadeY, wThird, btnH, "Fade in", 30.0D);
        this.overlapSlider = new FloatSecondsSlider(layout.searchX + wThird * 2 + scaleToSize3(8), fadeY, wThird, btnH, "Crossfade", 30.0D);
        // The refresh width is a quarter of the search width, clamped to a scaled 68 to 96; a
        // search width of 300 at scale 1 gives 75, while 200 would rise to 68.
        int refreshBtnW = Math.min(scaleToSize3(96), Math.max(scaleToSize3(68), layout.searchW / 4));
        int cogBtnX = layout.cogX;
        // Refresh sits at its layout x unless that would overlap the cog, in which case it is
        // pushed left to leave a scaled 6 gap; it never goes left of the panel's inner margin.
        int refreshBtnX = Math.min(layout.refreshX, cogBtnX - refreshBtnW - scaleToSize3(6));
        refreshBtnX = Math.max(layout.panelX + scaleToSize3(8), refreshBtnX);
        // Refresh rescans the library and then re-evaluates the buttons; it does not touch the
        // current library selection.
        this.refreshLibraryButton = class_4185.method_46430(class_2561.method_43470("Refresh"), btn -> {
                    ArdaMusicClient.getMusicLibrary().rescan();
                    this.updateActionButtons();
                })
                .method_46434(refreshBtnX, layout.refreshY, refreshBtnW, scaleToSize3(18))
                .method_46431();
        int creditsBtnW = layout.creditsW;
        // Credits and then Volume chain leftward the same way, each kept a scaled 6 left of the
        // button placed before it and clamped to the panel's inner left edge.
        int creditsBtnX = Math.min(layout.creditsX, refreshBtnX - creditsBtnW - scaleToSize3(6));
        creditsBtnX = Math.max(layout.panelX + scaleToSize3(8), creditsBtnX);
        int volumeBtnW = layout.volumeW;
        int volumeBtnX = Math.min(layout.volumeX, creditsBtnX - volumeBtnW - scaleToSize3(6));
        volumeBtnX = Math.max(layout.panelX + scaleToSize3(8), volumeBtnX);
        // Volume, Credits and the cog each open a sub-screen that receives this screen, and do
        // nothing if the client field is null.
        this.volumeButton = class_4185.method_46430(class_2561.method_43470("Volume"), btn -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new ArdaMusicVolumeScreen(this));
                    }
                })
                .method_46434(volumeBtnX, layout.volumeY, volumeBtnW, scaleToSize3(18))
                .method_46431();
        this.creditsButton = class_4185.method_46430(class_2561.method_43470("Credits"), btn -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new ArdaMusicCreditsScreen(this));
                    }
                })
                .method_46434(creditsBtnX, layout.creditsY, creditsBtnW, scaleToSize3(18))
                .method_46431();
        this.settingsButton = class_4185.method_46430(class_2561.method_43470("\u2699"), btn -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new ArdaMusicSettingsModalScreen(this));
                    }
                })
                .method_46434(layout.cogX, layout.cogY, scaleToSize3(22), scaleToSize3(18))
                .method_46431();
        // Everything is registered only after all widgets are built; registration order is the
        // order the base class draws them.
        this.method_37063(setPriorityButton);
        this.method_37063(addTrackButton);
        this.method_37063(clearPriorityButton);
        this.method_37063(gapMinSlider);
        this.method_37063(gapMaxSlider);
        this.method_37063(fadeOutSlider);
        this.method_37063(fadeInSlider);
        this.method_37063(overlapSlider);
        this.method_37063(applyPlaybackButton);
        this.method_37063(refreshLibraryButton);
        this.method_37063(volumeButton);
        this.method_37063(creditsButton);
        this.method_37063(settingsButton);

        // Rescans the library and asks the server for regions and music config; until replies
        // arrive, the region list and both track lists stay empty.
        ArdaMusicClient.getMusicLibrary().rescan();
        updateActionButtons();
        RegionPlaylistAdminPackets.requestRegions(this.field_22787);
        RegionPlaylistAdminPackets.requestMusicConfig(this.field_22787);
    }

    /**
     * Only delegates; the state kept in this screen's fields is not carried over explicitly here.
     */
    @Override
    public void method_25410(class_310 client, int width, int height) {
        super.method_25410(client, width, height);
    }

    /**
     * Ticks both search fields and re-evaluates the buttons each tick, so enabled states follow
     * config changes even when no callback fires.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        if (this.listWidget != null) {
            this.listWidget.tickSearchField();
        }
        if (this.addTrackSearchField != null) {
            this.addTrackSearchField.method_1865();
        }
        updateActionButtons();
    }

    /**
     * Ignored before init, because there is no list widget yet to hold the rows.
     */
    public void setRegionRows(List<RegionListWidget.RegionRow> rows) {
        if (this.listWidget != null) {
            this.listWidget.setRows(rows);
        }
    }

    /**
     * Reloads the sliders from the refreshed config, which replaces any unsaved slider values for
     * the selected region.
     */
    public void onMusicConfigUpdated() {
        syncRegionPlaybackFromSelection();
        updateActionButtons();
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage == null ? "" : statusMessage;
    }

    public String getSelectedRegionId() {
        return this.selectedRegionId;
    }

    /**
     * Left empty on purpose, since the render override paints the full-screen base itself.
     */
    @Override
    public void method_25420(class_332 context) {
        // The background is filled in render.
    }

    /**
     * Drawing order matters: the full-screen fill, then the left panel, then the right panel, and
     * finally the base class draws the registered widgets on top.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, ArdaMusicUiTheme.SCREEN_BASE);
        if (this.listWidget != null) {
            this.listWidget.renderPanelBackground(context);
            this.listWidget.renderContent(context, mouseX, mouseY, delta);
        }

        renderRightPanel(context, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void renderRightPanel(class_332 context, int mouseX, int mouseY) {
        // Recomputed every frame so the drawn panel matches the window even without a re-init.
        computeRightPanelLayout();

        context.method_25294(layout.panelX, layout.panelY, layout.panelRight, layout.panelBottom, ArdaMusicUiTheme.MODAL_PANEL_BACKGROUND_OPAQUE);
        context.method_25294(layout.panelX, layout.panelY, layout.panelRight, layout.panelY + 1, ArdaMusicUiTheme.PANEL_EDGE_GOLD);
        context.method_27535(this.field_22793, ArdaUiFonts.ardaText("Region Playlist"), layout.panelX + scaleToSize3(8), layout.panelY + scaleToSize3(8), ArdaMusicUiTheme.SECTION_HEADER);

        String regionLabel = this.selectedRegionId == null ? "Select a region from the left list." : "Region: " + this.selectedRegionId;
        context.method_25303(this.field_22793, regionLabel, layout.panelX + scaleToSize3(10), layout.panelY + scaleToSize3(28), ArdaMusicUiTheme.FIELD_TEXT);
        ClientMusicConfigState.RegionMusicView regionMusic = getSelectedRegionMusic();
        // Shows "(none)" when there is no region data or no priority; the priority text gets the
        // alternate color only when a real priority is set that the library does not have.
        String priority = regionMusic == null || regionMusic.priorityTrack == null ? "(none)" : regionMusic.priorityTrack;
        int priorityColor = priority.equals("(none)") || ArdaMusicClient.getMusicLibrary().hasTrack(priority) ? ArdaMusicUiTheme.FIELD_TEXT : 0xFFFF8888;
        context.method_25303(this.field_22793, "Priority: " + priority, layout.panelX + scaleToSize3(10), layout.panelY + scaleToSize3(46), priorityColor);

        // Each section header sits a scaled 14 above its list box.
        context.method_27535(this.field_22793, ArdaUiFonts.ardaText("Assigned Tracks"), layout.searchX, layout.assignedY - scaleToSize3(14), ArdaMusicUiTheme.SECTION_HEADER);
        // Both lists end a scaled 10 inside the panel's right edge; the click handler uses the
        // same right edge, and its hit boxes depend on it.
        renderAssignedTracks(context, layout.searchX, layout.assignedY, layout.panelRight - scaleToSize3(10), layout.assignedH, mouseX, mouseY);

        context.method_27535(this.field_22793, ArdaUiFonts.ardaText("Library Search Results"), layout.searchX, layout.libraryY - scaleToSize3(14), ArdaMusicUiTheme.SECTION_HEADER);
        renderLibraryCandidates(context, layout.searchX, layout.libraryY, layout.panelRight - scaleToSize3(10), layout.libraryH, mouseX, mouseY);

        if (!this.statusMessage.isBlank()) {
            context.method_25303(this.field_22793, this.statusMessage, layout.searchX, layout.panelBottom - scaleToSize3(22), 0xFFFF8888);
        }
    }

    /**
     * Draws the visible window of the selected region's assigned tracks, each with a Remove chip
     * at its right end.
     */
    private void renderAssignedTracks(class_332 context, int x, int y, int right, int heightPx, int mouseX, int mouseY) {
        int listW = right - x;
        ArdaMusicUiTheme.drawGoldFramedListPanel(context, x, y, listW, heightPx);

        List<String> tracks = getAssignedTracks();
        int rowHeight = scaleToSize3(16);
        // At least one row is always shown; with a row height of 16 and a box 100 tall, 6 rows
        // fit.
        int maxRows = Math.max(1, heightPx / rowHeight);
        int maxOffset = Math.max(0, tracks.size() - maxRows);
        // Clamps the stored offset in place; with 10 tracks and 6 visible rows the offset is kept
        // within 0 to 4, and if the list shrinks the view snaps back.
        this.assignedScrollOffset = Math.max(0, Math.min(this.assignedScrollOffset, maxOffset));

        int end = Math.min(tracks.size(), this.assignedScrollOffset + maxRows);
        for (int i = this.assignedScrollOffset; i < end; i++) {
            String track = tracks.get(i);
            int rowTop = y + (i - this.assignedScrollOffset) * rowHeight;
            // The Remove chip covers the rightmost scaled 48 of the row; the click handler tests
            // the same span.
            int removeLeft = right - scaleToSize3(48);
            context.method_25294(x, rowTop, right, rowTop + rowHeight - 1, ArdaMusicUiTheme.LIST_WELL_ROW_IDLE_OPAQUE);
            // A track missing from the local library is drawn in the alternate color, so stale
            // assignments stay visible.
            int color = ArdaMusicClient.getMusicLibrary().hasTrack(track) ? ArdaMusicUiTheme.FIELD_TEXT : 0xFFFF8888;
            context.method_25303(this.field_22793, track, x + scaleToSize3(5), rowTop + scaleToSize3(4), color);
            context.method_25294(removeLeft, rowTop + 1, right - 2, rowTop + rowHeight - 2, ArdaMusicUiTheme.LIST_REMOVE_CHIP_OPAQUE);
            context.method_25303(this.field_22793, "Remove", removeLeft + 4, rowTop + scaleToSize3(4), 0xFFFFCCCC);
        }

        // The empty-list hint is drawn over the framed box; no rows are drawn in that case.
        if (tracks.isEmpty()) {
            context.method_25303(this.field_22793, "No assigned tracks yet.", x + 2, y + 2, ArdaMusicUiTheme.LABEL_MUTED);
        }
        SimpleVerticalScrollbar.draw(context, right - scaleToSize3(6), y, scaleToSize3(4), heightPx, tracks.size(), maxRows, this.assignedScrollOffset, scaleToSize3(16));
        // The frame edges are drawn last so they sit above the row fills.
        ArdaMusicUiTheme.drawGoldFrameEdges(context, x, y, listW, heightPx, true, true, true, true);
    }

    /**
     * Same windowing and clamping as the assigned list, applied to the filtered library results,
     * with the clicked track highlighted.
     */
    private void renderLibraryCandidates(class_332 context, int x, int y, int right, int heightPx, int mouseX, int mouseY) {
        int listW = right - x;
        ArdaMusicUiTheme.drawGoldFramedListPanel(context, x, y, listW, heightPx);

        List<String> candidates = getFilteredLibraryCandidates();
        int rowHeight = scaleToSize3(16);
        int maxRows = Math.max(1, heightPx / rowHeight);
        int maxOffset = Math.max(0, candidates.size() - maxRows);
        this.libraryScrollOffset = Math.max(0, Math.min(this.libraryScrollOffset, maxOffset));

        int end = Math.min(candidates.size(), this.libraryScrollOffset + maxRows);
        for (int i = this.libraryScrollOffset; i < end; i++) {
            String track = candidates.get(i);
            int rowTop = y + (i - this.libraryScrollOffset) * rowHeight;
            // Selection is matched by track name rather than by index, so the highlight follows
            // the track as the list scrolls.
            boolean selected = track.equals(this.selectedLibraryTrack);
            if (selected) {
                context.method_25294(x, rowTop, right, rowTop + rowHeight - 1, ArdaMusicUiTheme.LIST_WELL_ROW_SELECTED_OPAQUE);
            } else {
                context.method_25294(x, rowTop, right, rowTop + rowHeight - 1, ArdaMusicUiTheme.LIST_WELL_ROW_IDLE_OPAQUE);
            }
            context.method_25303(this.field_22793, track, x + scaleToSize3(5), rowTop + scaleToSize3(4), ArdaMusicUiTheme.FIELD_TEXT);
        }

        if (candidates.isEmpty()) {
            context.method_25303(this.field_22793, "No matching tracks in library.", x + 2, y + 2, ArdaMusicUiTheme.LABEL_MUTED);
        }
        SimpleVerticalScrollbar.draw(context, right - scaleToSize3(6), y, scaleToSize3(4), heightPx, candidates.size(), maxRows, this.libraryScrollOffset, scaleToSize3(16));
        ArdaMusicUiTheme.drawGoldFrameEdges(context, x, y, listW, heightPx, true, true, true, true);
    }

    /**
     * Gives the left list first claim on a click; the layout is recomputed before the right-panel
     * hit tests, and other clicks go to the base class and its widgets.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.listWidget != null && this.listWidget.handleListPanelMouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        computeRightPanelLayout();
        if (handleTrackListClicks(mouseX, mouseY, button)) {
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private boolean handleTrackListClicks(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here, and only with a region selected, because both lists are
        // empty without one.
        if (button != 0 || this.selectedRegionId == null) {
            return false;
        }

        int rowHeight = scaleToSize3(16);
        // Must match the right edge passed to both render methods, or the hit boxes would drift
        // from the drawn rows.
        int listRight = layout.panelRight - scaleToSize3(10);

        List<String> tracks = getAssignedTracks();
        int maxAssignedRows = Math.max(1, layout.assignedH / rowHeight);
        int assignedEnd = Math.min(tracks.size(), this.assignedScrollOffset + maxAssignedRows);
        // Rebuilds the visible row geometry from the stored offset, the same way rendering does.
        for (int i = this.assignedScrollOffset; i < assignedEnd; i++) {
            int rowTop = layout.assignedY + (i - this.assignedScrollOffset) * rowHeight;
            int removeLeft = listRight - scaleToSize3(48);
            // A hit on the Remove chip only sends the removal request; the displayed list changes
            // once the config state reflects it.
            if (mouseY >= rowTop && mouseY <= rowTop + rowHeight && mouseX >= removeLeft && mouseX <= listRight - 2) {
                RegionPlaylistAdminPackets.removeTrack(this.selectedRegionId, tracks.get(i));
                return true;
            }
        }

        List<String> candidates = getFilteredLibraryCandidates();
        int maxLibraryRows = Math.max(1, layout.libraryH / rowHeight);
        int libraryEnd = Math.min(candidates.size(), this.libraryScrollOffset + maxLibraryRows);
        // A click anywhere on a visible result row selects that track, which enables Set Priority
        // and Add Track.
        for (int i = this.libraryScrollOffset; i < libraryEnd; i++) {
            int rowTop = layout.libraryY + (i - this.libraryScrollOffset) * rowHeight;
            if (mouseY >= rowTop && mouseY <= rowTop + rowHeight && mouseX >= layout.searchX && mouseX <= listRight) {
                this.selectedLibraryTrack = candidates.get(i);
                updateActionButtons();
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls the left list when the pointer is over it, otherwise moves one of the right-panel
     * lists by one row per event.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        if (this.listWidget != null) {
            int panelWidth = getLeftMargin();
            // The left-hand hit box runs from x 0 to the left margin and covers the whole screen
            // height.
            if (mouseX >= 0 && mouseX <= panelWidth && mouseY >= 0 && mouseY <= this.field_22790) {
                if (this.listWidget.method_25401(mouseX, mouseY, amount)) {
                    return true;
                }
            }
        }

        computeRightPanelLayout();
        if (mouseX >= layout.panelX && mouseX <= layout.panelRight) {
            int rowHeight = scaleToSize3(16);
            // A positive amount moves the view up one row; any other amount, including zero, moves
            // it down one row.
            int delta = amount > 0 ? -1 : 1;

            if (mouseY >= layout.assignedY && mouseY <= layout.assignedY + layout.assignedH) {
                int maxAssignedRows = Math.max(1, layout.assignedH / rowHeight);
                int maxOffset = Math.max(0, getAssignedTracks().size() - maxAssignedRows);
                // Clamped with the same bounds as rendering, so the offset cannot go below 0 or
                // past the last full page.
                this.assignedScrollOffset = Math.max(0, Math.min(this.assignedScrollOffset + delta, maxOffset));
                return true;
            }

            if (mouseY >= layout.libraryY && mouseY <= layout.libraryY + layout.libraryH) {
                int maxLibraryRows = Math.max(1, layout.libraryH / rowHeight);
                int maxOffset = Math.max(0, getFilteredLibraryCandidates().size() - maxLibraryRows);
                this.libraryScrollOffset = Math.max(0, Math.min(this.libraryScrollOffset + delta, maxOffset));
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, amount);
    }

    /**
     * Keys go first to the list widget's search field, then to the add-track search field, and
     * only then to the base class.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.listWidget != null && this.listWidget.keyPressedSearchField(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (this.addTrackSearchField != null && this.addTrackSearchField.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters follow the same order as key presses, so the region search field takes
     * input before the track search field.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (this.listWidget != null && this.listWidget.charTypedSearchField(chr, modifiers)) {
            return true;
        }
        if (this.addTrackSearchField != null && this.addTrackSearchField.method_25400(chr, modifiers)) {
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    /**
     * Sets field_22763 on each control from the current selection; every field is null-checked
     * because the region list can trigger this before init has built them.
     */
    private void updateActionButtons() {
        boolean hasRegion = this.selectedRegionId != null;
        boolean hasSelectedTrack = this.selectedLibraryTrack != null;
        if (this.setPriorityButton != null) {
            this.setPriorityButton.field_22763 = hasRegion && hasSelectedTrack;
        }
        if (this.addTrackButton != null) {
            this.addTrackButton.field_22763 = hasRegion && hasSelectedTrack;
        }
        if (this.clearPriorityButton != null) {
            ClientMusicConfigState.RegionMusicView region = getSelectedRegionMusic();
            // Clear Priority needs config data for the region with a non-null priority, not just a
            // selected region.
            this.clearPriorityButton.field_22763 = hasRegion && region != null && region.priorityTrack != null;
        }
        if (this.gapMinSlider != null) {
            this.gapMinSlider.field_22763 = hasRegion;
        }
        if (this.gapMaxSlider != null) {
            this.gapMaxSlider.field_22763 = hasRegion;
        }
        if (this.fadeOutSlider != null) {
            this.fadeOutSlider.field_22763 = hasRegion;
        }
        if (this.fadeInSlider != null) {
            this.fadeInSlider.field_22763 = hasRegion;
        }
        if (this.overlapSlider != null) {
            this.overlapSlider.field_22763 = hasRegion;
        }
        if (this.applyPlaybackButton != null) {
            this.applyPlaybackButton.field_22763 = hasRegion;
        }
    }

    /**
     * May return null even with a region selected, when the config state has no entry for that id.
     */
    private ClientMusicConfigState.RegionMusicView getSelectedRegionMusic() {
        if (this.selectedRegionId == null) {
            return null;
        }
        return ArdaMusicClient.getMusicConfigState().getRegion(this.selectedRegionId);
    }

    /**
     * Never returns null, so callers can size and iterate the result directly.
     */
    private List<String> getAssignedTracks() {
        ClientMusicConfigState.RegionMusicView region = getSelectedRegionMusic();
        if (region == null || region.tracks == null) {
            return List.of();
        }
        return region.tracks;
    }

    /**
     * Builds a fresh list on each call, during render, click and scroll, from the library minus
     * the region's assigned and priority tracks.
     */
    private List<String> getFilteredLibraryCandidates() {
        if (this.selectedRegionId == null) {
            return List.of();
        }
        List<String> all = ArdaMusicClient.getMusicLibrary().getAllTracks();
        ClientMusicConfigState.RegionMusicView region = getSelectedRegionMusic();
        HashSet<String> blocked = region == null ? new HashSet<>() : new HashSet<>(region.tracks);
        if (region != null && region.priorityTrack != null) {
            blocked.add(region.priorityTrack);
        }

        // The query is trimmed and lower-cased with Locale.ROOT and matched as a substring; for
        // example " Rain " matches "Forest_Rain", and a blank query keeps every unblocked track.
        String query = this.addTrackSearchField == null ? "" : this.addTrackSearchField.method_1882().trim().toLowerCase(Locale.ROOT);
        return all.stream()
                .filter(track -> !blocked.contains(track))
                .filter(track -> query.isEmpty() || track.toLowerCase(Locale.ROOT).contains(query))
                .limit(200)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * These guards repeat the enabled rules from updateActionButtons.
     */
    private void setPriorityFromSelection() {
        if (this.selectedRegionId == null || this.selectedLibraryTrack == null) {
            return;
        }

        RegionPlaylistAdminPackets.setPriorityTrack(this.selectedRegionId, this.selectedLibraryTrack);
    }

    private void addSelectedTrack() {
        if (this.selectedRegionId == null || this.selectedLibraryTrack == null) {
            return;
        }
        RegionPlaylistAdminPackets.addTrack(this.selectedRegionId, this.selectedLibraryTrack);
    }

    /**
     * Sends the set-priority request for the selected region with an empty track name.
     */
    private void clearPriorityTrack() {
        if (this.selectedRegionId == null) {
            return;
        }
        RegionPlaylistAdminPackets.setPriorityTrack(this.selectedRegionId, "");
    }

    /**
     * Clamps values before sending: gap max is raised to gap min, and the crossfade is capped at
     * the shorter fade.
     */
    private void saveRegionPlayback() {
        if (this.selectedRegionId == null || this.gapMinSlider == null || this.gapMaxSlider == null
                || this.fadeOutSlider == null || this.fadeInSlider == null || this.overlapSlider == null) {
            return;
        }
        int gapMin = this.gapMinSlider.getGapSeconds();
        // Example: gap min 10 with gap max 5 sends 10 and 10.
        int gapMax = Math.max(gapMin, this.gapMaxSlider.getGapSeconds());
        double fadeOut = this.fadeOutSlider.getSeconds();
        double fadeIn = this.fadeInSlider.getSeconds();
        // Example: fade out 3, fade in 2 and crossfade 5 sends a crossfade of 2.
        double overlap = Math.min(this.overlapSlider.getSeconds(), Math.min(fadeOut, fadeIn));

        RegionPlaylistAdminPackets.setRegionPlayback(this.selectedRegionId, gapMin, gapMax, fadeOut, fadeIn, overlap);
    }

    /**
     * Loads the sliders from the selected region; with no region, or no config entry for it, the
     * gaps are 0, both fades 2.0 and the crossfade 0.0.
     */
    private void syncRegionPlaybackFromSelection() {
        if (this.gapMinSlider == null || this.gapMaxSlider == null || this.fadeOutSlider == null
                || this.fadeInSlider == null || this.overlapSlider == null) {
            return;
        }
        if (this.selectedRegionId == null) {
            this.gapMinSlider.setGapSeconds(0);
            this.gapMaxSlider.setGapSeconds(0);
            this.fadeOutSlider.setSeconds(2.0D);
            this.fadeInSlider.setSeconds(2.0D);
            this.overlapSlider.setSeconds(0.0D);
            return;
        }
        ClientMusicConfigState.RegionMusicView region = getSelectedRegionMusic();
        // Negative stored values are raised to zero before they reach the sliders.
        this.gapMinSlider.setGapSeconds(region == null ? 0 : Math.max(0, region.gapMinSeconds));
        this.gapMaxSlider.setGapSeconds(region == null ? 0 : Math.max(0, region.gapMaxSeconds));
        this.fadeOutSlider.setSeconds(region == null ? 2.0D : Math.max(0.0D, region.fadeOutSeconds));
        this.fadeInSlider.setSeconds(region == null ? 2.0D : Math.max(0.0D, region.fadeInSeconds));
        this.overlapSlider.setSeconds(region == null ? 0.0D : Math.max(0.0D, region.crossfadeOverlapSeconds));
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
