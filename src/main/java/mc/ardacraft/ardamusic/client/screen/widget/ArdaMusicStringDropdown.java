/*
 * Dropdown widget for choosing one string from a list. The closed field shows the prefix and the
 * selected label, cut short with an ellipsis when too wide, plus a chevron. Clicking the field
 * toggles a panel directly below it, up to eight rows tall, scrolled by listScroll. Clicking a row
 * stores the index, closes the panel and notifies onSelect. The field and the panel are drawn by
 * separate calls, so the owner can draw the panel later and have it sit on top; both render paths
 * and the click handling share the same open, listScroll and selectedIndex state.
 */
package mc.ardacraft.ardamusic.client.screen.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import mc.ardacraft.ardamusic.client.ui.ArdaMusicUiTheme;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * ArdaMusic string-list dropdown: closed control shows a selected string; clicking toggles a panel of rows.
 */
public final class ArdaMusicStringDropdown {

    /**
     * Cap on panel rows; longer lists scroll instead, e.g. 12 labels at height 20 give a 160 px
     * panel with listScroll ranging 0..4.
     */
    private static final int MAX_VISIBLE_ROWS = 8;

    private final class_327 textRenderer;

    private int x;
    private int y;
    private final int width;
    private final int height;

    private boolean visible = true;
    private boolean open;
    private boolean active = true;

    private String prefix = "";
    private final List<String> rowLabels = new ArrayList<>();
    /**
     * Index into rowLabels, clamped to 0..size-1 whenever labels are present and set to 0 when the
     * list is empty.
     */
    private int selectedIndex;
    /**
     * Index of the first label shown at the top of the open panel; reset to 0 on opening and when
     * labels are replaced, and clamped again wherever it is read.
     */
    private int listScroll;
    private IntConsumer onSelect;
    private Consumer<ArdaMusicStringDropdown> onOpened;

    public ArdaMusicStringDropdown(class_327 textRenderer, int x, int y, int width, int height) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Hiding also closes the panel, so it is not left open after the widget is shown again.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            this.open = false;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            this.open = false;
        }
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix != null ? prefix : "";
    }

    public void setOnSelect(IntConsumer onSelect) {
        this.onSelect = onSelect;
    }

    public void setOnOpened(Consumer<ArdaMusicStringDropdown> onOpened) {
        this.onOpened = onOpened;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Copies the labels, treating null as an empty list, and keeps the old selection where
     * possible, e.g. index 5 with 3 new labels becomes 2.
     */
    public void setRowLabels(List<String> labels) {
        this.rowLabels.clear();
        if (labels != null) {
            this.rowLabels.addAll(labels);
        }
        this.listScroll = 0;
        if (!this.rowLabels.isEmpty()) {
            this.selectedIndex = Math.max(0, Math.min(this.selectedIndex, this.rowLabels.size() - 1));
        } else {
            this.selectedIndex = 0;
        }
    }

    /**
     * While the list is empty the value is stored unclamped; setRowLabels clamps it once labels
     * arrive.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (!this.rowLabels.isEmpty()) {
            this.selectedIndex = Math.max(0, Math.min(this.selectedIndex, this.rowLabels.size() - 1));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        this.open = false;
    }

    /**
     * Does nothing while hidden or inactive; onOpened fires only when the panel goes from closed
     * to open.
     */
    public void toggle() {
        if (!visible || !active) {
            return;
        }
        boolean wasOpen = open;
        open = !open;
        if (open) {
            listScroll = 0;
            if (!wasOpen && onOpened != null) {
                onOpened.accept(this);
            }
        }
    }

    /** Height of the expanded list panel (0 when closed). */
    public int getDropdownHeight() {
        // Returns rows times the field height, e.g. 3 labels at height 20 give 60 and 12 labels
        // give 160.
        if (!open) {
            return 0;
        }
        int rows = Math.min(rowLabels.size(), MAX_VISIBLE_ROWS);
        return rows * height;
    }

    /**
     * Fills the backdrop, then draws one-pixel gold edges on all four sides.
     */
    private void drawFieldChrome(class_332 context, int bx, int by, int bw, int bh) {
        context.method_25294(bx, by, bx + bw, by + bh, ArdaMusicUiTheme.INPUT_FIELD_BACKDROP);
        int edge = ArdaMusicUiTheme.PANEL_EDGE_GOLD;
        context.method_25294(bx, by, bx + bw, by + 1, edge);
        context.method_25294(bx, by + bh - 1, bx + bw, by + bh, edge);
        context.method_25294(bx, by, bx + 1, by + bh, edge);
        context.method_25294(bx + bw - 1, by, bx + bw, by + bh, edge);
    }

    /**
     * Draws only the left, right and bottom edges, so the panel joins the field's bottom edge
     * without a double line.
     */
    private void drawListPanelChrome(class_332 context, int lx, int ly, int lw, int lh) {
        context.method_25294(lx, ly, lx + lw, ly + lh, ArdaMusicUiTheme.INPUT_FIELD_BACKDROP);
        int edge = ArdaMusicUiTheme.PANEL_EDGE_GOLD;
        context.method_25294(lx, ly, lx + 1, ly + lh, edge);
        context.method_25294(lx + lw - 1, ly, lx + lw, ly + lh, edge);
        context.method_25294(lx, ly + lh - 1, lx + lw, ly + lh, edge);
    }

    private String currentLineText() {
        if (rowLabels.isEmpty()) {
            // With no labels the field shows the prefix followed by a dash.
            return prefix + " —";
        }
        return prefix + " " + rowLabels.get(selectedIndex);
    }

    public void renderButton(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) {
            return;
        }
        drawFieldChrome(context, x, y, width, height);
        String label = currentLineText();
        // Hover counts only when active and the pointer lies in the field's half-open box.
        boolean hover = active
                && mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + height;
        int textCol;
        if (!active) {
            textCol = ArdaMusicUiTheme.LABEL_MUTED;
        } else if (hover) {
            textCol = ArdaMusicUiTheme.SECTION_HEADER;
        } else {
            textCol = ArdaMusicUiTheme.FIELD_TEXT;
        }
        int fy = textRenderer.field_1772;
        String chevron = "▼";
        int chevronW = textRenderer.method_1727(chevron);
        // The text gets the width minus 4 px padding on each side, the chevron and a 6 px gap,
        // e.g. width 120 with a 6 px chevron leaves 100.
        int textMax = width - 8 - chevronW - 6;
        String shown = label;
        if (textRenderer.method_1727(label) > textMax) {
            String ellipsis = "…";
            int ew = textRenderer.method_1727(ellipsis);
            int avail = Math.max(0, textMax - ew);
            // Binary search for the longest prefix that fits with the ellipsis
            int lo = 0;
            int hi = label.length();
            while (lo < hi) {
                // Rounding mid up makes lo = mid always advance, so the loop ends; lo becomes the
                // longest prefix length whose width fits, possibly 0.
                int mid = (lo + hi + 1) / 2;
                if (textRenderer.method_1727(label.substring(0, mid)) <= avail) {
                    lo = mid;
                } else {
                    hi = mid - 1;
                }
            }
            shown = label.substring(0, lo) + ellipsis;
        }
        // Centres the text vertically with integer division, e.g. height 20 and font height 9 give
        // an offset of 5.
        int textY = y + (height - fy) / 2;
        context.method_27535(textRenderer, class_2561.method_43470(shown), x + 4, textY, textCol);
        // The chevron is right-aligned 4 px inside the field's right edge.
        context.method_27535(textRenderer, class_2561.method_43470(chevron), x + width - 4 - chevronW, textY, ArdaMusicUiTheme.LABEL_MUTED);
    }

    /**
     * Draw the expanded list on top (call after other widgets and global-search dropdowns).
     * No-op when closed.
     */
    public void renderDropdownList(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible || !open || rowLabels.isEmpty()) {
            return;
        }
        int dropY = y + height;
        int visibleCount = Math.min(rowLabels.size(), MAX_VISIBLE_ROWS);
        int dropH = visibleCount * height;
        int fy = textRenderer.field_1772;

        drawListPanelChrome(context, x, dropY, width, dropH);
        // Clamping keeps the last page full, e.g. 12 labels with listScroll 7 give start 4, which
        // shows labels 4..11.
        int start = Math.max(0, Math.min(listScroll, rowLabels.size() - visibleCount));
        for (int i = 0; i < visibleCount; i++) {
            int idx = start + i;
            if (idx >= rowLabels.size()) {
                break;
            }
            String text = rowLabels.get(idx);
            int rowY = dropY + i * height;
            boolean rowHover = mouseX >= x && mouseX < x + width && mouseY >= rowY && mouseY < rowY + height;
            if (rowHover) {
                context.method_25294(x, rowY, x + width, rowY + height, ArdaMusicUiTheme.DROPDOWN_LIST_ROW_HOVER_TRANSLUCENT);
            }
            // The selected row uses the header colour so it stands out from the other rows.
            boolean sel = idx == selectedIndex;
            int col = sel ? ArdaMusicUiTheme.SECTION_HEADER : ArdaMusicUiTheme.FIELD_TEXT;
            context.method_27535(textRenderer, class_2561.method_43470(text), x + 4, rowY + (height - fy) / 2, col);
        }
    }

    /**
     * @return true if this widget consumed the click
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the primary button (0) is handled, and only while visible and active.
        if (!visible || !active || button != 0) {
            return false;
        }
        // A click on the field itself toggles the panel and is consumed.
        if (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height) {
            toggle();
            return true;
        }
        if (open) {
            int dropY = y + height;
            int visibleCount = Math.min(rowLabels.size(), MAX_VISIBLE_ROWS);
            int dropH = visibleCount * height;
            if (mouseX >= x && mouseX < x + width && mouseY >= dropY && mouseY < dropY + dropH) {
                // Maps the pointer to a row, e.g. dropY 40, height 20 and mouseY 75 give rel 35,
                // row 1, idx start+1.
                int rel = (int) (mouseY - dropY);
                int row = rel / height;
                int start = Math.max(0, Math.min(listScroll, rowLabels.size() - visibleCount));
                int idx = start + row;
                if (idx >= 0 && idx < rowLabels.size()) {
                    selectedIndex = idx;
                    open = false;
                    if (onSelect != null) {
                        onSelect.accept(idx);
                    }
                }
                // A click inside the panel is consumed even if it selected nothing.
                return true;
            }
            // A click outside closes the panel but returns false, so other widgets still receive
            // it.
            open = false;
        }
        return false;
    }

    /**
     * @return true when scrolled the open list
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Lists that fit in the panel do not scroll, and nothing is consumed.
        if (!open || rowLabels.size() <= MAX_VISIBLE_ROWS) {
            return false;
        }
        int maxScroll = Math.max(0, rowLabels.size() - MAX_VISIBLE_ROWS);
        // A positive verticalAmount moves toward the top; the result is clamped, then truncated,
        // e.g. listScroll 2 with amount -0.5 gives 2.5, stored as 2.
        listScroll = (int) Math.max(0, Math.min(maxScroll, listScroll - verticalAmount));
        return true;
    }

    /**
     * Covers the field plus the open panel; unlike mouseClicked, it ignores the active flag.
     */
    public boolean isMouseOverControlOrList(double mouseX, double mouseY) {
        if (!visible) {
            return false;
        }
        if (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height) {
            return true;
        }
        if (open) {
            int dropH = getDropdownHeight();
            int dropY = y + height;
            return mouseX >= x && mouseX < x + width && mouseY >= dropY && mouseY < dropY + dropH;
        }
        return false;
    }
}
