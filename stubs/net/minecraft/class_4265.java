// Stand-in for Minecraft's ElementListWidget (class_4265): a scrolling list of entries, one row each, left-aligned.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4265<E extends class_4265.class_4266<E>> implements class_364, class_6379 {
    protected int field_22742;
    protected final int field_22741;
    protected int top;
    protected int bottom;
    protected int left;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private E focused;

    protected class_4265(class_310 client, int width, int height, int top, int bottom, int itemHeight) {
        this.field_22742 = width;
        this.top = top;
        this.bottom = bottom;
        this.field_22741 = itemHeight;
    }

    public void method_25333(int left) {
        this.left = left;
    }

    public List<E> method_25396() {
        return entries;
    }

    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    protected void method_25339() {
        entries.clear();
        focused = null;
        scrollAmount = Math.min(scrollAmount, maxScroll());
    }

    protected int method_25337(int index) {
        // Rows start exactly at top, while the game's list adds 4 pixels of padding plus any
        // header height.
        return top - (int) scrollAmount + index * field_22741;
    }

    public int method_25342() {
        return left;
    }

    public int method_25322() {
        return field_22742;
    }

    public double method_25341() {
        return scrollAmount;
    }

    public E method_25336() {
        return focused;
    }

    public class_364 method_25399() {
        return focused;
    }

    protected void method_25325(class_332 context) {
    }

    private int maxScroll() {
        return Math.max(0, entries.size() * field_22741 - (bottom - top));
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= left && mouseX < left + field_22742 && mouseY >= top && mouseY < bottom;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!method_25405(mouseX, mouseY)) {
            return false;
        }
        for (int i = 0; i < entries.size(); i++) {
            int rowTop = method_25337(i);
            if (mouseY >= rowTop && mouseY < rowTop + field_22741 && entries.get(i).method_25402(mouseX, mouseY, button)) {
                focused = entries.get(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // Scrolls a full row per unit, where the game's list moves half a row.
        scrollAmount = Math.max(0, Math.min(maxScroll(), scrollAmount - amount * field_22741));
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25325(context);
        for (int i = 0; i < entries.size(); i++) {
            int rowTop = method_25337(i);
            if (rowTop + field_22741 > top && rowTop < bottom) {
                boolean hovered = mouseX >= left && mouseX < left + method_25322() && mouseY >= rowTop && mouseY < rowTop + field_22741;
                // Gives each entry the list's full width at its left edge, while the game's list
                // centres rows of its row width, which is 220 by default.
                entries.get(i).method_25343(context, i, rowTop, method_25342(), method_25322(), field_22741, mouseX, mouseY, hovered, delta);
            }
        }
    }

    /** Host: the list's bounds, its entry count, row height and the first row's top. */
    public String describe() {
        return String.format("list %d %d %d %d entries %d, rows of %d from y %d", left, top, field_22742, bottom - top,
                entries.size(), field_22741, method_25337(0));
    }

    public abstract static class class_4266<E extends class_4266<E>> implements class_364 {
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                int mouseX, int mouseY, boolean hovered, float tickDelta);

        public abstract List<? extends class_364> method_25396();

        public abstract List<? extends class_6379> method_37025();
    }
}
