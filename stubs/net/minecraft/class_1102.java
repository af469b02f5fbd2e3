// Stand-in for Minecraft's AbstractSoundInstance (class_1102): a sound event with volume and playback flags.
package net.minecraft;

import java.util.Random;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected float field_5442 = 1f;
    protected float field_5441 = 1f;
    protected boolean field_5446;
    protected boolean field_18936;
    protected class_1113.class_1114 field_5440;

    /**
     * Category and random are dropped, unlike Minecraft, which keeps both.
     */
    protected class_1102(class_3414 sound, class_3419 category, Random random) {
        this.sound = sound;
    }

    @Override
    public class_2960 method_4775() {
        return sound.method_14833();
    }

    @Override
    public float method_4781() {
        return field_5442;
    }
}
