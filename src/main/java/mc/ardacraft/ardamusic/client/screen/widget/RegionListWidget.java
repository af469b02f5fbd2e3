/*
 * Builds the left-hand region panel: a "Regions" header with a compass icon, a text field whose
 * trimmed text filters a collapsible tree, and a clipped, scrolling list of rows drawn by the
 * nested entry class. Rows enter through setRows into the tree model, and refreshRegions rebuilds
 * the entries from the model's visible nodes, then reapplies the remembered selection.
 * renderContent recomputes the panel geometry on every frame, places the search field, and clips
 * the rows. It also records listRowClipRightX, which each row reads to clip its highlight.
 * handleListPanelMouseClicked routes a click to the search field or the rows, and a row click
 * either toggles expansion or reports the selection to the host.
 */
package mc.ardacraft.ardamusic.client.screen.widget;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mc.ardacraft.ardamusic.client.ui.ArdaMusicUiTheme;
import mc.ardacraft.ardamusic.client.ui.ArdaUiFonts;
import mc.ardacraft.ardamusic.client.ui.GuiScale3;
import mc.ardacraft.ardamusic.client.ui.TextEllipsis;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_6379;

import org.jetbrains.annotations.Nullable;

/**
 * 左侧面板：标题 Regions、区域检索、可折叠树。
 */
public class RegionListWidget extends class_4265<RegionListWidget.RegionEntry> {

    /** 列表条目布局的逻辑尺寸（经 size3 缩放后使用）。 */
    private static final int PADDING = 8;
    private static final int ARROW_WIDTH = 12;
    /**
     * With a step of zero, indent times the scaled step adds nothing, so rows at every depth start
     * at the same x; nesting shows only through the "└ " prefix and the child text colour.
     */
    private static final int INDENT_STEP = 0;
    /**
     * The panel's left edge sits at x 0 in every layout calculation, so panel-relative widths such
     * as listRowClipRightX also serve as absolute x positions.
     */
    private static final int PANEL_MARGIN = 0;

    private final RegionListHost parent;
    private final RegionTreeModel treeModel = new RegionTreeModel();
    /**
     * Panel bounds as passed in, before the header and search band are added to the list's own
     * top; used for the background, the header layout and click bounds.
     */
    private final int originalTop;
    private final int originalBottom;
    private final class_342 regionSearchField;

    /** 由 {@link #renderContent} 写入，供条目裁剪选中/悬停高亮底色（不含滚动条预留区域）。 */
    private int listRowClipRightX;

    /**
     * Remembered so refreshRegions can reapply it to freshly built entries; may be null, in which
     * case no entry is marked.
     */
    private String selectedRegionId;

    public RegionListWidget(RegionListHost parent, int width, int height, int top, int bottom) {
        // The list's top is pushed below the header and search band, e.g. with unscaled values a
        // top of 40 becomes 40 + 28 + 27 = 95; row height is the scaled 20.
        super(parent.getClient(), width, height, top + listHeaderHeight(parent) + searchBandHeight(parent), bottom, GuiScale3.scale(parent.getClient(), 20));
        this.parent = parent;
        this.originalTop = top;
        this.originalBottom = bottom;
        this.method_25333(0);
        int searchH = searchFieldHeight(parent);
        this.regionSearchField = new class_342(parent.getTextRenderer(), 0, 0, width, searchH, class_2561.method_43470(""));
        this.regionSearchField.method_1880(128);
        this.regionSearchField.method_1888(true);
        this.regionSearchField.method_47404(ArdaUiFonts.ardaText("Search regions..."));
        // Every text change rebuilds the rows against the new filter.
        this.regionSearchField.method_1863(s -> refreshRegions());
    }

    private int scaleToSize3(int value) {
        return GuiScale3.scale(this.parent.getClient(), value);
    }

    /** 「Regions」标题前罗盘图标宽度 + 与主文字的间距（{@link #drawRegionsTitleWithCompass}）。 */
    private int regionsTitleTextX(int panelX) {
        // Skips the scaled 14 for the icon plus a 4 gap, e.g. unscaled from panelX 0 the title
        // text starts at x 18.
        return panelX + scaleToSize3(14) + scaleToSize3(4);
    }

    /** 小尺寸罗盘图标 + 「Regions」标题。 */
    private void drawRegionsTitleWithCompass(class_332 context, class_327 textRenderer, int panelX, int titleY) {
        // The icon is drawn at 0.62 of its size, one unit above the title's y; the transform is
        // set up only around the icon, so the title text uses plain coordinates.
        float scale = 0.62f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(panelX, titleY - 1.0F, 200.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51427(new class_1799(class_1802.field_8251), 0, 0);
        context.method_51448().method_22909();
        context.method_27535(textRenderer, ArdaUiFonts.ardaText("Regions"), regionsTitleTextX(panelX), titleY, ArdaMusicUiTheme.SECTION_HEADER);
    }

    /** 标题区高度。 */
    private static int listHeaderHeight(RegionListHost parent) {
        return GuiScale3.scale(parent.getClient(), 28);
    }

    /** 搜索框高度。 */
    private static int searchFieldHeight(RegionListHost parent) {
        return GuiScale3.scale(parent.getClient(), 20);
    }

    /** 搜索框所在带状区域的高度（含间距）。 */
    private static int searchBandHeight(RegionListHost parent) {
        return GuiScale3.scale(parent.getClient(), 27);
    }

    /**
     * 更新搜索框布局并推进其 tick（光标闪烁等）。
     */
    public void tickSearchField() {
        // Layout runs first so the field follows the current list width before it ticks.
        layoutSearchFieldForInteraction();
        this.regionSearchField.method_1865();
    }

    public class_342 getSearchField() {
        return this.regionSearchField;
    }

    public boolean keyPressedSearchField(int keyCode, int scanCode, int modifiers) {
        return this.regionSearchField.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean charTypedSearchField(char chr, int modifiers) {
        return this.regionSearchField.method_25400(chr, modifiers);
    }

    /**
     * 在左侧面板范围内处理点击：优先命中搜索框，否则交给列表。
     */
    public boolean handleListPanelMouseClicked(double mouseX, double mouseY, int button) {
        int panelRight = this.parent.getLeftMargin();
        // Bounds are inclusive; a click outside x 0..leftMargin or originalTop..originalBottom
        // returns false so the caller can send it elsewhere.
        if (mouseX < 0 || mouseX > panelRight || mouseY < originalTop || mouseY > originalBottom) {
            return false;
        }
        // Positions the field now so the hit test uses current geometry even when no frame has
        // been drawn since a size change.
        layoutSearchFieldForInteraction();
        if (this.regionSearchField.method_25405(mouseX, mouseY)) {
            this.regionSearchField.method_25402(mouseX, mouseY, button);
            this.parent.applyScreenKeyboardFocus(this.regionSearchField);
            return true;
        }
        // A click elsewhere in the panel takes focus off the field, and host focus is cleared only
        // when the host says the search field holds it, so other focus is kept.
        this.regionSearchField.method_25365(false);
        if (this.parent.isSearchFieldKeyboardFocused()) {
            this.parent.applyScreenKeyboardFocus(null);
        }
        // Falls through to the inherited list click handling, which reaches the row entries.
        return method_25402(mouseX, mouseY, button);
    }

    /**
     * 按面板布局更新搜索框的坐标与宽度，供渲染和点击命中使用。
     */
    private void layoutSearchFieldForInteraction() {
        int panelX = PANEL_MARGIN;
        int panelY = originalTop;
        int maxPanelWidth = this.parent.getLeftMargin();
        int rightMargin = scaleToSize3(4);
        int calculatedWidth = this.field_22742 + scaleToSize3(10);
        // Example unscaled: width 150 and leftMargin 170 give min(160, 166) = 160; the field then
        // goes at x 4, y originalTop + 25, width 152. The same arithmetic is repeated in
        // renderPanelBackground and renderContent, so a change here must be mirrored there.
        int panelWidth = Math.min(calculatedWidth, maxPanelWidth - rightMargin);
        int scaledTitleOffset = scaleToSize3(12);
        int scaledDividerOffset = scaleToSize3(10);
        int titleY = panelY + scaledTitleOffset;
        int dividerY = titleY + scaledDividerOffset;
        int searchY = dividerY + scaleToSize3(3);
        int searchX = panelX + scaleToSize3(4);
        int searchW = panelWidth - scaleToSize3(8);
        this.regionSearchField.method_46421(searchX);
        this.regionSearchField.method_46419(searchY);
        this.regionSearchField.method_25358(searchW);
    }

    /**
     * Left empty so the inherited background is not drawn; renderPanelBackground paints the panel
     * instead.
     */
    @Override
    protected void method_25325(class_332 context) {
    }

    public void renderPanelBackground(class_332 context) {
        int panelX = PANEL_MARGIN;
        int panelY = originalTop;
        int maxPanelWidth = this.parent.getLeftMargin();
        int rightMargin = scaleToSize3(4);
        int calculatedWidth = this.field_22742 + scaleToSize3(10);
        int panelWidth = Math.min(calculatedWidth, maxPanelWidth - rightMargin);
        // Spans the full original height, header and search band included.
        int panelHeight = this.originalBottom - this.originalTop;
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, ArdaMusicUiTheme.MODAL_PANEL_BACKGROUND_OPAQUE);
    }

    /**
     * 绘制标题、分割线、搜索框、裁剪后的条目与滚动条。
     */
    public void renderContent(class_332 context, int mouseX, int mouseY, float delta) {
        int panelX = PANEL_MARGIN;
        int panelY = originalTop;
        int maxPanelWidth = this.parent.getLeftMargin();
        int rightMargin = scaleToSize3(4);
        int calculatedWidth = this.field_22742 + scaleToSize3(10);
        int panelWidth = Math.min(calculatedWidth, maxPanelWidth - rightMargin);
        int panelHeight = this.originalBottom - this.originalTop;

        class_327 textRenderer = this.parent.getTextRenderer();
        int scaledTitleOffset = scaleToSize3(12);
        int scaledDividerOffset = scaleToSize3(10);
        int titleY = panelY + scaledTitleOffset;
        int dividerY = titleY + scaledDividerOffset;
        int dividerLineColor = ArdaMusicUiTheme.PANEL_EDGE_GOLD;
        /* 标题下方的 1px 分割线 */
        int dividerRightMargin = scaleToSize3(8);
        // Drawn again after the rows, see below.
        context.method_25294(panelX, dividerY, panelX + panelWidth - dividerRightMargin, dividerY + 1, dividerLineColor);

        drawRegionsTitleWithCompass(context, textRenderer, panelX, titleY);

        layoutSearchFieldForInteraction();
        this.regionSearchField.method_25394(context, mouseX, mouseY, delta);

        int searchY = dividerY + scaleToSize3(3);
        int searchH = searchFieldHeight(this.parent);
        // Example unscaled: searchY = originalTop + 25 and a field height of 20 give listAreaY =
        // originalTop + 49, so listAreaHeight = panelHeight - 49.
        int listAreaY = searchY + searchH + scaleToSize3(4);
        int listAreaHeight = panelHeight - (listAreaY - panelY);

        /* 内容超出列表区域时，为滚动条预留右侧空间，再裁剪绘制条目。 */
        int entryCount = this.method_25396().size();
        int totalListContentHeight = entryCount * this.field_22741;
        // Example: 10 rows of 20 give 200 against a 150 list area, so maxListScroll is 50 and a
        // lane of 6 + 4 + 2 = 12 is reserved.
        int maxListScroll = Math.max(0, totalListContentHeight - listAreaHeight);
        int scrollbarLaneReserve = 0;
        if (maxListScroll > 0) {
            int scrollbarWidth = scaleToSize3(6);
            int scrollbarEdgeInset = scaleToSize3(4);
            int textGapBeforeTrack = scaleToSize3(2);
            scrollbarLaneReserve = scrollbarWidth + scrollbarEdgeInset + textGapBeforeTrack;
        }
        // Rows and their highlights stop here, e.g. panelWidth 160 with a reserved lane gives 148,
        // or 160 when nothing overflows.
        this.listRowClipRightX = panelWidth - scrollbarLaneReserve;
        int scissorLeft = panelX;
        int scissorBottom = listAreaY + listAreaHeight;
        int scissorRight = panelX + this.listRowClipRightX;
        int scissorTop = listAreaY;
        context.method_44379(scissorLeft, scissorTop, scissorRight, scissorBottom);
        // The finally block ends the clip even if an entry's render throws, so later drawing is
        // not cut.
        try {
            // Rows end 4 left of the clip edge but are never narrower than the scaled 24.
            int maxEntryWidth = Math.max(scaleToSize3(24), this.listRowClipRightX - rightMargin);
            int n = this.method_25396().size();
            for (int i = 0; i < n; i++) {
                RegionEntry entry = this.method_25396().get(i);
                int entryY = this.method_25337(i);
                int entryHeight = this.field_22741;
                int entryX = this.method_25342();
                int entryWidth = Math.min(this.method_25322(), maxEntryWidth);
                // Only rows overlapping the list area are drawn; a partly visible row is drawn
                // whole and cut by the clip.
                if (entryY + entryHeight >= listAreaY && entryY <= listAreaY + listAreaHeight) {
                    // Hover is worked out here with inclusive bounds against the narrowed entry
                    // width, not the full list width.
                    boolean hovered = mouseX >= entryX && mouseX <= entryX + entryWidth && mouseY >= entryY && mouseY <= entryY + entryHeight;
                    entry.method_25343(context, i, entryY, entryX, entryWidth, entryHeight, mouseX, mouseY, hovered, delta);
                }
            }
        } finally {
            context.method_44380();
        }

        /* 条目绘制后再次绘制分割线与标题，使其不被条目覆盖。 */
        context.method_25294(panelX, dividerY, panelX + panelWidth - dividerRightMargin, dividerY + 1, dividerLineColor);
        drawRegionsTitleWithCompass(context, textRenderer, panelX, titleY);

        // Drawn last, outside the clip, into the lane reserved above.
        renderScrollbar(context, listAreaY, listAreaHeight, panelWidth);
    }

    private void renderScrollbar(class_332 context, int listAreaY, int listAreaHeight, int panelWidth) {
        int entryCount = this.method_25396().size();
        if (entryCount == 0) {
            return;
        }
        int totalContentHeight = entryCount * this.field_22741;
        int maxScroll = Math.max(0, totalContentHeight - listAreaHeight);
        if (maxScroll <= 0) {
            return;
        }

        int scrollbarWidth = scaleToSize3(6);
        // Sits inside the reserved lane: the scaled 6 for the bar plus 4 from the panel's right
        // edge.
        int scrollbarX = panelWidth - scrollbarWidth - scaleToSize3(4);
        int scrollbarY = listAreaY;
        int scrollbarHeight = listAreaHeight;

        double visibleRatio = (double) listAreaHeight / totalContentHeight;
        int minHandleHeight = scaleToSize3(20);
        // Example: a 150 area over 200 of content gives a ratio of 0.75 and a handle of max(20,
        // 112) = 112; at scroll 25 of 50 the handle sits 0.5 × (150 - 112) = 19 below the track
        // top.
        int handleHeight = Math.max(minHandleHeight, (int) (scrollbarHeight * visibleRatio));
        double scrollAmount = this.method_25341();
        // Clamped to 0..1 in case the scroll amount overshoots the range computed here.
        double scrollRatio = (maxScroll > 0) ? Math.max(0, Math.min(1, scrollAmount / maxScroll)) : 0;
        int handleY = scrollbarY + (int) (scrollRatio * (scrollbarHeight - handleHeight));
        // Keeps the handle inside the track even when the minimum height pushes it past the end.
        handleY = Math.max(scrollbarY, Math.min(handleY, scrollbarY + scrollbarHeight - handleHeight));

        context.method_25294(scrollbarX, scrollbarY, scrollbarX + scrollbarWidth, scrollbarY + scrollbarHeight, ArdaMusicUiTheme.SCROLLBAR_TRACK_OPAQUE);
        context.method_25294(scrollbarX, handleY, scrollbarX + scrollbarWidth, handleY + handleHeight, ArdaMusicUiTheme.SCROLLBAR_HANDLE_OPAQUE);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing goes only through renderContent, so the panel background is not part of this
        // call.
        renderContent(context, mouseX, mouseY, delta);
    }

    private String truncateText(String text, int maxWidth) {
        return TextEllipsis.trimTrailing(this.parent.getTextRenderer(), text, maxWidth);
    }

    public void refreshRegions() {
        this.method_25339();
        // The trimmed field text is handed to the tree model, which decides which rows and indents
        // are visible.
        String searchNeedle = this.regionSearchField.method_1882().trim();
        List<RegionTreeModel.VisibleNode> visibleEntries = this.treeModel.buildVisibleEntries(searchNeedle);
        for (RegionTreeModel.VisibleNode n : visibleEntries) {
            this.method_25321(new RegionEntry(n.row(), n.indent()));
        }
        // New entries start unselected, so the remembered id is applied again.
        setSelectedRegion(this.selectedRegionId);
    }

    /**
     * 设置区域列表数据（由外部注入）
     */
    public void setRows(List<RegionRow> rows) {
        this.treeModel.setRows(rows);
        refreshRegions();
    }

    public void setSelectedRegion(String regionId) {
        this.selectedRegionId = regionId;
        for (RegionEntry entry : this.method_25396()) {
            // Each row's regionId must be non-null for equals to be called on it; a null regionId
            // argument marks no entry.
            entry.setSelected(entry.row.regionId().equals(regionId));
        }
    }

    @Override
    @Nullable
    public class_364 method_25399() {
        return super.method_25336();
    }

    /**
     * 区域行：支持树展示（parentId/childrenIds）
     */
    public record RegionRow(String regionId, String displayName, String parentId, List<String> childrenIds) {
    }

    /**
     * One drawn row, holding its tree row and the indent given by the model; hasChildren is fixed
     * at creation, with null or empty childrenIds meaning a leaf with no arrow.
     */
    public class RegionEntry extends class_4265.class_4266<RegionEntry> {
        private final RegionRow row;
        private final int indent;
        private boolean selected = false;
        private final boolean hasChildren;

        public RegionEntry(RegionRow row, int indent) {
            this.row = row;
            this.indent = indent;
            Collection<String> childrenIds = row.childrenIds();
            this.hasChildren = (childrenIds != null && !childrenIds.isEmpty());
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                int mouseX, int mouseY, boolean hovered, float tickDelta) {
            class_327 textRenderer = RegionListWidget.this.parent.getTextRenderer();
            int scaledPadding = RegionListWidget.this.scaleToSize3(PADDING);
            int scaledArrowWidth = RegionListWidget.this.scaleToSize3(ARROW_WIDTH);

            // Clamped so a row never starts left of x 0.
            int rowLeft = Math.max(x, 0);

            int baseX = rowLeft + scaledPadding + indent * RegionListWidget.this.scaleToSize3(INDENT_STEP);
            int arrowX = baseX;
            int arrowSpacing = RegionListWidget.this.scaleToSize3(4);
            // Example unscaled: padding 8, arrow 12 and spacing 4 put a parent's text at x + 24
            // and a leaf's at x + 8.
            int textX = baseX + (hasChildren ? scaledArrowWidth + arrowSpacing : 0);
            int textYOffset = RegionListWidget.this.scaleToSize3(9);
            // Centres roughly nine-unit-high text, e.g. a 20-high row places the text at y + 5.
            int textY = y + (entryHeight - textYOffset) / 2;
            int maxTextWidth = entryWidth - (textX - rowLeft) - scaledPadding;

            // Zero means no highlight; selection takes precedence over hover.
            int bgColor = 0;
            if (this.selected) {
                bgColor = ArdaMusicUiTheme.LIST_WELL_ROW_SELECTED_OPAQUE;
            } else if (hovered) {
                bgColor = ArdaMusicUiTheme.DROPDOWN_LIST_ROW_HOVER_OPAQUE;
            }
            if (bgColor != 0) {
                int rightMargin = RegionListWidget.this.scaleToSize3(4);
                int highlightLeft = Math.max(rowLeft, 0);
                // Stops 4 left of the clip edge recorded by renderContent but stays at least one
                // unit past the left edge, e.g. a clip edge of 148 gives 144.
                int clipRight = Math.max(highlightLeft + 1, RegionListWidget.this.listRowClipRightX - rightMargin);
                int highlightRight = Math.min(rowLeft + entryWidth, clipRight);
                if (highlightLeft < highlightRight) {
                    context.method_25294(highlightLeft, y, highlightRight, y + entryHeight, bgColor);
                }
            }

            if (hasChildren) {
                boolean isExpanded = RegionListWidget.this.treeModel.isExpanded(row.regionId());
                // The arrow shows the node's expansion state from the tree model.
                String arrow = isExpanded ? "▼" : "▶";
                context.method_25303(textRenderer, arrow, arrowX, textY, ArdaMusicUiTheme.LIST_ROW_PRIMARY_TEXT);
            }

            String displayName = row.displayName();
            // A null or empty display name falls back to the region id.
            if (displayName == null || displayName.isEmpty()) {
                displayName = row.regionId();
            }

            // Rows below the top level get a corner prefix, which is the only horizontal sign of
            // depth here.
            String displayText = (indent > 0) ? "└ " + displayName : displayName;
            String truncatedName = truncateText(displayText, maxTextWidth);
            int textColor = this.selected ? ArdaMusicUiTheme.FIELD_TEXT : (indent > 0 ? ArdaMusicUiTheme.LIST_ROW_CHILD_TEXT : ArdaMusicUiTheme.LIST_ROW_PRIMARY_TEXT);
            context.method_25303(textRenderer, truncatedName, textX, textY, textColor);
        }

        /**
         * Rows have no child elements of their own.
         */
        @Override
        public List<? extends class_364> method_25396() {
            return Collections.emptyList();
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return Collections.emptyList();
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Only button 0 is handled; any other button returns false.
            if (button == 0) {
                int scaledPadding = RegionListWidget.this.scaleToSize3(PADDING);
                int scaledArrowWidth = RegionListWidget.this.scaleToSize3(ARROW_WIDTH);

                int listLeft = RegionListWidget.this.method_25342();
                // The arrow zone is measured from the list's left edge, not the clamped rowLeft
                // used for drawing, and only the x range is tested since the list has already
                // chosen this row.
                int arrowX = listLeft + scaledPadding + indent * RegionListWidget.this.scaleToSize3(INDENT_STEP);
                int arrowRight = arrowX + scaledArrowWidth;

                boolean clickedOnArrow = hasChildren && mouseX >= arrowX && mouseX <= arrowRight;

                if (clickedOnArrow) {
                    RegionListWidget.this.treeModel.toggleExpanded(row.regionId());
                    // Rebuilding replaces every entry, this one included, and reapplies the
                    // selection.
                    RegionListWidget.this.refreshRegions();
                    return true;
                } else {
                    // The selection is reported to the host rather than set on this entry
                    // directly.
                    RegionListWidget.this.parent.setSelectedRegion(row.regionId());
                    return true;
                }
            }
            return false;
        }
    }
}
