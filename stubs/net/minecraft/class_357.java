// Stand-in for Minecraft's SliderWidget (class_357): a click or drag sets the value from the mouse's x.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    protected class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || button != 0 || !method_25405(mouseX, mouseY)) {
            return false;
        }
        setValueFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!field_22763 || button != 0) {
            return false;
        }
        setValueFromMouse(mouseX);
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        // Spans the whole width and calls both hooks on every click. The game leaves 4 pixels at
        // each side and applies the value only when it changes.
        field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - x) / (double) width));
        method_25344();
        method_25346();
    }

    @Override
    protected void renderContent(class_332 context) {
        int handleX = x + (int) (field_22753 * (width - 8));
        context.method_25294(handleX, y, handleX + 8, y + height, field_22763 ? 0xFFC6C6C6 : 0xFF6F6F6F);
        super.renderContent(context);
    }
}
