/*
 * Maps the inherited fraction field_22753 onto 0 to maxSeconds at tenth-second steps, and rebuilds
 * the label via method_25346 after construction, setSeconds and method_25344.
 */
package mc.ardacraft.ardamusic.client.screen.widget;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_357;

/**
 * Float-seconds slider (0.1s resolution).
 */
public final class FloatSecondsSlider extends class_357 {

    private final double maxSeconds;
    private final String label;

    public FloatSecondsSlider(int x, int y, int width, int height, String label, double maxSeconds) {
        super(x, y, width, height, class_2561.method_43470(label), 0.0D);
        this.label = label;
        this.maxSeconds = maxSeconds;
        method_25346();
    }

    public double getSeconds() {
        // Rounds to tenths, so a fraction of 0.456 with maxSeconds 10 gives round(45.6) = 46,
        // which becomes 4.6.
        return Math.round(field_22753 * maxSeconds * 10.0D) / 10.0D;
    }

    public void setSeconds(double seconds) {
        double clamped = Math.max(0.0D, Math.min(maxSeconds, seconds));
        // A zero or negative maxSeconds would divide by zero or flip the sign, so the fraction is
        // pinned to 0.
        this.field_22753 = maxSeconds <= 0.0D ? 0.0D : clamped / maxSeconds;
        method_25346();
    }

    @Override
    protected void method_25346() {
        // Locale.ROOT keeps the decimal point a dot under every default locale, giving text such
        // as "Fade: 4.6s".
        method_25355(class_2561.method_43470(label + ": " + String.format(Locale.ROOT, "%.1fs", getSeconds())));
    }

    @Override
    protected void method_25344() {
        method_25346();
    }
}
