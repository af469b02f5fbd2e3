/*
 * Draws a vertical scrollbar track and a handle sized to the visible share of rows, using the
 * opaque theme colors.
 */
package mc.ardacraft.ardamusic.client.ui;

import net.minecraft.class_332;

public final class SimpleVerticalScrollbar
{
	private SimpleVerticalScrollbar()
	{
	}

	public static void draw( class_332 context, int x, int y, int widthPx, int heightPx, int totalRows, int visibleRows,
			int offset, int minHandleHeight )
	{
		// Nothing is drawn when every row fits, and this guard also keeps totalRows positive for
		// the division below.
		if( totalRows <= visibleRows || visibleRows <= 0 )
		{
			return;
		}
		context.method_25294( x, y, x + widthPx, y + heightPx, ArdaMusicUiTheme.SCROLLBAR_TRACK_OPAQUE );

		final int handleHeight = Math.max( minHandleHeight, (int)( heightPx * (double)visibleRows / totalRows ) );
		final int maxOffset = Math.max( 1, totalRows - visibleRows );
		// Example: heightPx=100, 40 rows, 10 visible, offset 15 gives handle 25, maxOffset 30,
		// handleY=y+37.
		final int handleY = y + (int)( ( heightPx - handleHeight ) * (double)offset / maxOffset );
		context.method_25294( x, handleY, x + widthPx, handleY + handleHeight, ArdaMusicUiTheme.SCROLLBAR_HANDLE_OPAQUE );
	}
}
