// Stand-in for Mixin's CallbackInfo, the handle an injected method receives.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
}
