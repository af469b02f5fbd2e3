/*
 * Holds the ARGB color constants for the mod's client screens, plus static helpers that fill
 * rectangles through the context's fill call, which takes two corners and a color. Each color is
 * 0xAARRGGBB, so an FF high byte is opaque and a smaller alpha blends with whatever is behind it.
 * The helpers take a position plus a width and height, and turn them into exclusive far corners
 * before filling. Some constants pair a translucent and an opaque variant with the same RGB, and
 * two deprecated names alias newer ones.
 */
package mc.ardacraft.ardamusic.client.ui;

import net.minecraft.class_332;

/**
 * Central palette for ArdaMusic client chrome.
 */
public final class ArdaMusicUiTheme
{
	private ArdaMusicUiTheme()
	{
	}

	// ── Opaque subpage chrome ─────────────────────────────
	public static final int SCREEN_BASE = 0xFF1C1B18;
	/**
	 * Alpha 0x48 keeps the scrim mostly see-through, so the content beneath stays visible while it
	 * is darkened.
	 */
	public static final int MODAL_SCRIM_OVER_MAP = 0x48181814;
	public static final int PANEL_BACKGROUND = 0xDC161412;
	public static final int SECTION_HEADER = 0xFFF2AC00;
	public static final int FIELD_TEXT = 0xFFECE8E0;
	public static final int LABEL_MUTED = 0xFFC4BAB0;
	public static final int FIELD_SUBLABEL = 0xFFB0A8A0;
	public static final int ERROR_TEXT = 0xFFFF6B6B;

	// ── Scrollbar / list affordances ────────────────────────
	public static final int SCROLLBAR_TRACK = 0x5A2A2624;
	public static final int SCROLLBAR_HANDLE = 0xCC907868;
	public static final int LIST_ROW_SELECTED_BG = 0x6648608A;

	public static final int PANEL_EDGE_GOLD = 0xFF6B5A45;

	/** 1px dark frame edge. */
	public static final int MAP_FRAME_SHADOW = 0xFF1A1510;

	/** Opaque modal panel fill. */
	public static final int MODAL_PANEL_BACKGROUND_OPAQUE = 0xFF161412;

	/** Inset list well interior. */
	public static final int INPUT_FIELD_BACKDROP = 0xFF101014;

	/**
	 * Opaque twins of SCROLLBAR_TRACK and SCROLLBAR_HANDLE with the same RGB;
	 * SimpleVerticalScrollbar draws with these.
	 */
	public static final int SCROLLBAR_TRACK_OPAQUE = 0xFF2A2624;
	public static final int SCROLLBAR_HANDLE_OPAQUE = 0xFF907868;
	public static final int DROPDOWN_LIST_ROW_HOVER_OPAQUE = 0xFF3A3A46;
	public static final int DROPDOWN_LIST_ROW_HOVER_TRANSLUCENT = 0x44FFFFFF;
	public static final int LIST_WELL_ROW_IDLE_OPAQUE = 0xFF14141A;
	public static final int LIST_WELL_ROW_SELECTED_OPAQUE = 0xFF2A3448;
	public static final int LIST_REMOVE_CHIP_OPAQUE = 0xFF402820;

	/** Translucent hover band on modal lists. */
	public static final int LIST_ROW_HOVER_BG = 0x38FFFFFF;
	/** Primary list row labels. */
	public static final int LIST_ROW_PRIMARY_TEXT = 0xFFE4DED4;
	/** Secondary / child row glyphs. */
	public static final int LIST_ROW_CHILD_TEXT = 0xFFC8BFB4;

	/** @deprecated Same value as {@link #MAP_FRAME_SHADOW}. */
	@Deprecated
	public static final int PANEL_FRAME_SHADOW = MAP_FRAME_SHADOW;

	/** @deprecated Prefer {@link #MODAL_SCRIM_OVER_MAP}. */
	@Deprecated
	public static final int MODAL_SCRIM = MODAL_SCRIM_OVER_MAP;

	public static void fillListWellInterior(class_332 context, int x, int y, int w, int h)
	{
		context.method_25294(x, y, x + w, y + h, INPUT_FIELD_BACKDROP);
	}

	/** Draws the selected 1px gold edges of the rectangle. */
	public static void drawGoldFrameEdges(class_332 context, int x, int y, int w, int h, boolean top, boolean bottom,
			boolean left, boolean right)
	{
		// x2 and y2 are exclusive, so each edge strip lies one pixel inside the rectangle; with
		// x=10 and w=20, the right edge fills only column 29.
		final int x2 = x + w;
		final int y2 = y + h;
		final int edge = PANEL_EDGE_GOLD;
		// Each edge is drawn on its own, so callers can leave out sides shared with a neighbour;
		// enabled edges overlap at the corners.
		if (top)
		{
			context.method_25294(x, y, x2, y + 1, edge);
		}
		if (bottom)
		{
			context.method_25294(x, y2 - 1, x2, y2, edge);
		}
		if (left)
		{
			context.method_25294(x, y, x + 1, y2, edge);
		}
		if (right)
		{
			context.method_25294(x2 - 1, y, x2, y2, edge);
		}
	}

	public static void drawGoldFramedField(class_332 context, int x, int y, int w, int h)
	{
		fillListWellInterior(context, x, y, w, h);
	}

	public static void drawGoldFramedListPanel(class_332 context, int x, int y, int w, int h)
	{
		fillListWellInterior(context, x, y, w, h);
	}
}
