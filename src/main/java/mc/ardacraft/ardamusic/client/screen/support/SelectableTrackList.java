/*
 * Static helpers for a scrollable list of track names: filtering the library by a search field,
 * drawing the visible rows, turning a click into a track name, and clamping a scroll offset. draw,
 * pick and clampScroll use the same LIST_ROW height and the same offset clamp. Because of that, a
 * click always maps to the row that was drawn at that spot.
 */
package mc.ardacraft.ardamusic.client.screen.support;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;
import mc.ardacraft.ardamusic.client.ui.ArdaMusicUiTheme;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Shared track-name list helpers used by Fallback Playlist / Menu Track pickers.
 */
public final class SelectableTrackList {
	/**
	 * Height of each row, in the same units as the x and y coordinates passed in.
	 */
	public static final int LIST_ROW = 14;

	private SelectableTrackList() {
	}

	/**
	 * A null field means no filtering. Otherwise the match is a case-insensitive substring test on
	 * the trimmed query, so "rain" matches "Rainfall". At most the first 120 matches are kept, in
	 * library order. A non-blank selection that is missing from the result is put at the front so
	 * it stays visible.
	 */
	public static List<String> getFiltered(class_342 field, String selected) {
		final String q = field == null ? "" : field.method_1882().trim().toLowerCase(Locale.ROOT);
		List<String> all = ArdaMusicClient.getMusicLibrary().getAllTracks();
		final List<String> base = all.stream().filter(t -> q.isEmpty() || t.toLowerCase(Locale.ROOT).contains(q)).limit(120).collect(Collectors.toCollection(ArrayList::new));
		if (selected != null && !selected.isBlank() && base.stream().noneMatch(selected::equals)) {
			base.add(0, selected);
		}
		return base;
	}

	public static void draw(class_332 context, class_327 textRenderer, int x, int y, int w, int h, List<String> rows, int scroll, boolean fallbackList, Set<String> selectedFallbackTracks, String selectedMenu) {
		ArdaMusicUiTheme.drawGoldFramedListPanel(context, x, y, w, h);
		// At least one row is shown even when h is smaller than LIST_ROW. With h 100 there are 7
		// rows, and for 20 tracks a scroll of 50 clamps to 13.
		final int maxRows = Math.max(1, h / LIST_ROW);
		final int maxOff = Math.max(0, rows.size() - maxRows);
		final int off = Math.max(0, Math.min(scroll, maxOff));
		for (int i = 0; i < maxRows && off + i < rows.size(); i++) {
			final String t = rows.get(off + i);
			final int ry = y + i * LIST_ROW;
			// The fallback list can have several selected rows, so it tests set membership; the
			// menu list compares against its single selection.
			final boolean sel = fallbackList ? selectedFallbackTracks.contains(t) : t.equals(selectedMenu);
			context.method_25294(x, ry, x + w, ry + LIST_ROW, ArdaMusicUiTheme.LIST_WELL_ROW_IDLE_OPAQUE);
			if (sel) {
				// The selected colour is painted over the idle fill.
				context.method_25294(x, ry, x + w, ry + LIST_ROW, ArdaMusicUiTheme.LIST_WELL_ROW_SELECTED_OPAQUE);
			}
			context.method_25303(textRenderer, t, x + 3, ry + 3, ArdaMusicUiTheme.LIST_ROW_PRIMARY_TEXT);
		}
		// The frame is drawn last so it sits above the row fills.
		ArdaMusicUiTheme.drawGoldFrameEdges(context, x, y, w, h, true, true, true, true);
	}

	/**
	 * Returns null outside the panel, in the partial strip below the last full row, or past the
	 * end of the list.
	 */
	public static String pick(double mouseX, double mouseY, int x, int y, int w, int h, List<String> rows, int scroll) {
		if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + h) {
			return null;
		}
		final int maxRows = Math.max(1, h / LIST_ROW);
		final int maxOff = Math.max(0, rows.size() - maxRows);
		final int off = Math.max(0, Math.min(scroll, maxOff));
		// With y 40 and mouseY 75, (75-40)/14 gives 2, the third visible row. With h 100, an
		// offset of 99 gives 7, which is rejected.
		int idx = (int) ((mouseY - y) / LIST_ROW);
		if (idx < 0 || idx >= maxRows) {
			return null;
		}
		if (off + idx >= rows.size()) {
			return null;
		}
		return rows.get(off + idx);
	}

	/**
	 * Uses the same clamp as draw and pick, so a stored scroll never goes past the last full page.
	 */
	public static int clampScroll(int scroll, int listHeight, int rowCount) {
		int maxRows = Math.max(1, listHeight / LIST_ROW);
		return Math.max(0, Math.min(scroll, Math.max(0, rowCount - maxRows)));
	}
}
