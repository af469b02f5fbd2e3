// Stand-in for Minecraft's ResourceReload (class_4011).
package net.minecraft;

public interface class_4011 {
    boolean method_18787();
}
