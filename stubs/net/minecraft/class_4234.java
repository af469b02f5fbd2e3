// Stand-in for Minecraft's AudioStream (class_4234).
package net.minecraft;

public interface class_4234 {
}
