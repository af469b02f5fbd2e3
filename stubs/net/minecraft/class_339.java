// Stand-in for Minecraft's ClickableWidget (class_339): bounds, message, active, visible and focus of a widget.
package net.minecraft;

public abstract class class_339 implements class_364, class_6379 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private class_2561 message;
    public boolean field_22763 = true;
    protected boolean visible = true;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Tests only visibility, while the game's widget also requires the widget to be active.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (visible) {
            // Fills flat rectangles where the game's widgets draw a button texture.
            context.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF6F6F6F : 0xFF3A3A3A);
            context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, field_22763 ? 0xFF2E2E2E : 0xFF222222);
            renderContent(context);
        }
    }

    protected void renderContent(class_332 context) {
        String text = message.getString();
        int textWidth = class_310.method_1551().textRenderer().method_1727(text);
        context.method_25303(class_310.method_1551().textRenderer(), text, x + (width - textWidth) / 2, y + (height - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Host: kind, message or text, x, y, width, height and whether it is active. */
    public String describe() {
        String kind = this instanceof class_357 ? "slider" : this instanceof class_342 ? "textfield" : "button";
        return String.format("%s \"%s\" %d %d %d %d %s", kind, describedText(), x, y, width, height,
                field_22763 ? "active" : "inactive");
    }

    protected String describedText() {
        return message.getString();
    }
}
