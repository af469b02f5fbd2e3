// Stand-in for Minecraft's TextFieldWidget (class_342): focus by click; typed chars append and Backspace deletes
// while it is focused, visible and editable.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;
    private class_2561 placeholder;
    private boolean editable = true;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) {
            changedListener.accept(this.text);
        }
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1862(boolean visible) {
        this.visible = visible;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1865() {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        boolean inside = method_25405(mouseX, mouseY);
        method_25365(inside);
        return inside;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !visible || !editable || text.length() >= maxLength) {
            return false;
        }
        // Always appends at the end, while the game's field inserts at its cursor or replaces a
        // selection, neither of which is tracked here.
        method_1852(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Handles only Backspace (GLFW key 259); the game's field also handles Delete, the arrow
        // keys and selection shortcuts.
        if (keyCode != 259 || !method_25370() || !visible || !editable) {
            return false;
        }
        if (!text.isEmpty()) {
            method_1852(text.substring(0, text.length() - 1));
        }
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) {
            return;
        }
        context.method_25294(x, y, x + width, y + height, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        class_327 renderer = class_310.method_1551().textRenderer();
        if (text.isEmpty() && placeholder != null) {
            context.method_25303(renderer, placeholder.getString(), x + 4, y + (height - 8) / 2, 0xFF707070);
        } else {
            context.method_25303(renderer, text + (method_25370() ? "_" : ""), x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
        }
    }

    @Override
    protected String describedText() {
        return text;
    }
}
