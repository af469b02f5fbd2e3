/*
 * Edits music settings through a FallbackSettingsDraft: a world dropdown, a multi-select list of
 * fallback tracks for that world, a single-select list of menu tracks, two integer gap sliders and
 * three float fade sliders. method_25426 first computes every row position into the layout fields,
 * then builds widgets at those positions, and finally calls syncDraftFromState to copy values from
 * ArdaMusicClient's music config state into the draft and sliders. Clicks and wheel events are
 * offered to the world dropdown, then to the registered widgets, and only then hit-tested against
 * the two track lists, which edit the draft's selections and each list's scroll offset. Apply
 * reads the five sliders, passes them to the draft's applyPackets and returns to the parent
 * screen, while Cancel and Escape return without calling it. While the world dropdown is open,
 * rows it would cover are skipped, and its list is drawn after everything else.
 */
package mc.ardacraft.ardamusic.client.screen;

import java.util.ArrayList;
import java.util.List;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.screen.support.FallbackSettingsDraft;
import mc.ardacraft.ardamusic.client.screen.support.SelectableTrackList;
import mc.ardacraft.ardamusic.client.screen.support.WorldFallbackOptionModel;
import mc.ardacraft.ardamusic.client.screen.widget.ArdaMusicStringDropdown;
import mc.ardacraft.ardamusic.client.screen.widget.FloatSecondsSlider;
import mc.ardacraft.ardamusic.client.screen.widget.IntegerSecondsSlider;
import mc.ardacraft.ardamusic.client.ui.ArdaMusicSubpageChrome;
import mc.ardacraft.ardamusic.client.ui.ArdaMusicUiTheme;
import mc.ardacraft.ardamusic.client.ui.ArdaUiFonts;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Settings modal: world picker, track lists, sliders and Apply/Cancel.
 */
public final class ArdaMusicSettingsModalScreen extends class_437 {
    /**
     * Lower bound on each track list's height, applied before the DEFAULT_LIST_HEIGHT cap, so
     * listHeight always ends up between 40 and 56.
     */
    private static final int MIN_LIST_HEIGHT = 40;
    /** Upper bound for the height of each track list. */
    private static final int DEFAULT_LIST_HEIGHT = 56;
    /**
     * Margin between the GUI edges and the panel on every side.
     */
    private static final int PANEL_GUTTER = 6;
    /**
     * Padding between the panel edge and its content, used at the top for the row walk and at the
     * bottom to anchor the buttons.
     */
    private static final int PANEL_INSET = 18;
    /**
     * Shared height of the dropdown row, both filter fields, every slider and both buttons.
     */
    private static final int FIELD_HEIGHT = 20;

    /**
     * Screen restored by method_25419 and also passed along by method_25410 when the size changes.
     */
    private final class_437 parent;
    /**
     * Panel and content geometry, rewritten by recomputeLayout and read by every drawing and
     * hit-testing method.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int innerLeft;
    private int innerW;
    private int listHeight;
    /**
     * Absolute top edges of each row. method_25426 uses them to place widgets, and the render,
     * click and scroll handlers use them for hit-testing, so they are only meaningful after
     * recomputeLayout has run.
     */
    private int yWorldLabel;
    private int yWorldRow;
    private int yFallbackSectionLabel;
    private int yFallbackFilter;
    private int yFallbackList;
    private int yMenuLabel;
    private int yMenuFilter;
    private int yMenuList;
    private int yGapLabel;
    private int yGapSliders;
    private int yFadeLabel;
    private int yFadeSliders;
    private int yOverlapSlider;
    private int yStatus;
    private int yButtons;

    /**
     * Text fields whose contents filter the two track lists. Editing either one resets that list's
     * scroll to 0.
     */
    private class_342 fallbackFilter;
    private class_342 menuFilter;
    /**
     * Scroll positions of the two lists. A wheel notch moves a position by one step through
     * SelectableTrackList.clampScroll, and the position is reset when the filter text or the world
     * changes.
     */
    private int fallbackScroll;
    private int menuScroll;

    /**
     * Pending world, fallback track set and menu track. The lists read and change it directly, and
     * only applyAndClose sends it on.
     */
    private final FallbackSettingsDraft draft = new FallbackSettingsDraft();

    /**
     * Null until method_25426 runs, which is why every helper checks it before use.
     */
    private ArdaMusicStringDropdown worldDropdown;
    /** World ids; index matches dropdown rows. */
    private final List<String> worldOptionIds = new ArrayList<>();

    /**
     * Sliders are also null before method_25426. syncDraftFromState and applyAndClose check each
     * one separately.
     */
    private IntegerSecondsSlider gapMinSlider;
    private IntegerSecondsSlider gapMaxSlider;
    private FloatSecondsSlider fadeOutSlider;
    private FloatSecondsSlider fadeInSlider;
    private FloatSecondsSlider overlapSlider;

    /**
     * Drawn in ERROR_TEXT colour just above the buttons when non-empty, and cleared at the end of
     * method_25426.
     */
    private String statusMessage = "";

    public ArdaMusicSettingsModalScreen(class_437 parent) {
        super(class_2561.method_43470("ArdaMusic settings"));
        this.parent = parent;
    }

    /**
     * Can be called before method_25426 has built the widgets, because syncDraftFromState skips
     * any widget that is still null.
     */
    public void onMusicConfigUpdated() {
        syncDraftFromState();
    }

    /** Fit modal inside the GUI: large panel minus margins so bottom buttons stay on-screen. */
    private void recomputeLayout() {
        // The panel fills the GUI minus one gutter per side. Math.max(1, ...) keeps the sizes
        // positive when the window is smaller than the gutters.
        this.panelLeft = PANEL_GUTTER;
        this.panelTop = PANEL_GUTTER;
        this.panelWidth = Math.max(1, this.field_22789 - PANEL_GUTTER * 2);
        this.panelHeight = Math.max(1, this.field_22790 - PANEL_GUTTER * 2);
        this.innerLeft = this.panelLeft + PANEL_INSET;
        this.innerW = Math.max(1, this.panelWidth - PANEL_INSET * 2);

        final int g = 6;
        final int labelH = 12;
        final int titleBlock = 22;
        final int statusH = 12;
        final int buttonsH = FIELD_HEIGHT;

        // Total height of every fixed row and gap except the two lists. With the constants above
        // it comes to 318 px.
        int reservedExceptLists = titleBlock
            + labelH + g
            + FIELD_HEIGHT + g
            + labelH + g // fallback section label
            + FIELD_HEIGHT + g
            + g // gap before menu label
            + labelH + g // menu label
            + FIELD_HEIGHT + g
            + g // gap before gap-slider label
            + labelH + g // fallback gap label
            + FIELD_HEIGHT + g
            + labelH + g // fade label
            + FIELD_HEIGHT + g
            + FIELD_HEIGHT + g // overlap slider
            + statusH + g
            + buttonsH;

        // Content height is the panel height minus the top and bottom insets. Half of whatever
        // remains after the fixed rows goes to each list.
        int contentH = Math.max(0, this.panelHeight - PANEL_INSET * 2);
        // Example: a GUI height of 480 gives panelHeight 468 and contentH 432, so (432 - 318) / 2
        // = 57, which the cap below reduces to 56. A GUI height of 400 gives (352 - 318) / 2 = 17,
        // which is raised to 40.
        this.listHeight = Math.max(MIN_LIST_HEIGHT, (contentH - reservedExceptLists) / 2);
        if (this.listHeight > DEFAULT_LIST_HEIGHT) {
            this.listHeight = DEFAULT_LIST_HEIGHT;
        }

        // Rows are stacked top-down, each advancing y by its own height plus g. Example: with
        // panelTop 6 and listHeight 56, the rows start at 46, 64, 90, 108 and 134, and the menu
        // label lands at 196.
        int y = panelTop + PANEL_INSET + titleBlock;
        this.yWorldLabel = y;
        y += labelH + g;
        this.yWorldRow = y;
        y += FIELD_HEIGHT + g;
        this.yFallbackSectionLabel = y;
        y += labelH + g;
        this.yFallbackFilter = y;
        y += FIELD_HEIGHT + g;
        this.yFallbackList = y;
        y += this.listHeight + g;
        this.yMenuLabel = y;
        y += labelH + g;
        this.yMenuFilter = y;
        y += FIELD_HEIGHT + g;
        this.yMenuList = y;
        y += this.listHeight + g;
        this.yGapLabel = y;
        y += labelH + g;
        this.yGapSliders = y;
        y += FIELD_HEIGHT + g;
        this.yFadeLabel = y;
        y += labelH + g;
        this.yFadeSliders = y;
        y += FIELD_HEIGHT + g;
        this.yOverlapSlider = y;

        // Buttons are anchored to the panel bottom instead of following the row walk. The status
        // line sits one label height plus 2 px above them.
        this.yButtons = panelTop + panelHeight - PANEL_INSET - buttonsH;
        this.yStatus = yButtons - labelH - 2;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Layout must be computed before any widget is built, because every constructor below
        // reads the layout fields.
        recomputeLayout();

        // When the draft has no world yet, it defaults to the id string of field_22787.field_1687,
        // but only when field_22787, field_1724 and field_1687 are all present.
        if ((this.draft.selectedWorld == null || this.draft.selectedWorld.isEmpty())
            && this.field_22787 != null && this.field_22787.field_1724 != null && this.field_22787.field_1687 != null) {
            this.draft.selectedWorld = this.field_22787.field_1687.method_27983().method_29177().toString();
        }

        this.worldDropdown = new ArdaMusicStringDropdown(
            this.field_22793,
            this.innerLeft,
            this.yWorldRow,
            this.innerW,
            FIELD_HEIGHT
        );
        this.worldDropdown.setPrefix("World:");
        this.worldDropdown.setOnSelect(index -> {
            // An out-of-range index keeps the previous world. A null world is then turned into ""
            // so later trim and equals calls do not fail, and the fallback list is reset and
            // reloaded for the chosen world.
            if (index >= 0 && index < this.worldOptionIds.size()) {
                this.draft.selectedWorld = this.worldOptionIds.get(index);
            }
            if (this.draft.selectedWorld == null) {
                this.draft.selectedWorld = "";
            }
            this.fallbackScroll = 0;
            this.draft.reloadFallbackTracksFromState();
        });
        // Runs after the world default is set, because buildWorldOptionIds receives the current
        // selection.
        rebuildWorldDropdownOptions();

        this.fallbackFilter = new class_342(
            this.field_22793,
            this.innerLeft,
            this.yFallbackFilter,
            this.innerW,
            FIELD_HEIGHT,
            class_2561.method_43470("fallbackFilter")
        );
        this.fallbackFilter.method_47404(class_2561.method_43470("Search fallback track..."));
        // Resetting scroll on every text change keeps a shorter filtered list from starting at an
        // offset past its end.
        this.fallbackFilter.method_1863(s -> this.fallbackScroll = 0);
        this.method_37063(this.fallbackFilter);

        this.menuFilter = new class_342(
            this.field_22793,
            this.innerLeft,
            this.yMenuFilter,
            this.innerW,
            FIELD_HEIGHT,
            class_2561.method_43470("menuFilter")
        );
        this.menuFilter.method_47404(class_2561.method_43470("Search menu track..."));
        this.menuFilter.method_1863(s -> this.menuScroll = 0);
        this.method_37063(this.menuFilter);

        // Two sliders share the row with an 8 px gap. Example: with innerW 400, the left slider
        // covers 0 to 196 and the right one starts at 204 with width 196.
        int half = (this.innerW / 2) - 4;
        this.gapMinSlider = new IntegerSecondsSlider(this.innerLeft, this.yGapSliders, half, FIELD_HEIGHT, "Fallback gap min");
        this.gapMaxSlider = new IntegerSecondsSlider(this.innerLeft + (this.innerW / 2) + 4, this.yGapSliders, half, FIELD_HEIGHT, "Fallback gap max");
        this.method_37063(this.gapMinSlider);
        this.method_37063(this.gapMaxSlider);

        this.fadeOutSlider = new FloatSecondsSlider(this.innerLeft, this.yFadeSliders, (this.innerW / 2) - 4, FIELD_HEIGHT, "Fade out", 30.0D);
        this.fadeInSlider = new FloatSecondsSlider(this.innerLeft + (this.innerW / 2) + 4, this.yFadeSliders, (this.innerW / 2) - 4, FIELD_HEIGHT, "Fade in", 30.0D);
        // These 2-second values are only starting points. syncDraftFromState at the end of this
        // method replaces them with the configured values once the sliders exist.
        this.fadeOutSlider.setSeconds(2.0D);
        this.fadeInSlider.setSeconds(2.0D);
        this.method_37063(this.fadeOutSlider);
        this.method_37063(this.fadeInSlider);

        this.overlapSlider = new FloatSecondsSlider(this.innerLeft, this.yOverlapSlider, this.innerW, FIELD_HEIGHT, "Crossfade overlap", 30.0D);
        this.overlapSlider.setSeconds(2.0D);
        this.method_37063(this.overlapSlider);

        int btnW = 100;
        int gap = 8;
        // Centres two 100 px buttons with an 8 px gap (208 px in total). Example: panelLeft 6 and
        // panelWidth 400 give rowLeft 6 + 96 = 102.
        int rowLeft = this.panelLeft + (this.panelWidth - ((btnW * 2) + gap)) / 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), b -> applyAndClose())
            .method_46434(rowLeft, this.yButtons, btnW, FIELD_HEIGHT)
            .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
            .method_46434(rowLeft + btnW + gap, this.yButtons, btnW, FIELD_HEIGHT)
            .method_46431());

        // Must come after every slider is created, otherwise its null checks would skip them and
        // the 2-second defaults would remain.
        syncDraftFromState();
        this.statusMessage = "";
        this.method_48265(this.fallbackFilter);
    }

    private void rebuildWorldDropdownOptions() {
        // Does nothing before the dropdown exists. The ids and labels are rebuilt together so that
        // dropdown row i always refers to worldOptionIds entry i.
        if (this.worldDropdown == null) {
            return;
        }
        this.worldOptionIds.clear();
        this.worldOptionIds.addAll(WorldFallbackOptionModel.buildWorldOptionIds(this.field_22787, this.draft.selectedWorld));
        this.worldDropdown.setRowLabels(WorldFallbackOptionModel.labelsFor(this.worldOptionIds));
        syncWorldDropdownSelectionIndex();
    }

    private void syncWorldDropdownSelectionIndex() {
        if (this.worldDropdown == null) {
            return;
        }
        // Matching uses the trimmed selection, with null treated as "". If nothing matches, the
        // first option is selected and also written back into the draft, so a world missing from
        // the options is replaced. An empty option list leaves the draft unchanged.
        String selectedWorld = this.draft.selectedWorld == null ? "" : this.draft.selectedWorld.trim();
        for (int i = 0; i < this.worldOptionIds.size(); i++) {
            if (this.worldOptionIds.get(i).equals(selectedWorld)) {
                this.worldDropdown.setSelectedIndex(i);
                return;
            }
        }
        if (!this.worldOptionIds.isEmpty()) {
            this.worldDropdown.setSelectedIndex(0);
            this.draft.selectedWorld = this.worldOptionIds.get(0);
        }
    }

    public void setStatusMessage(String message) {
        // Null is stored as "", which the render check treats as nothing to show.
        this.statusMessage = message == null ? "" : message;
    }

    private void syncDraftFromState() {
        // World options are rebuilt first, so any replacement of the draft's world by
        // syncWorldDropdownSelectionIndex happens before the draft re-reads its selections from
        // state.
        rebuildWorldDropdownOptions();
        this.draft.syncSelectionsFromState();
        if (this.fadeOutSlider != null) {
            this.fadeOutSlider.setSeconds(ArdaMusicClient.getMusicConfigState().getFallbackFadeOutSeconds());
        }
        if (this.fadeInSlider != null) {
            this.fadeInSlider.setSeconds(ArdaMusicClient.getMusicConfigState().getFallbackFadeInSeconds());
        }
        if (this.overlapSlider != null) {
            this.overlapSlider.setSeconds(ArdaMusicClient.getMusicConfigState().getFallbackCrossfadeOverlapSeconds());
        }
        if (this.gapMinSlider != null) {
            this.gapMinSlider.setGapSeconds(ArdaMusicClient.getMusicConfigState().getFallbackGapMinSeconds());
        }
        if (this.gapMaxSlider != null) {
            this.gapMaxSlider.setGapSeconds(ArdaMusicClient.getMusicConfigState().getFallbackGapMaxSeconds());
        }
    }

    private void applyAndClose() {
        // If a slider does not exist, these substitutes are used: 2 seconds for each fade and 0
        // for the overlap and both gaps. The values go to applyPackets exactly as read, and the
        // screen closes right after.
        double fo = this.fadeOutSlider == null ? 2.0D : this.fadeOutSlider.getSeconds();
        double fi = this.fadeInSlider == null ? 2.0D : this.fadeInSlider.getSeconds();
        double ov = this.overlapSlider == null ? 0.0D : this.overlapSlider.getSeconds();
        int gapMin = this.gapMinSlider == null ? 0 : this.gapMinSlider.getGapSeconds();
        int gapMax = this.gapMaxSlider == null ? 0 : this.gapMaxSlider.getGapSeconds();
        this.draft.applyPackets(fo, fi, ov, gapMin, gapMax);
        method_25419();
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // The parent is resized with the same client and size before this screen, so the screen
        // shown again on close matches the new size.
        if (this.parent != null) {
            this.parent.method_25410(client, width, height);
        }
        super.method_25410(client, width, height);
    }

    @Override
    public void method_25419() {
        // Only swaps back to the parent and never applies the draft, which is how both Cancel and
        // Escape throw away edits.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    public void method_25420(class_332 context) {
        // No background; the panel chrome is drawn in the render pass.
    }

    public void method_25434(class_332 context) {
        // No background texture.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean worldOpen = this.worldDropdown != null && this.worldDropdown.isOpen();
        int worldDropBottom = 0;
        if (worldOpen) {
            // Bottom edge of the open list: the row's top, plus the row height, plus the list
            // height. Rows above this edge are not covered.
            worldDropBottom = this.worldDropdown.getY() + FIELD_HEIGHT + this.worldDropdown.getDropdownHeight();
        }

        if (this.fallbackFilter != null) {
            // The fallback filter sits directly under the world row, so it gets false whenever the
            // dropdown is open. The menu filter gets false only when the open list reaches below
            // its top edge.
            this.fallbackFilter.method_1862(!worldOpen);
        }
        if (this.menuFilter != null) {
            this.menuFilter.method_1862(!worldOpen || worldDropBottom <= this.yMenuFilter);
        }

        // The chrome is drawn first so every label, list and widget lands on top of it.
        ArdaMusicSubpageChrome.renderPage(
            context,
            this.field_22789,
            this.field_22790,
            this.panelLeft,
            this.panelTop,
            this.panelLeft + this.panelWidth,
            this.panelTop + this.panelHeight
        );

        context.method_27535(this.field_22793, ArdaUiFonts.ardaText("Settings"), this.panelLeft + 8, this.panelTop + 8, ArdaMusicUiTheme.SECTION_HEADER);

        context.method_27535(this.field_22793, ArdaUiFonts.ardaText("Fallback world"), this.innerLeft, this.yWorldLabel, ArdaMusicUiTheme.SECTION_HEADER);
        if (this.worldDropdown != null) {
            this.worldDropdown.renderButton(context, mouseX, mouseY, delta);
        }

        // While the world dropdown is open, content it covers is skipped and its list is drawn last.
        if (!worldOpen) {
            // The fallback label and list lie directly below the world row, so both are skipped
            // whenever the dropdown is open.
            context.method_27535(this.field_22793, class_2561.method_43470("Tracks for this world (multi-select)"), this.innerLeft, this.yFallbackSectionLabel, ArdaMusicUiTheme.LABEL_MUTED);
            SelectableTrackList.draw(
                context,
                this.field_22793,
                this.innerLeft,
                this.yFallbackList,
                this.innerW,
                this.listHeight,
                SelectableTrackList.getFiltered(this.fallbackFilter, null),
                this.fallbackScroll,
                true,
                this.draft.selectedFallbackTracks,
                this.draft.selectedMenu
            );
        }

        // Example: with the dropdown at y 64 and a 100 px list, its bottom is 184, which is above
        // a menu label at 196, so the label is still drawn.
        if (!worldOpen || worldDropBottom <= this.yMenuLabel) {
            context.method_27535(this.field_22793, ArdaUiFonts.ardaText("Menu / title music"), this.innerLeft, this.yMenuLabel, ArdaMusicUiTheme.SECTION_HEADER);
        }
        if (!worldOpen || worldDropBottom <= this.yMenuList) {
            SelectableTrackList.draw(
                context,
                this.field_22793,
                this.innerLeft,
                this.yMenuList,
                this.innerW,
                this.listHeight,
                SelectableTrackList.getFiltered(this.menuFilter, this.draft.selectedMenu),
                this.menuScroll,
                false,
                this.draft.selectedFallbackTracks,
                this.draft.selectedMenu
            );
        }

        context.method_27535(this.field_22793, ArdaUiFonts.ardaText("Fallback gap (s)"), this.innerLeft, this.yGapLabel, ArdaMusicUiTheme.SECTION_HEADER);
        context.method_27535(this.field_22793, ArdaUiFonts.ardaText("Fallback fade / crossfade (s)"), this.innerLeft, this.yFadeLabel, ArdaMusicUiTheme.SECTION_HEADER);

        if (this.statusMessage != null && !this.statusMessage.isEmpty()) {
            context.method_27535(this.field_22793, class_2561.method_43470(this.statusMessage), this.innerLeft, this.yStatus, ArdaMusicUiTheme.ERROR_TEXT);
        }

        // Runs after the custom labels and lists and before the dropdown list below, which is
        // therefore drawn over everything that came earlier.
        super.method_25394(context, mouseX, mouseY, delta);

        if (this.worldDropdown != null && this.worldDropdown.isOpen()) {
            this.worldDropdown.renderDropdownList(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The dropdown goes first so a click on its open list is not taken by a widget underneath.
        // The registered widgets go next, and only then the list hit-tests.
        if (this.worldDropdown != null && this.worldDropdown.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        // Only left clicks pick tracks, and only while the dropdown is closed. The filtered lists
        // and scroll values passed here are the same ones used for drawing, so a hit maps to the
        // row the user sees.
        if (button == 0 && (this.worldDropdown == null || !this.worldDropdown.isOpen())) {
            String fallbackPick = SelectableTrackList.pick(
                mouseX, mouseY, this.innerLeft, this.yFallbackList, this.innerW, this.listHeight,
                SelectableTrackList.getFiltered(this.fallbackFilter, null), this.fallbackScroll
            );
            if (fallbackPick != null) {
                // A fallback pick toggles membership in the set, while a menu pick replaces the
                // single menu selection.
                if (this.draft.selectedFallbackTracks.contains(fallbackPick)) {
                    this.draft.selectedFallbackTracks.remove(fallbackPick);
                } else {
                    this.draft.selectedFallbackTracks.add(fallbackPick);
                }
                return true;
            }
            String menuPick = SelectableTrackList.pick(
                mouseX, mouseY, this.innerLeft, this.yMenuList, this.innerW, this.listHeight,
                SelectableTrackList.getFiltered(this.menuFilter, this.draft.selectedMenu), this.menuScroll
            );
            if (menuPick != null) {
                this.draft.selectedMenu = menuPick;
                return true;
            }
        }
        // Returning true for any click inside the panel consumes it even when nothing was hit. A
        // click outside the panel returns false.
        return isInsidePanel(mouseX, mouseY);
    }

    private boolean isInsidePanel(double mouseX, double mouseY) {
        return mouseX >= this.panelLeft
            && mouseX < this.panelLeft + this.panelWidth
            && mouseY >= this.panelTop
            && mouseY < this.panelTop + this.panelHeight;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // The open dropdown is offered the wheel first, but only when the pointer is over it. Its
        // horizontal amount is passed as 0.
        if (this.worldDropdown != null && this.worldDropdown.isOpen()
            && this.worldDropdown.isMouseOverControlOrList(mouseX, mouseY)) {
            if (this.worldDropdown.mouseScrolled(mouseX, mouseY, 0.0D, amount)) {
                return true;
            }
        }
        if (super.method_25401(mouseX, mouseY, amount)) {
            return true;
        }
        // A positive amount (wheel up) moves the list up one step and a negative amount moves it
        // down one step. The result is limited by clampScroll using the list height and the
        // current filtered count.
        int delta = amount > 0.0D ? -1 : 1;
        if (mouseX >= this.innerLeft && mouseX < this.innerLeft + this.innerW
            && mouseY >= this.yFallbackList && mouseY < this.yFallbackList + this.listHeight) {
            // Filtered with the same arguments as in rendering, so the bound matches the rows on
            // screen.
            var filtered = SelectableTrackList.getFiltered(this.fallbackFilter, null);
            this.fallbackScroll = SelectableTrackList.clampScroll(this.fallbackScroll + delta, this.listHeight, filtered.size());
            return true;
        }
        if (mouseX >= this.innerLeft && mouseX < this.innerLeft + this.innerW
            && mouseY >= this.yMenuList && mouseY < this.yMenuList + this.listHeight) {
            var filtered = SelectableTrackList.getFiltered(this.menuFilter, this.draft.selectedMenu);
            this.menuScroll = SelectableTrackList.clampScroll(this.menuScroll + delta, this.listHeight, filtered.size());
            return true;
        }
        // As with clicks, wheel events inside the panel are consumed even when no list is under
        // the pointer.
        return isInsidePanel(mouseX, mouseY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape first closes an open dropdown without leaving the screen. Only an Escape with
            // the dropdown already closed returns to the parent.
            if (this.worldDropdown != null && this.worldDropdown.isOpen()) {
                this.worldDropdown.close();
                return true;
            }
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
