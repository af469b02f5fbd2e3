// Stand-in for Fabric's Knot client launcher, and the host console that plays the game's part: it runs the
// entrypoints of fabric.mod.json as Fabric does, then reads one console command a line, each followed by a game tick.
package net.fabricmc.loader.impl.launch.knot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mc.ardacraft.ardaregions.client.ArdaRegionsClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3264;
import net.minecraft.class_332;
import net.minecraft.class_3300;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.server.MinecraftServer;

public final class KnotClient {
    private final class_310 client;
    private MinecraftServer server;
    private class_3222 player;

    private KnotClient(class_310 client) {
        this.client = client;
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length >= 2 && args[0].equals("--gameDir") ? args[1] : ".");
        KnotClient host = start(gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("[host] error: " + e);
                e.printStackTrace();
            }
        }
    }

    /** Runs preLaunch, creates the client, runs main and client, loads resources and fires CLIENT_STARTED. */
    public static KnotClient start(Path gameDir) {
        System.setProperty("java.awt.headless", "true");
        FabricLoader.getInstance().setGameDir(gameDir);
        // Only the one fabric.mod.json found on this class path is read, whereas Fabric Loader
        // gathers the entrypoints of every loaded mod.
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        for (String name : classNames(entrypoints, "preLaunch")) {
            KnotClient.<PreLaunchEntrypoint>create(name).onPreLaunch();
        }
        KnotClient host = new KnotClient(new class_310());
        for (String name : classNames(entrypoints, "main")) {
            KnotClient.<ModInitializer>create(name).onInitialize();
        }
        for (String name : classNames(entrypoints, "client")) {
            KnotClient.<ClientModInitializer>create(name).onInitializeClient();
        }
        host.reloadResources();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(host.client);
        return host;
    }

    private static JsonObject readModJson() {
        try (InputStream in = KnotClient.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Iterable<String> classNames(JsonObject entrypoints, String key) {
        return entrypoints.has(key)
                ? entrypoints.getAsJsonArray(key).asList().stream().map(JsonElement::getAsString).toList()
                : java.util.List.of();
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            // Each entry must be a class name with a no-argument constructor; Fabric's default
            // language adapter also accepts Class::member references, which fail here.
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** Runs one console command; every command but "tick" is followed by one game tick. */
    public void run(String line) throws IOException {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "" -> {
                return;
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    tick();
                }
                return;
            }
            case "join" -> join(words.length > 1 ? words[1] : "minecraft:overworld");
            case "leave" -> leave();
            case "op" -> {
                if (requirePlayer()) {
                    player.setPermissionLevel(Integer.parseInt(words[1]));
                }
            }
            case "console" -> runCommand(line.substring(line.indexOf('/') + 1), null);
            case "region" -> ArdaRegionsClient.getRegionManager().setCurrentRegion(words[1].equals("none") ? null : words[1]);
            case "click" -> {
                if (requireScreen()) {
                    double x = Double.parseDouble(words[1]);
                    double y = Double.parseDouble(words[2]);
                    int button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                    class_437 screen = client.field_1755;
                    screen.method_25402(x, y, button);
                    screen.method_25406(x, y, button);
                }
            }
            case "scroll" -> {
                if (requireScreen()) {
                    client.field_1755.method_25401(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                }
            }
            case "type" -> {
                if (requireScreen()) {
                    for (char c : line.substring(Math.min(line.length(), 5)).toCharArray()) {
                        client.field_1755.method_25400(c, 0);
                    }
                }
            }
            case "key" -> {
                if (requireScreen()) {
                    client.field_1755.method_25404(Integer.parseInt(words[1]), 0, 0);
                }
            }
            case "screen" -> printScreen();
            case "shot" -> {
                if (requireScreen()) {
                    ImageIO.write(render().getImage(), "png", Path.of(words[1]).toFile());
                    System.out.println("[host] wrote " + words[1]);
                }
            }
            case "sounds" -> {
                client.method_1483().describePlaying().forEach(s -> System.out.println("[sound] playing " + s));
                System.out.println("[sound] " + client.method_1483().describePlaying().size() + " playing");
            }
            case "reload" -> reloadResources();
            default -> {
                if (line.startsWith("/")) {
                    if (requirePlayer()) {
                        runCommand(line.substring(1), player);
                    }
                } else {
                    System.out.println("[host] unknown command: " + words[0]);
                }
            }
        }
        tick();
    }

    /** Server tasks, client tasks, START_CLIENT_TICK, the open screen, the sound manager, END_CLIENT_TICK. */
    public void tick() {
        // The server's tasks run on this same thread before the client's, whereas the game's
        // integrated server has its own thread, so here the two sides never run at once.
        if (server != null) {
            server.runTasks();
        }
        // Queued client tasks run only here, once a tick, while the game also drains its queue on
        // each rendered frame.
        client.runTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onTick(client);
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        }
        client.method_1483().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onTick(client);
    }

    private void join(String world) {
        if (player != null) {
            System.out.println("[host] already in a world");
            return;
        }
        if (server == null) {
            server = new MinecraftServer();
        }
        player = new class_3222(server, 4);
        server.method_3760().method_14571().add(player);
        class_3244 handler = new class_3244(player);
        client.method_1507(null);
        client.setWorld(new class_638(class_2960.parse(world)), new class_634(handler));
        System.out.println("[host] joined " + world);
        // The sender given to JOIN has no methods to send with, unlike Fabric API's PacketSender.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() {}, server);
    }

    private void leave() {
        if (requirePlayer()) {
            server.method_3760().method_14571().remove(player);
            player = null;
            client.setWorld(null, null);
            client.method_1507(null);
            client.method_1483().stopAll();
            System.out.println("[host] left the world");
        }
    }

    private void runCommand(String command, class_3222 asPlayer) {
        if (server == null) {
            System.out.println("[host] no server is running");
            return;
        }
        class_2168 source = new class_2168(asPlayer);
        try {
            server.getCommandDispatcher().execute(command, source);
        } catch (IllegalArgumentException e) {
            // Brigadier reports a bad command with a CommandSyntaxException; the dispatcher here
            // throws IllegalArgumentException instead, which becomes a chat error.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** A resource reload restarts the sound system, which stops every sound, then runs the reload listeners. */
    private void reloadResources() {
        client.method_1483().stopAll();
        ResourceManagerHelper.get(class_3264.field_14188).reload(new class_3300() {});
    }

    private class_332 render() {
        class_437 screen = client.field_1755;
        class_332 context = new class_332(screen.field_22789, screen.field_22790);
        screen.method_25394(context, -1, -1, 0f);
        return context;
    }

    private void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + screen.getClass().getName());
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 widget) {
                System.out.println("[screen] " + widget.describe());
            } else if (child instanceof class_4265<?> list) {
                System.out.println("[screen] " + list.describe());
            }
        }
        render().getTexts().forEach(text -> System.out.println("[screen] " + text));
    }

    private boolean requireScreen() {
        if (client.field_1755 == null) {
            System.out.println("[host] no screen is open");
        }
        return client.field_1755 != null;
    }

    private boolean requirePlayer() {
        if (player == null) {
            System.out.println("[host] not in a world");
        }
        return player != null;
    }

    /** Host access for tests: the game client. */
    public class_310 client() {
        return client;
    }
}
