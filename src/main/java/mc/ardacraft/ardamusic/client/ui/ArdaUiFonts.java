package mc.ardacraft.ardamusic.client.ui;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;

/**
 * Local reference to the ArdaRegions UI font {@code arda-regions:ardafont}.
 */
public final class ArdaUiFonts
{
	public static final class_2960 ARDA_FONT = new class_2960( "arda-regions", "ardafont" );

	private ArdaUiFonts()
	{
	}

	/** Text in the named glyph set. */
	public static class_2561 ardaText( String value )
	{
		return class_2561.method_43470( value ).method_10862( class_2583.field_24360.method_27704( ARDA_FONT ) );
	}
}
