// Stand-in for Minecraft's TextRenderer (class_327): measures text with the font the draw context draws with.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public final class class_327 {
    static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);

    public final int field_1772 = 9;

    public int method_1727(String text) {
        return METRICS.stringWidth(text);
    }
}
