/*
 * Holds the layout and scroll state for the track editor's list screen. recomputeLayout places the
 * panel, filter field, list, status line and button row from the screen size. The scroll methods
 * then use listHeight and visibleTracks.size() to keep scrollOffset within range. Callers fill
 * visibleTracks themselves and must recompute the layout before the scroll or hit-test methods use
 * the fields.
 */
package mc.ardacraft.ardamusic.client.screen.support;

import java.util.ArrayList;
import java.util.List;

public final class TrackEditorListSession {
	public static final int PANEL_GUTTER = 6;
	public static final int PANEL_INSET = 18;
	public static final int FILTER_HEIGHT = 20;
	public static final int SCROLL_GUTTER = 8;
	public int panelLeft;
	public int panelTop;
	public int panelWidth;
	public int panelHeight;
	public int innerLeft;
	public int innerW;
	public int yFilter;
	public int yList;
	public int listHeight;
	public int yButtons;
	public int yStatus;
	/**
	 * Index into visibleTracks of the first row drawn.
	 */
	public int scrollOffset;
	public final List<String> visibleTracks = new ArrayList<>();
	public String statusMessage = "";

	/** Fills the screen minus small gutters. */
	public void recomputeLayout(int screenWidth, int screenHeight) {
		this.panelLeft = PANEL_GUTTER;
		this.panelTop = PANEL_GUTTER;
		this.panelWidth = Math.max(1, screenWidth - PANEL_GUTTER * 2);
		this.panelHeight = Math.max(1, screenHeight - PANEL_GUTTER * 2);
		this.innerLeft = this.panelLeft + PANEL_INSET;
		this.innerW = Math.max(1, this.panelWidth - PANEL_INSET * 2);
		final int sectionGap = 6;
		final int titleBlock = 22;
		final int statusH = 12;
		final int buttonsH = 20;
		int y = this.panelTop + PANEL_INSET + titleBlock;
		this.yFilter = y;
		y += FILTER_HEIGHT + sectionGap;
		this.yList = y;
		final int contentH = Math.max(0, this.panelHeight - PANEL_INSET * 2);
		final int reservedAboveList = titleBlock + FILTER_HEIGHT + sectionGap;
		final int reservedBelowList = statusH + sectionGap + buttonsH + sectionGap;
		// Floor of 80 applies even on short screens. A 480-tall screen gives panelHeight 468,
		// contentH 432 and listHeight 432 - 48 - 44 = 340.
		this.listHeight = Math.max(80, contentH - reservedAboveList - reservedBelowList);
		final int panelBottom = this.panelTop + this.panelHeight;
		this.yButtons = panelBottom - PANEL_INSET - buttonsH;
		// The status line sits 14 px above the buttons, with both anchored to the panel bottom
		// rather than to the list.
		this.yStatus = this.yButtons - 14;
	}

	public int maxRows(int rowHeight, int rowGap) {
		// Counts only whole rows; listHeight 340 with 20 px rows and a gap of 2 gives 15.
		return Math.max(0, this.listHeight / (rowHeight + rowGap));
	}

	public void clampScroll(int rowHeight, int rowGap) {
		int maxRows = Math.max(0, this.listHeight / (rowHeight + rowGap));
		// With 20 tracks and 15 rows, the offset is kept in 0..5, and an empty list forces it to
		// 0.
		int maxOff = Math.max(0, this.visibleTracks.size() - maxRows);
		this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, maxOff));
	}

	public boolean handleListScroll(double mouseX, double mouseY, double amount, int rowHeight, int rowGap) {
		final boolean inside = mouseX >= this.innerLeft && mouseX < this.innerLeft + this.innerW && mouseY >= this.yList && mouseY < this.yList + this.listHeight;
		if (!inside) {
			return false;
		}
		// Unlike clampScroll, this uses at least one row, so a list shorter than a row still
		// limits the offset to size - 1.
		final int maxRows = Math.max(1, this.listHeight / (rowHeight + rowGap));
		final int maxOff = Math.max(0, this.visibleTracks.size() - maxRows);
		// One row per wheel event regardless of magnitude; a positive amount moves toward the top.
		final int delta = amount > 0.0 ? -1 : 1;
		final int next = Math.max(0, Math.min(this.scrollOffset + delta, maxOff));
		if (next != this.scrollOffset) {
			this.scrollOffset = next;
			return true;
		}
		// Any scroll inside the list is consumed, even when the offset is already at a limit.
		return true;
	}

	public boolean isInsidePanel(double mouseX, double mouseY) {
		return mouseX >= this.panelLeft && mouseX < this.panelLeft + this.panelWidth && mouseY >= this.panelTop && mouseY < this.panelTop + this.panelHeight;
	}

	public void setStatusMessage(String message) {
		this.statusMessage = message == null ? "" : message;
	}
}
