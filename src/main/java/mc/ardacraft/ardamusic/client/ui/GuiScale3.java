package mc.ardacraft.ardamusic.client.ui;

import net.minecraft.class_310;

/**
 * Scales GUI geometry as if the GUI scale were 3, regardless of the Video Settings GUI scale.
 * Multiply in-GUI geometry by {@link #adjustment(class_310)} so drawn size stays constant.
 */
public final class GuiScale3
{
	private GuiScale3()
	{
	}

	public static double adjustment( class_310 client )
	{
		final double actualScale = client.method_22683().method_4495();
		return 3.0 / actualScale;
	}

	public static int scale( class_310 client, int px )
	{
		return (int)( px * adjustment( client ) );
	}
}
