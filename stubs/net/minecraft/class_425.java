// Stand-in for Minecraft's SplashOverlay (class_425), the loading overlay; the host never shows one.
package net.minecraft;

public abstract class class_425 extends class_4071 {
}
