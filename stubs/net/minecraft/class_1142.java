// Stand-in for Minecraft's MusicTracker (class_1142): there is no vanilla music here to stop.
package net.minecraft;

public final class class_1142 {
    public void method_4859() {
    }
}
