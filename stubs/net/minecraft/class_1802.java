// Stand-in for Minecraft's Items (class_1802): the one item the project draws.
package net.minecraft;

public final class class_1802 {
    public static final class_1802 field_8251 = new class_1802();
}
