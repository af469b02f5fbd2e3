// Stand-in for Minecraft's ServerWorld (class_3218): one of the integrated server's worlds, known by its id.
package net.minecraft;

public final class class_3218 {
    private final class_5321 key;

    public class_3218(class_2960 id) {
        this.key = new class_5321(id);
    }

    public class_5321 method_27983() {
        return key;
    }
}
