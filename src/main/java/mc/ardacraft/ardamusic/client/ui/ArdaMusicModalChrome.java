package mc.ardacraft.ardamusic.client.ui;

import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Modal backdrop and panel frame drawn behind modal content.
 */
public final class ArdaMusicModalChrome
{
	private ArdaMusicModalChrome()
	{
	}

	/**
	 * Full-viewport modal scrim, opaque panel plate, dark top/bottom edges and gold side edges.
	 * Call immediately before content fills and labels.
	 */
	public static void renderRegionsStyleBackdrop(class_332 context, class_437 parent, int mouseX, int mouseY,
			float delta, int screenWidth, int screenHeight, int panelLeft, int panelTop, int panelWidth,
			int panelHeight)
	{
		context.method_25294(0, 0, screenWidth, screenHeight, 0xE0101014);

		final int panelRight = panelLeft + panelWidth;
		final int panelBottom = panelTop + panelHeight;

		context.method_25294(panelLeft, panelTop, panelRight, panelBottom, ArdaMusicUiTheme.MODAL_PANEL_BACKGROUND_OPAQUE);
		context.method_25294(panelLeft, panelTop, panelRight, panelTop + 1, ArdaMusicUiTheme.MAP_FRAME_SHADOW);
		context.method_25294(panelLeft, panelBottom - 1, panelRight, panelBottom, ArdaMusicUiTheme.MAP_FRAME_SHADOW);
		context.method_25294(panelLeft, panelTop, panelLeft + 1, panelBottom, ArdaMusicUiTheme.PANEL_EDGE_GOLD);
		context.method_25294(panelRight - 1, panelTop, panelRight, panelBottom, ArdaMusicUiTheme.PANEL_EDGE_GOLD);
	}
}
