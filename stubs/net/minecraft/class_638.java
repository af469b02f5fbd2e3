// Stand-in for Minecraft's ClientWorld (class_638): the world the client is in, known by its id.
package net.minecraft;

public final class class_638 {
    private final class_5321 key;

    public class_638(class_2960 id) {
        this.key = new class_5321(id);
    }

    public class_5321 method_27983() {
        return key;
    }
}
