// Stand-in for Minecraft's Window (class_1041): 2560x1440 at GUI scale 3, so screens are 853x480.
package net.minecraft;

public final class class_1041 {
    public double method_4495() {
        return 3.0;
    }

    public int method_4486() {
        return 853;
    }

    public int method_4502() {
        return 480;
    }
}
