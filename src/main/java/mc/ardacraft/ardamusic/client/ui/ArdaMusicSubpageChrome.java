package mc.ardacraft.ardamusic.client.ui;

import net.minecraft.class_332;

/**
 * Subpage chrome for ArdaMusic's opaque screens: full-viewport {@code SCREEN_BASE} fill,
 * inset opaque panel plate, and a 1px {@code PANEL_EDGE_GOLD} top edge.
 */
public final class ArdaMusicSubpageChrome
{
	private ArdaMusicSubpageChrome()
	{
	}

	/** Full-screen subpage backdrop + inset panel plate + top accent. */
	public static void renderPage(class_332 context, int screenWidth, int screenHeight, int panelX, int panelY,
			int panelRight, int panelBottom)
	{
		context.method_25294(0, 0, screenWidth, screenHeight, ArdaMusicUiTheme.SCREEN_BASE);
		context.method_25294(panelX, panelY, panelRight, panelBottom, ArdaMusicUiTheme.MODAL_PANEL_BACKGROUND_OPAQUE);
		context.method_25294(panelX, panelY, panelRight, panelY + 1, ArdaMusicUiTheme.PANEL_EDGE_GOLD);
	}
}
