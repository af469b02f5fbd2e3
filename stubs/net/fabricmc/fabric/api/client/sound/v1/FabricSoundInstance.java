// Stand-in for Fabric API's FabricSoundInstance: a sound instance that may supply its own audio stream.
package net.fabricmc.fabric.api.client.sound.v1;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2960;
import net.minecraft.class_4234;
import net.minecraft.class_4237;

public interface FabricSoundInstance {
    /** The game would stream the sound file named by the id; the stand-in has no sound files of its own. */
    default CompletableFuture<class_4234> getAudioStream(class_4237 loader, class_2960 id, boolean repeatInstantly) {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("No sound resource for " + id));
    }
}
