// Stand-in for Minecraft's ItemStack (class_1799): a placeholder drawn as a blank icon.
package net.minecraft;

public final class class_1799 {
    public class_1799(class_1802 item) {
    }
}
