/*
 * Turns a screen width and height into an immutable set of pixel positions for the region playlist
 * side panel. compute takes the left margin from leftMargin, then moves a y cursor down through
 * the header, search field, one or two toolbar rows and the gap rows. It splits what remains
 * between the assigned and library lists, keeping a strip free at the bottom, and then places the
 * top-edge buttons from right to left. Spacing values go through GuiScale3.scale, while the LEFT_*
 * bounds and MIN_RIGHT_COLUMN_WIDTH are used unscaled.
 */
package mc.ardacraft.ardamusic.client.screen.support;

import java.util.function.IntUnaryOperator;

import mc.ardacraft.ardamusic.client.ui.GuiScale3;

import net.minecraft.class_310;

/**
 * Pure layout math for the region playlist side panel: top controls, toolbar row wrapping,
 * gap rows and the assigned/library list split.
 */
public final class RegionPlaylistPanelLayout {
	/**
	 * Left margin bounds in unscaled pixels; leftMargin keeps the result between these unless the
	 * screen is too narrow.
	 */
	private static final int LEFT_MIN_PX = 120;
	private static final int LEFT_MAX_PX = 260;
	private static final float LEFT_FRACTION = 0.30F;
	/**
	 * Floor for the right column width, applied in both leftMargin and compute.
	 */
	private static final int MIN_RIGHT_COLUMN_WIDTH = 240;

	public final int searchX;
	public final int searchY;
	public final int searchW;
	public final int searchH;

	/** First toolbar row below the search field. */
	public final int btnRow1Y;
	/** Second toolbar row; {@code -1} when {@code toolbarWrapped} is false. */
	public final int btnRow2Y;
	/** True when the right column is too narrow for a single toolbar row. */
	public final boolean toolbarWrapped;

	/** Per-region gap/fade control rows. */
	public final int gapY;

	/** Assigned-track list (top of the list area below the gap controls). */
	public final int assignedY;
	public final int assignedH;

	/** Library list (below the assigned list). */
	public final int libraryY;
	public final int libraryH;

	/** Panel bounds. */
	public final int panelX;
	public final int panelRight;
	public final int panelY;
	public final int panelBottom;

	/** Top-edge controls (share {@link #panelY} + inner top padding). */
	public final int cogX;
	public final int cogY;
	public final int refreshX;
	public final int refreshY;
	public final int volumeX;
	public final int volumeY;
	public final int volumeW;
	public final int creditsX;
	public final int creditsY;
	public final int creditsW;

	private RegionPlaylistPanelLayout(
			int searchX,
			int searchY,
			int searchW,
			int searchH,
			int btnRow1Y,
			int btnRow2Y,
			boolean toolbarWrapped,
			int gapY,
			int assignedY,
			int assignedH,
			int libraryY,
			int libraryH,
			int panelX,
			int panelRight,
			int panelY,
			int panelBottom,
			int cogX,
			int cogY,
			int refreshX,
			int refreshY,
			int volumeX,
			int volumeY,
			int volumeW,
			int creditsX,
			int creditsY,
			int creditsW
	) {
		this.searchX = searchX;
		this.searchY = searchY;
		this.searchW = searchW;
		this.searchH = searchH;
		this.btnRow1Y = btnRow1Y;
		this.btnRow2Y = btnRow2Y;
		this.toolbarWrapped = toolbarWrapped;
		this.gapY = gapY;
		this.assignedY = assignedY;
		this.assignedH = assignedH;
		this.libraryY = libraryY;
		this.libraryH = libraryH;
		this.panelX = panelX;
		this.panelRight = panelRight;
		this.panelY = panelY;
		this.panelBottom = panelBottom;
		this.cogX = cogX;
		this.cogY = cogY;
		this.refreshX = refreshX;
		this.refreshY = refreshY;
		this.volumeX = volumeX;
		this.volumeY = volumeY;
		this.volumeW = volumeW;
		this.creditsX = creditsX;
		this.creditsY = creditsY;
		this.creditsW = creditsW;
	}

	public static int leftMargin(class_310 client, int width) {
		// Takes 30% of the width clamped to [120, 260], then caps it so the right column keeps 240
		// plus a scaled 24. If scale(24) yields 24, width 800 gives desired 240 and maxLeft 536,
		// so the result is 240; width 300 gives 120.
		int desired = Math.max(LEFT_MIN_PX, Math.min(LEFT_MAX_PX, (int) (width * LEFT_FRACTION)));
		int maxLeft = Math.max(LEFT_MIN_PX, width - MIN_RIGHT_COLUMN_WIDTH - GuiScale3.scale(client, 24));
		return Math.min(desired, maxLeft);
	}

	public static int minRightColumnWidth() {
		return MIN_RIGHT_COLUMN_WIDTH;
	}

	public static RegionPlaylistPanelLayout compute(class_310 client, int width, int height) {
		int leftMargin = leftMargin(client, width);
		IntUnaryOperator s = px -> GuiScale3.scale(client, px);

		int rightX = leftMargin + s.applyAsInt(8);
		// Never below 240 even when the screen is narrower, so the column can extend past the
		// right edge on very small screens.
		int rightWidth = Math.max(MIN_RIGHT_COLUMN_WIDTH, width - rightX - s.applyAsInt(8));
		int panelX = leftMargin + s.applyAsInt(4);
		int panelRight = width - s.applyAsInt(6);
		int panelY = s.applyAsInt(6);
		int panelBottom = height - s.applyAsInt(6);
		int reservedBottom = s.applyAsInt(28);

		int innerPad = s.applyAsInt(10);
		int controlH = s.applyAsInt(18);
		int rowGap = s.applyAsInt(4);
		int sectionGap = s.applyAsInt(8);

		int searchX = rightX + innerPad;
		int searchW = rightWidth - innerPad * 2;
		int searchH = controlH;
		// Header block above the search field.
		int y = panelY + s.applyAsInt(8) + s.applyAsInt(12) + s.applyAsInt(22) + s.applyAsInt(16);

		int searchY = y;
		y += searchH + sectionGap;

		// Below a scaled 380 the toolbar buttons move onto a second row, and the cursor then
		// advances by two control heights plus rowGap.
		boolean toolbarWrapped = rightWidth < s.applyAsInt(380);
		int btnRow1Y = y;
		int btnRow2Y = toolbarWrapped ? y + controlH + rowGap : -1;
		y += controlH + (toolbarWrapped ? controlH + rowGap : 0) + sectionGap;

		int gapY = y;
		// Reserves two control rows for the gap and fade controls, plus an extra scaled 6 before
		// the lists.
		y += controlH + rowGap + controlH + sectionGap + s.applyAsInt(6);

		// Height left for both lists after keeping reservedBottom free at the panel bottom;
		// clamped to zero so the split below never starts negative.
		int remaining = Math.max(0, panelBottom - reservedBottom - y);
		int minAssigned = s.applyAsInt(56);
		int minLibrary = s.applyAsInt(48);
		int assignedH;
		int libraryH;
		// The scaled 24 is the gap between the two lists, matching the libraryY offset. At scale 1
		// with remaining 100, the tight branch gives half 48, assignedH max(40, 28) = 40 and
		// libraryH max(36, 36) = 36.
		if (remaining < minAssigned + minLibrary + s.applyAsInt(24)) {
			int half = Math.max(minLibrary, (remaining - s.applyAsInt(24)) / 2);
			assignedH = Math.max(s.applyAsInt(40), remaining - half - s.applyAsInt(24));
			libraryH = Math.max(s.applyAsInt(36), remaining - assignedH - s.applyAsInt(24));
		} else {
			// Roomy case: the assigned list gets 48% and the library gets the rest. For example,
			// remaining 300 gives assignedH 144 and libraryH 132.
			assignedH = Math.max(minAssigned, (int) (remaining * 0.48F));
			libraryH = Math.max(minLibrary, remaining - assignedH - s.applyAsInt(24));
		}
		int assignedY = y;
		int libraryY = assignedY + assignedH + s.applyAsInt(24);

		// Top-right panel controls, laid out right to left from the cog button.
		int topControls = panelY + s.applyAsInt(8);
		int cogW = s.applyAsInt(22);
		int refreshW = Math.min(s.applyAsInt(96), Math.max(s.applyAsInt(68), searchW / 4));
		// width = clamp(searchW/4, 68, 96)
		int creditsW = Math.min(s.applyAsInt(96), Math.max(s.applyAsInt(68), searchW / 4));
		int volumeW = Math.min(s.applyAsInt(96), Math.max(s.applyAsInt(68), searchW / 4));
		// Each top control sits a scaled 6 left of the previous one and is clamped to panelX + 8.
		// On a narrow panel several buttons can therefore share the same x.
		int cogX = (panelRight - cogW - s.applyAsInt(6));
		cogX = Math.max(panelX + s.applyAsInt(8), cogX);
		int cogY = topControls;
		int refreshX = cogX - refreshW - s.applyAsInt(6);
		refreshX = Math.max(panelX + s.applyAsInt(8), refreshX);
		int refreshY = topControls;
		int creditsX = refreshX - creditsW - s.applyAsInt(6);
		creditsX = Math.max(panelX + s.applyAsInt(8), creditsX);
		int creditsY = topControls;
		int volumeX = creditsX - volumeW - s.applyAsInt(6);
		volumeX = Math.max(panelX + s.applyAsInt(8), volumeX);
		int volumeY = topControls;

		return new RegionPlaylistPanelLayout(
				searchX,
				searchY,
				searchW,
				searchH,
				btnRow1Y,
				btnRow2Y,
				toolbarWrapped,
				gapY,
				assignedY,
				assignedH,
				libraryY,
				libraryH,
				panelX,
				panelRight,
				panelY,
				panelBottom,
				cogX,
				cogY,
				refreshX,
				refreshY,
				volumeX,
				volumeY,
				volumeW,
				creditsX,
				creditsY,
				creditsW
		);
	}
}
