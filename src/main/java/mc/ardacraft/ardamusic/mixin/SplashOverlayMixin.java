package mc.ardacraft.ardamusic.mixin;

import mc.ardacraft.ardamusic.client.ArdaMusicClient;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4011;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ticks the menu music runtime while the splash overlay renders before a world is loaded.
 * Rendering stays vanilla; ticking starts only once the resource reload has finished.
 */
@Mixin( class_425.class )
public class SplashOverlayMixin
{
	@Unique
	private boolean ardamusic$wasReloadComplete;

	@Inject( method = "render", at = @At( "RETURN" ) )
	private void ardamusic$tickMenuMusicDuringSplash( class_332 context, int mouseX, int mouseY, float delta,
			CallbackInfo ci )
	{
		final class_310 client = class_310.method_1551();
		if( client == null )
		{
			return;
		}
		if( client.field_1687 != null )
		{
			// Only the pre-world phase is handled here.
			return;
		}

		final class_4011 reload = ( (SplashOverlayAccessor)this ).ardamusic$getReload();
		final boolean reloadComplete = reload != null && reload.method_18787();

		if( reloadComplete && !ardamusic$wasReloadComplete )
		{
			// First frame after the reload finished: sounds are ready.
			ArdaMusicClient.getMenuMusicRuntime().onSoundsReady( client );
		}
		ardamusic$wasReloadComplete = reloadComplete;

		if( reloadComplete )
		{
			ArdaMusicClient.getMenuMusicRuntime().tickIfPreWorld( client );
		}
	}
}
