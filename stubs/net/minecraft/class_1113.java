// Stand-in for Minecraft's SoundInstance (class_1113): what the sound manager plays.
package net.minecraft;

import java.util.Random;

public interface class_1113 {
    /**
     * This returns java.util.Random, unlike Minecraft's own Random type.
     */
    static Random method_43221() {
        return new Random();
    }

    class_2960 method_4775();

    float method_4781();

    enum class_1114 {
        field_5478
    }
}
