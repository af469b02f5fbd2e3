// Stand-in for Minecraft's ResourceManager (class_3300); the project's listener does not read resources from it.
package net.minecraft;

public interface class_3300 {
}
