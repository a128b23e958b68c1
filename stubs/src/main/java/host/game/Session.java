// Launcher (plays the host's part for this mod's stand-in runs): boots the mods as NeoForge would, plays a
// client with its integrated server, and reads lines from standard input. Runs inside the game class loader.
package host.game;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public final class Session implements Function<String, String>, AutoCloseable {
    /** The game runs 20 ticks a second; each tick is followed by a frame. */
    private static final long TICK_MILLIS = 50L;
    private static final String WORLD = "world";

    private final Minecraft minecraft;
    private final PrintStream out;

    private Session(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    /** The command loop of host.Main: one line at a time until `quit` or the end of the input. */
    public static void main(Path gameDir, InputStream in, PrintStream out) throws IOException {
        try (Session session = start(gameDir, out)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            out.println("Ready: /command, ?partial, tick N, screen, click X Y, key NAME, type TEXT, title, pause, quit");
            for (String line; (line = reader.readLine()) != null && !line.strip().equals("quit"); ) {
                session.apply(line);
            }
        }
    }

    /**
     * Does what NeoForge and the game do at start: constructs each mod's @Mod classes with a mod bus and a
     * ModContainer, posts the mod-bus registration events, loads the configs from the game directory, then
     * opens (or creates) the world and joins it as an operator, waiting for the loading screen to close.
     */
    public static Session start(Path gameDir, PrintStream out) {
        FMLPaths.setGameDir(gameDir);
        Minecraft minecraft = new Minecraft(gameDir.toFile(), 854, 480, 2);
        List<IEventBus> modBuses = new ArrayList<>();
        for (IModInfo info : ModList.get().getMods()) {
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(info, modBus);
            for (Class<?> modClass : modClasses(info)) {
                construct(modClass, modBus, container);
            }
            modBuses.add(modBus);
        }
        for (IEventBus modBus : modBuses) {
            post(modBus, new RegisterPayloadHandlersEvent());
            post(modBus, new DataPackRegistryEvent.NewRegistry());
            post(modBus, new RegisterDataMapTypesEvent());
            post(modBus, new RegisterGuiLayersEvent(minecraft.gui.getLayers()));
        }
        for (ModConfig.Type type : List.of(ModConfig.Type.STARTUP, ModConfig.Type.COMMON, ModConfig.Type.CLIENT)) {
            ModConfigs.load(type, FMLPaths.CONFIGDIR.get());
        }
        // This host has no OpenGL context: the frame sections' GPU timestamps stay off, as on a driver without
        // timer queries (FrameSections.setGpuTiming is the mod's switch for that).
        try {
            Class.forName("com.brarora.core.client.perf.FrameSections").getMethod("setGpuTiming", boolean.class).invoke(null, false);
        } catch (ReflectiveOperationException absent) {
            // Not that mod: nothing to switch off.
        }

        Session session = new Session(minecraft, out);
        minecraft.setScreen(null);
        session.join();
        return session;
    }

    /** Opens (or creates) the world from the title screen and waits until its loading screen has closed. */
    private void join() {
        minecraft.createWorldOpenFlows().openOrCreateWorld(WORLD, minecraft.screen);
        for (int ticks = 0; minecraft.screen != null && ticks < 600; ticks++) {
            tick();
        }
    }

    /** Leaves the world, saving it, and joins it again, as a player quitting to the title screen and back. */
    public void reopen() {
        minecraft.disconnectFromWorld(Component.literal("reopen"));
        join();
    }

    /** Runs one input line and returns what it printed (it is printed as it comes, too). */
    @Override
    public String apply(String line) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(new Tee(captured, out), true, StandardCharsets.UTF_8);
        System.setOut(both);
        try {
            // A completion keeps its trailing space: `?genesis ` asks for what follows the word.
            run(line.startsWith("?") ? line : line.strip());
        } catch (RuntimeException failure) {
            both.println("error: " + failure);
        } finally {
            both.flush();
            System.setOut(original);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    private void run(String line) {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            minecraft.sendCommand(line);
            settle();
        } else if (line.startsWith("?")) {
            completions(line.substring(1).replaceFirst("^/", "")).forEach(System.out::println);
        } else switch (words[0]) {
            case "tick" -> {
                for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest.strip()); i > 0; i--) {
                    tick();
                }
            }
            case "screen" -> System.out.print(describeScreen());
            case "click" -> {
                String[] xy = rest.split("\\s+");
                minecraft.click(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
                settle();
            }
            case "key" -> {
                minecraft.keyPress(glfwKey(rest.strip()), 0);
                settle();
            }
            case "type" -> {
                minecraft.typeText(rest);
                settle();
            }
            case "title" -> minecraft.setScreen(new TitleScreen());
            case "pause" -> minecraft.pauseGame(false);
            default -> System.out.println("Unknown input: " + line);
        }
    }

    /** One game tick (server and client) then one frame, at the game's pace. */
    private void tick() {
        long due = System.currentTimeMillis() + TICK_MILLIS;
        minecraft.runTick();
        minecraft.renderFrame();
        long wait = due - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the server and then the client run the work the last input queued, without a tick. */
    private void settle() {
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            server.runOnServerThread(server::runAllTasks);
        }
        minecraft.runAllTasks();
    }

    /** The completions of the client's and the server's dispatchers for a partial command line. */
    private List<String> completions(String partial) {
        List<String> found = new ArrayList<>();
        CommandDispatcher<CommandSourceStack> client = ClientCommandHandler.getDispatcher();
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (minecraft.player != null) {
            suggest(client, partial, ClientCommandHandler.source(), found);
        }
        if (server != null && minecraft.player != null) {
            server.runOnServerThread(() -> suggest(server.getCommands().getDispatcher(), partial,
                    server.getPlayerList().getPlayers().getFirst().createCommandSourceStack(), found));
        }
        return found.stream().distinct().toList();
    }

    private static void suggest(CommandDispatcher<CommandSourceStack> dispatcher, String partial, CommandSourceStack source,
                                List<String> found) {
        for (Suggestion suggestion : dispatcher.getCompletionSuggestions(dispatcher.parse(partial, source)).join().getList()) {
            found.add(suggestion.getText());
        }
    }

    /** The open screen: its title, every text it draws and each widget with its bounds and state. */
    private String describeScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            return "No screen open\n";
        }
        minecraft.renderFrame();
        StringBuilder text = new StringBuilder();
        text.append("Screen ").append(screen.getClass().getSimpleName()).append(": ").append(screen.getTitle().getString()).append('\n');
        GuiGraphicsExtractor frame = minecraft.lastFrame();
        if (frame != null) {
            for (GuiGraphicsExtractor.Element element : frame.elements()) {
                if (element instanceof GuiGraphicsExtractor.Text t) {
                    text.append("  text [").append(t.x()).append(',').append(t.y()).append("] ").append(t.text()).append('\n');
                } else if (element instanceof GuiGraphicsExtractor.TooltipText t) {
                    text.append("  tooltip [").append(t.x()).append(',').append(t.y()).append("] ").append(t.text()).append('\n');
                }
            }
        }
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                Class<?> type = widget.getClass();
                while (type.getSimpleName().isEmpty()) {
                    type = type.getSuperclass();
                }
                text.append("  widget ").append(type.getSimpleName()).append(" [").append(widget.getX()).append(',').append(widget.getY())
                        .append(' ').append(widget.getWidth()).append('x').append(widget.getHeight()).append("] \"")
                        .append(widget.getMessage().getString()).append('"');
                if (widget instanceof EditBox box) {
                    text.append(" value=\"").append(box.getValue()).append('"');
                }
                text.append(widget.active ? "" : " inactive").append(widget.visible ? "" : " hidden")
                        .append(widget.isFocused() ? " focused" : "").append('\n');
            }
        }
        return text.toString();
    }

    /** Leaves the world: the server stops (ServerStoppingEvent) and saves. */
    @Override
    public void close() {
        if (minecraft.level != null) {
            minecraft.disconnectFromWorld(Component.literal("quit"));
        }
        minecraft.stop();
    }

    /** The @Mod classes under a mod's root whose dist includes the client (this launcher plays a client). */
    private static List<Class<?>> modClasses(IModInfo info) {
        List<Class<?>> found = new ArrayList<>();
        URI root = info.getRoot();
        try (FileSystem jar = root.getScheme().equals("jar") ? FileSystems.newFileSystem(root, Map.of()) : null;
             Stream<Path> files = Files.walk(jar != null ? jar.getPath("/") : Path.of(root))) {
            Path base = jar != null ? jar.getPath("/") : Path.of(root);
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Only a class whose bytes name the annotation is loaded, so mixin classes are never touched.
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) {
                    continue;
                }
                String name = base.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Session.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(info.getModId())
                        && (mod.dist().length == 0 || Arrays.asList(mod.dist()).contains(Dist.CLIENT))) {
                    found.add(type);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not scan mod " + info.getModId(), e);
        }
        return found;
    }

    /** Calls the constructor that takes any of the mod bus, the container and the dist, as FML does. */
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        try {
            Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container
                            : type == Dist.class ? Dist.CLIENT : null)
                    .toArray();
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass.getName(), e);
        }
    }

    private static void post(IEventBus bus, Event event) {
        bus.post(event);
    }

    /** GLFW's key code for a name such as ENTER, ESCAPE, A or F3, read from the class file without loading GLFW's natives. */
    private static int glfwKey(String name) {
        String field = "GLFW_KEY_" + name.toUpperCase(java.util.Locale.ROOT);
        try (InputStream in = ClassLoader.getSystemResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            int[] code = {Integer.MIN_VALUE};
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String fieldName, String descriptor, String signature, Object value) {
                    if (fieldName.equals(field) && value instanceof Integer key) {
                        code[0] = key;
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
            if (code[0] == Integer.MIN_VALUE) {
                throw new IllegalArgumentException("Unknown key " + name);
            }
            return code[0];
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes to two streams: what a line printed is both shown and handed back. */
    private static final class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            first.write(b, off, len);
            second.write(b, off, len);
        }
    }
}
