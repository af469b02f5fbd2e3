package mc.ardacraft.ardamusic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.KnotClient;

/**
 * Drives the host start in-process: one host a test JVM (surefire forks one JVM a test class), in a temporary game dir.
 */
public final class HostSupport {
    /**
     * Shared by the whole JVM; take() empties it, so each call returns only what was printed since
     * the previous take().
     */
    private static final ByteArrayOutputStream CAPTURED = new ByteArrayOutputStream();
    private static KnotClient host;

    private HostSupport() {
    }

    /** Copies the named test .ogg files into the game dir's library, as library ids. */
    public static void addTracks(Path gameDir, String... trackIds) {
        try {
            for (String trackId : trackIds) {
                Path target = library(gameDir).resolve(trackId);
                Files.createDirectories(target.getParent());
                // Any id containing "long" gets the long sample and every other id the short one,
                // so test ids pick their length by name.
                String source = trackId.contains("long") ? "/tracks/long.ogg" : "/tracks/short.ogg";
                // Files.copy without options refuses an existing target, so each id can be added
                // only once per game dir.
                Files.copy(HostSupport.class.getResourceAsStream(source), target);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Path library(Path gameDir) {
        return gameDir.resolve("config/arda-music/library");
    }

    public static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the host, keeping a copy of everything it prints; returns what the start printed. */
    public static String start(Path gameDir) {
        PrintStream console = System.out;
        // System.out stays replaced for the rest of the JVM; each byte goes to the real console
        // and to the capture.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                CAPTURED.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        // The start's output is taken here so that it doesn't show up in the first run() result.
        host = KnotClient.start(gameDir);
        return take();
    }

    /** Runs console commands as typed at the host, and returns what they printed. */
    public static String run(String... commands) {
        try {
            for (String command : commands) {
                host.run(command);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return take();
    }

    /** Ticks until the output holds {@code expected}, at most {@code maxTicks} times; returns all that was printed. */
    public static String tickUntil(String expected, int maxTicks) {
        StringBuilder printed = new StringBuilder();
        // Stops as soon as the text appears or after maxTicks; the result may still lack it, so
        // callers assert on what comes back.
        for (int i = 0; i < maxTicks && printed.indexOf(expected) < 0; i++) {
            printed.append(run("tick"));
        }
        return printed.toString();
    }

    /** Where the open screen last drew this text: x, y and width, from the host's "screen" listing. */
    public static int[] textAt(String text) {
        return shownAt("text", text);
    }

    /** The first listed item of this kind (text, button, slider, textfield) with this text: x, y and width. */
    public static int[] shownAt(String kind, String text) {
        String prefix = "[screen] " + kind + " \"" + text + "\" ";
        for (String line : run("screen").split("\\R")) {
            if (line.startsWith(prefix)) {
                // After the prefix the line holds "x y width"; "[screen] text "Forest" 10 40 60"
                // gives {10, 40, 60}.
                String[] xyw = line.substring(prefix.length()).split(" ");
                return new int[] {Integer.parseInt(xyw[0]), Integer.parseInt(xyw[1]), Integer.parseInt(xyw[2])};
            }
        }
        // Tests use assertThrows on this error to prove that a text is not drawn.
        throw new AssertionError("The screen draws no \"" + text + "\"");
    }

    /** Clicks the middle of a text the open screen draws (a button's message, a list row, a field's placeholder). */
    public static String clickText(String text) {
        int[] at = textAt(text);
        // Horizontal middle, 4 pixels below the top: x 10, width 60, y 40 gives "click 40 44".
        return run("click " + (at[0] + at[2] / 2) + " " + (at[1] + 4));
    }

    public static KnotClient host() {
        return host;
    }

    private static String take() {
        String text = CAPTURED.toString(StandardCharsets.UTF_8);
        CAPTURED.reset();
        return text;
    }
}
