// Stand-in for Minecraft's Text (class_2561): a literal string with a style.
package net.minecraft;

public final class class_2561 {
    private final String string;
    private final class_2583 style;

    private class_2561(String string, class_2583 style) {
        this.string = string;
        this.style = style;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string, class_2583.field_24360);
    }

    /**
     * Returns a copy; Minecraft's setStyle restyles this text and returns it.
     */
    public class_2561 method_10862(class_2583 style) {
        return new class_2561(string, style);
    }

    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
