// Stand-in for Minecraft's SoundManager (class_1144), a device: it plays no audio, but keeps which sounds play,
// for how long (the Ogg stream's length) and at what volume, and prints play, stop and end.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class class_1144 {
    private static final Logger LOGGER = LoggerFactory.getLogger("sound");
    private final Map<class_1113, int[]> playing = new LinkedHashMap<>();

    public void method_4873(class_1113 sound) {
        class_2960 id = sound.method_4775();
        if (!isNamedInSoundsJson(id)) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", id);
            return;
        }
        if (!(sound instanceof FabricSoundInstance fabricSound)) {
            LOGGER.warn("No audio stream for {}", id);
            return;
        }
        double seconds;
        try {
            class_4234 stream = fabricSound.getAudioStream(new class_4237(), id, false).join();
            seconds = ((class_4228) stream).getLengthSeconds();
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to open audio stream for {}: {}", describe(sound), e.getMessage());
            return;
        }
        playing.put(sound, new int[] {(int) Math.ceil(seconds * 20)});
        System.out.println("[sound] play " + describe(sound) + " " + String.format(Locale.ROOT, "%.1fs", seconds));
    }

    public void method_4870(class_1113 sound) {
        if (playing.remove(sound) != null) {
            System.out.println("[sound] stop " + describe(sound));
        }
    }

    public boolean method_4877(class_1113 sound) {
        return playing.containsKey(sound);
    }

    /** Host: one 50 ms tick of every playing sound. */
    public void tick() {
        for (class_1113 sound : new ArrayList<>(playing.keySet())) {
            int[] ticksLeft = playing.get(sound);
            if (--ticksLeft[0] <= 0) {
                playing.remove(sound);
                System.out.println("[sound] end " + describe(sound));
            } else if (sound instanceof class_1117 tickable) {
                tickable.method_16896();
                if (tickable.method_4793()) {
                    method_4870(sound);
                }
            }
        }
    }

    /** Host: stops every sound, as leaving a world or reloading the sound system does. */
    public void stopAll() {
        new ArrayList<>(playing.keySet()).forEach(this::method_4870);
    }

    /** Host: one line a playing sound, with its volume and the time it has left. */
    public List<String> describePlaying() {
        List<String> lines = new ArrayList<>();
        playing.forEach((sound, ticksLeft) -> lines.add(String.format(Locale.ROOT, "%s volume %.3f, %.1fs left",
                describe(sound), sound.method_4781(), ticksLeft[0] / 20.0)));
        return lines;
    }

    private static boolean isNamedInSoundsJson(class_2960 id) {
        Set<String> names = new HashSet<>();
        try (InputStream in = class_1144.class.getClassLoader().getResourceAsStream("assets/" + id.method_12836() + "/sounds.json")) {
            if (in != null) {
                names.addAll(JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject().keySet());
            }
        } catch (IOException e) {
            LOGGER.warn("Unreadable sounds.json for {}", id.method_12836());
        }
        return names.contains(id.method_12832());
    }

    /** The file a sound instance streams, found by its Path field, relative to the game dir; else its sound id. */
    private static String describe(class_1113 sound) {
        for (Field field : sound.getClass().getDeclaredFields()) {
            if (field.getType() == Path.class) {
                try {
                    field.setAccessible(true);
                    Path file = ((Path) field.get(sound)).toAbsolutePath().normalize();
                    Path gameDir = FabricLoader.getInstance().getGameDir().toAbsolutePath().normalize();
                    return (file.startsWith(gameDir) ? gameDir.relativize(file) : file).toString().replace('\\', '/');
                } catch (ReflectiveOperationException e) {
                    break;
                }
            }
        }
        return sound.method_4775().toString();
    }
}
