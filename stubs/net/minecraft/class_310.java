// Stand-in for Minecraft's client (class_310): world, player, open screen, HUD, task queue, sound manager and window.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public final class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_329 field_1705 = new class_329();
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicTracker = new class_1142();
    private final class_1041 window = new class_1041();
    private final class_327 textRenderer = new class_327();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_634 connection;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1142 method_1538() {
        return musicTracker;
    }

    public class_4071 method_18506() {
        return null;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_634 method_1562() {
        return connection;
    }

    /** Host: the text renderer screens get. */
    public class_327 textRenderer() {
        return textRenderer;
    }

    /** Host: joins a world over this connection, or (null, null) leaves it. */
    public void setWorld(class_638 world, class_634 connection) {
        this.field_1687 = world;
        this.field_1724 = world == null ? null : new class_746();
        this.connection = connection;
    }

    /** Host: runs the tasks queued before this tick; tasks they queue wait for the next one. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
    }
}
