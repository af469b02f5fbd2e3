/*
 * Slider that maps its internal fraction onto whole seconds from 0 to maxSeconds and captions
 * itself "label: Ns". It starts at 0, and every value change rebuilds the caption.
 */
package mc.ardacraft.ardamusic.client.screen.widget;

import net.minecraft.class_2561;
import net.minecraft.class_357;

/**
 * Integer-seconds slider for album gap / similar (0 .. {@link #DEFAULT_MAX_SECONDS} by default).
 */
public final class IntegerSecondsSlider extends class_357 {

    public static final int DEFAULT_MAX_SECONDS = 600;

    private final String label;
    private final int maxSeconds;

    public IntegerSecondsSlider(int x, int y, int width, int height, String label) {
        this(x, y, width, height, label, DEFAULT_MAX_SECONDS);
    }

    public IntegerSecondsSlider(int x, int y, int width, int height, String label, int maxSeconds) {
        super(x, y, width, height, class_2561.method_43470(label), 0.0D);
        this.label = label;
        this.maxSeconds = maxSeconds;
        method_25346();
    }

    public int getGapSeconds() {
        // Rounds to the nearest second, e.g. a fraction of 0.5 with the default 600 gives 300.
        return (int) Math.round(field_22753 * maxSeconds);
    }

    public void setGapSeconds(int gapSeconds) {
        // Clamps before storing the fraction, e.g. 900 with a maximum of 600 becomes 600, stored
        // as 1.0.
        int clamped = Math.max(0, Math.min(maxSeconds, gapSeconds));
        this.field_22753 = (double) clamped / maxSeconds;
        method_25346();
    }

    @Override
    protected void method_25346() {
        method_25355(class_2561.method_43470(label + ": " + getGapSeconds() + "s"));
    }

    @Override
    protected void method_25344() {
        method_25346();
    }
}
