// Stand-in for Minecraft's Minecraft: the headless client. No window, GPU or sound device: the
// launcher drives it through runTick() (20 times a second), renderFrame() (draws the HUD layers
// and the open screen into a GuiGraphicsExtractor that can be read back) and the input methods
// (GUI-scaled coordinates). Singleplayer worlds run on an IntegratedServer in lock-step with it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    /** The name the singleplayer player joins with. */
    public static final String PLAYER_NAME = "Dev";
    /** How long the level must have been ready before the loading screen may close. */
    private static final long LOAD_CLOSE_DELAY_MS = 250L;
    /** Two clicks of one button within this many ms make a double click. */
    private static final long DOUBLE_CLICK_MS = 250L;

    private static @Nullable Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;

    private final Window window;
    private final Camera camera = new Camera();
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer(Util.getMillis());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ToastManager toastManager = new ToastManager();
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final FramerateLimitTracker framerateLimitTracker;
    private final LevelStorageSource levelSource;
    private @Nullable IntegratedServer singleplayerServer;
    private @Nullable ClientPacketListener connection;
    private @Nullable Entity cameraEntity;
    private boolean pause;

    private long frameTimeNs;
    private @Nullable GuiGraphicsExtractor lastFrame;

    private double mouseX;
    private double mouseY;
    private int heldButton = -1;
    private int lastClickButton = -1;
    private long lastClickMillis;

    /**
     * A client playing from {@code gameDirectory} (worlds in its saves folder) with a framebuffer of
     * width x height at the given GUI scale. Opens no screen: once the mods are loaded, call
     * setScreen(null) to show the title screen.
     */
    public Minecraft(File gameDirectory, int width, int height, int guiScale) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height, guiScale);
        this.options = new Options(this);
        this.framerateLimitTracker = new FramerateLimitTracker();
        this.levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
    }

    public static Minecraft getInstance() {
        Minecraft current = instance;
        if (current == null) {
            throw new IllegalStateException("The client has not been created");
        }
        return current;
    }

    // ---- screens ---------------------------------------------------------------------------------

    /**
     * Shows {@code next} (null closes the open screen; with no world loaded that means the title
     * screen). ScreenEvent.Opening may cancel it; the old screen is told it was removed,
     * the new one is added and initialised at the GUI size.
     */
    public void setScreen(@Nullable Screen next) {
        if (next == null && level == null) {
            next = new TitleScreen();
        }
        if (next != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(next));
            if (opening.isCanceled()) {
                return;
            }
        }
        Screen old = screen;
        if (old != null && old != next) {
            old.removed();
        }
        screen = next;
        if (next != null) {
            next.added();
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Opens the pause menu (or, with pauseOnly, a bare paused screen) when no screen is open. */
    public void pauseGame(boolean pauseOnly) {
        if (screen == null) {
            setScreen(new PauseScreen(!pauseOnly));
        }
    }

    public boolean isPaused() {
        return pause;
    }

    // ---- the loop --------------------------------------------------------------------------------

    /** Runs the work queued for the client thread. */
    public void runAllTasks() {
        for (int pending = tasks.size(); pending > 0; pending--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
    }

    /** Queues work for the client thread; it runs at the start of the next runTick(). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One client tick: the queued work runs, the integrated server ticks on its thread while this
     * one waits (unless paused),
     * ClientTickEvent.Pre, the open screen ticks, the level (and its entities, the player among
     * them) ticks unless paused, ClientTickEvent.Post.
     */
    public void runTick() {
        runAllTasks();
        pause = singleplayerServer != null && screen != null && screen.isPauseScreen();
        IntegratedServer server = singleplayerServer;
        if (server != null && !pause) {
            server.runOnServerThread(server::tickServer);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.getChunkSource().updateViewRadius(options.renderDistance().get());
            if (!pause) {
                level.tick();
            }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        deltaTracker.tickRan(Util.getMillis());
    }

    /**
     * One frame: RenderFrameEvent.Pre, the camera follows the camera entity and the level
     * renderer's chunk pass runs, the HUD layers (with a level) and the open screen draw into a
     * new GuiGraphicsExtractor (kept as lastFrame()), RenderFrameEvent.Post.
     */
    public void renderFrame() {
        long start = System.nanoTime();
        deltaTracker.advanceFrame(Util.getMillis(), pause);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        ProfilerFiller profiler = constructProfiler(debugOverlay.showDebugScreen());
        profiler.startTick();
        profiler.push("render");
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        if (level != null && cameraEntity != null) {
            profiler.push("camera");
            camera.setup(cameraEntity, partialTick);
            profiler.popPush("levelRenderer");
            levelRenderer.update(camera);
            profiler.pop();
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        profiler.push("gui");
        if (level != null) {
            gui.render(graphics, deltaTracker);
        }
        if (screen != null) {
            profiler.popPush("screen");
            graphics.nextStratum();
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, (int) mouseX, (int) mouseY, partialTick);
        }
        profiler.pop();
        profiler.pop();
        profiler.endTick();
        lastFrame = graphics;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        frameTimeNs = System.nanoTime() - start;
    }

    /** The profiler this frame reports its sections to. */
    private ProfilerFiller constructProfiler(boolean renderFpsChart) {
        return InactiveProfiler.INSTANCE;
    }

    /** Stops the client; there is nothing here to release (the launcher ends its own loop). */
    public void stop() {
    }

    // ---- worlds ----------------------------------------------------------------------------------

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    public LevelStorageSource getLevelSource() {
        return levelSource;
    }

    /**
     * Starts an integrated server on the world folder {@code levelId} (behind the level loading
     * screen) and joins it as PLAYER_NAME. On failure a toast says so and {@code parent} is shown.
     */
    public void startSingleplayerWorld(String levelId, LevelSettings settings, WorldOptions worldOptions,
                                       WorldPresets.Dimensions dimensions, Screen parent) {
        if (level != null) {
            disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        }
        LevelLoadTracker tracker = new LevelLoadTracker(LOAD_CLOSE_DELAY_MS);
        setScreen(new LevelLoadingScreen(tracker, LevelLoadingScreen.Reason.OTHER));
        IntegratedServer server;
        try {
            server = new IntegratedServer(levelSource.createAccess(levelId), settings, worldOptions, dimensions,
                    tracker, options.renderDistance().get());
            singleplayerServer = server;
            server.runOnServerThread(server::start);
        } catch (IOException | RuntimeException failure) {
            LOGGER.error("Could not open world {}", levelId, failure);
            if (singleplayerServer != null) {
                singleplayerServer.halt();
            }
            singleplayerServer = null;
            SystemToast.add(toastManager, SystemToast.SystemToastId.WORLD_ACCESS_FAILURE,
                    Component.translatable("selectWorld.access_failure"), Component.literal(String.valueOf(failure.getMessage())));
            setScreen(parent);
            return;
        }
        join(server, tracker);
    }

    /**
     * Logs PLAYER_NAME in at the world spawn (an operator when the world allows commands), then
     * builds the client side: connection, level, player; the client commands are registered and
     * ClientPlayerNetworkEvent.LoggingIn is posted.
     */
    private void join(IntegratedServer server, LevelLoadTracker tracker) {
        ServerLevel overworld = server.overworld();
        ServerPlayer serverPlayer = new ServerPlayer(server, overworld, PLAYER_NAME);
        LevelData.RespawnData respawn = server.getRespawnData();
        BlockPos spawn = respawn.globalPos().pos();
        serverPlayer.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, respawn.yaw(), respawn.pitch());
        serverPlayer.messageSink = gui.getChat()::addMessage;
        server.runOnServerThread(() -> {
            if (server.getWorldData().settings().allowCommands()) {
                server.getPlayerList().op(PLAYER_NAME);
            }
            server.getPlayerList().placeNewPlayer(serverPlayer);
        });

        ClientPacketListener link = new ClientPacketListener(server, serverPlayer);
        ClientLevel clientLevel = new ClientLevel(link, overworld, options.renderDistance().get());
        LocalPlayer localPlayer = new LocalPlayer(this, clientLevel, link);
        clientLevel.addFreshEntity(localPlayer);
        connection = link;
        level = clientLevel;
        player = localPlayer;
        cameraEntity = localPlayer;
        levelRenderer.setLevel(clientLevel);
        ClientCommandHandler.init();
        // The tags arrive from the server as the player joins.
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(clientLevel.registryAccess(), TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        tracker.clientLoaded();
    }

    /**
     * Leaves the world: ClientPlayerNetworkEvent.LoggingOut, the client level and player go, the
     * integrated server stops (logging the player out and saving), then the title screen opens.
     */
    public void disconnectFromWorld(Component reason) {
        if (player != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        IntegratedServer server = singleplayerServer;
        level = null;
        player = null;
        cameraEntity = null;
        connection = null;
        levelRenderer.setLevel(null);
        singleplayerServer = null;
        pause = false;
        if (server != null) {
            server.halt();
        }
        LOGGER.info("Left the world: {}", reason.getString());
        setScreen(new TitleScreen());
    }

    public @Nullable IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    /** The entity the view is taken from (the player unless something else was set). */
    public void setCameraEntity(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    public @Nullable Entity getCameraEntity() {
        return cameraEntity;
    }

    /** Runs a command line as the player ("/" optional): client commands here, the rest on the server. */
    public void sendCommand(String command) {
        ClientPacketListener link = connection;
        if (link == null) {
            throw new IllegalStateException("Not in a world");
        }
        link.sendCommand(command.startsWith("/") ? command.substring(1) : command);
    }

    // ---- input (GUI-scaled coordinates) ----------------------------------------------------------

    /** Moves the mouse; with a button held, the open screen gets a drag. */
    public void mouseMoved(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        framerateLimitTracker.onInputReceived();
        if (heldButton >= 0 && screen != null) {
            screen.mouseDragged(new MouseButtonEvent(x, y, heldButton), dx, dy);
        }
    }

    public void mousePressed(int button) {
        framerateLimitTracker.onInputReceived();
        long now = Util.getMillis();
        boolean doubleClick = button == lastClickButton && now - lastClickMillis < DOUBLE_CLICK_MS;
        lastClickButton = button;
        lastClickMillis = now;
        heldButton = button;
        if (screen != null) {
            screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), doubleClick);
        }
    }

    public void mouseReleased(int button) {
        framerateLimitTracker.onInputReceived();
        heldButton = -1;
        if (screen != null) {
            screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, button));
        }
    }

    /** A left click at (x, y): move, press, release. */
    public void click(double x, double y) {
        mouseMoved(x, y);
        mousePressed(0);
        mouseReleased(0);
    }

    /**
     * A key press (GLFW key code and modifier bits). The open screen gets it first; in game, Escape
     * opens the pause menu, F1 hides the GUI and F3 toggles the debug screen.
     */
    public void keyPress(int key, int modifiers) {
        framerateLimitTracker.onInputReceived();
        KeyEvent event = new KeyEvent(key, 0, modifiers);
        if (screen != null) {
            screen.keyPressed(event);
            return;
        }
        switch (key) {
            case GLFW.GLFW_KEY_ESCAPE -> pauseGame(false);
            case GLFW.GLFW_KEY_F1 -> options.hideGui = !options.hideGui;
            case GLFW.GLFW_KEY_F3 -> debugOverlay.toggleOverlay();
            default -> {
            }
        }
    }

    /** Types text into the open screen, one character event per code point. */
    public void typeText(String text) {
        framerateLimitTracker.onInputReceived();
        text.codePoints().forEach(codePoint -> {
            if (screen != null) {
                screen.charTyped(new CharacterEvent(codePoint));
            }
        });
    }

    // ---- what was drawn --------------------------------------------------------------------------

    /** Everything the last renderFrame() drew, or null before the first frame. */
    public @Nullable GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    /** Every text the last frame drew, one "[x,y] text" line each. */
    public String dumpScreen() {
        return lastFrame == null ? "" : lastFrame.dump();
    }

    // ---- the rest of the client ------------------------------------------------------------------

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    /** How long the last frame took on this thread. */
    public long getFrameTimeNs() {
        return frameTimeNs;
    }

    /** GPU load in percent: there is no GPU, so 0. */
    public double getGpuUtilization() {
        return 0.0;
    }

    public FramerateLimitTracker getFramerateLimitTracker() {
        return framerateLimitTracker;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
