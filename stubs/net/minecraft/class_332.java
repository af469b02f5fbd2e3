// Stand-in for Minecraft's DrawContext (class_332): draws into an image of the screen's size, and notes each text
// it draws (not one wholly outside the scissor) with its position, for the host's "screen" listing.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class class_332 {
    private final BufferedImage image;
    private final Graphics2D g;
    private final class_4587 matrices = new class_4587();
    private final List<String> texts = new ArrayList<>();

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(class_327.FONT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        method_25303(textRenderer, text.getString(), x, y, color);
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        // Alpha is always forced opaque here, while Minecraft keeps it unless it is nearly zero.
        g.setColor(new Color(color | 0xFF000000, true));
        g.drawString(text, x, y + 8);
        if (g.getClip() == null || g.getClip().intersects(x, y, textRenderer.method_1727(text), 9)) {
            texts.add("text \"" + text + "\" " + x + " " + y + " " + textRenderer.method_1727(text));
        }
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /** The item icon is a placeholder: a blank 16x16 square under the current transform. */
    public void method_51427(class_1799 stack, int x, int y) {
        float[] m = matrices.current();
        int size = Math.round(16 * m[2]);
        g.setColor(new Color(0xFF8B8B8B, true));
        g.drawRect(Math.round(m[0] + x * m[2]), Math.round(m[1] + y * m[2]), size - 1, size - 1);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        // This replaces any clip, while Minecraft's scissors nest and intersect with the enclosing
        // one.
        g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        g.setClip(null);
    }

    /** Host: what was drawn. */
    public BufferedImage getImage() {
        return image;
    }

    /** Host: each text drawn, as {@code text "STRING" X Y WIDTH}. */
    public List<String> getTexts() {
        return texts;
    }
}
