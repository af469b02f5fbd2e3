/*
 * Shortens text to fit a pixel width as measured by the given renderer, marking the cut with
 * "...": trimLeading drops characters from the start, trimTrailing from the end. Null becomes an
 * empty string, and text that already fits is returned unchanged.
 */
package mc.ardacraft.ardamusic.client.ui;

import net.minecraft.class_327;

public final class TextEllipsis
{
	private TextEllipsis()
	{
	}

	public static String trimLeading( class_327 textRenderer, String text, int maxWidthPx )
	{
		if( text == null )
		{
			return "";
		}
		if( textRenderer.method_1727( text ) <= maxWidthPx )
		{
			return text;
		}

		final String ellipsis = "...";
		final int ellipsisWidth = textRenderer.method_1727( ellipsis );
		final StringBuilder sb = new StringBuilder( text );
		// Removes one leading character per pass and remeasures; if nothing fits, sb empties and
		// only the ellipsis is returned.
		while( sb.length() > 0 && textRenderer.method_1727( sb.toString() ) + ellipsisWidth > maxWidthPx )
		{
			sb.deleteCharAt( 0 );
		}
		return ellipsis + sb;
	}

	/** Trailing-ellipsis trim so {@code candidate + "..."} fits {@code maxWidth} pixels. */
	public static String trimTrailing( class_327 textRenderer, String text, int maxWidth )
	{
		if( text == null )
		{
			return "";
		}
		if( textRenderer.method_1727( text ) <= maxWidth )
		{
			return text;
		}

		final String ellipsis = "...";
		final int ellipsisWidth = textRenderer.method_1727( ellipsis );
		final int availableWidth = maxWidth - ellipsisWidth;
		if( availableWidth <= 0 )
		{
			return ellipsis;
		}

		int left = 0;
		int right = text.length();
		while( left < right )
		{
			// Binary search for the longest fitting prefix; rounding mid up stops left = mid from
			// looping when right is left + 1.
			final int mid = ( left + right + 1 ) / 2;
			final String candidate = text.substring( 0, mid );
			if( textRenderer.method_1727( candidate ) <= availableWidth )
			{
				left = mid;
			}
			else
			{
				right = mid - 1;
			}
		}

		return text.substring( 0, left ) + ellipsis;
	}
}
