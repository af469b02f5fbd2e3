package mc.ardacraft.ardamusic.mixin;

import net.minecraft.class_4011;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the splash overlay's resource reload so the splash mixin can tell when it has finished.
 */
@Mixin( class_425.class )
public interface SplashOverlayAccessor
{
	@Accessor( "reload" )
	class_4011 ardamusic$getReload();
}
