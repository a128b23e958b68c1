package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The built-in benchmark world: one click from the title screen to a
 * finished report.
 *
 * <p>The button creates a fresh spectator world named {@value FOLDER}
 * with a fixed seed ({@link #SEED}), prepares the course in it, flies the
 * benchmark and deletes the world again once the run is over.
 */
public final class BenchmarkWorld {

    /** Translation-key root for the title-screen button and the flow's messages. */
    private static final String KEY = "gui.genesis_core.benchmark.world.";

    /** On-disk folder name in the saves directory. */
    static final String FOLDER = "genesis_benchmark";

    /** The fixed seed of the benchmark world. */
    public static final long SEED = 2026092600812L;

    /**
     * Side length of the square clock button, in pixels.
     */
    private static final int SIZE = 20;
    /** Free gap between the button and its neighbours, in pixels. */
    private static final int GAP = 6;
    /** Half the arrival streaming window, in chunks. */
    private static final int STREAM_RADIUS = 10;
    /** How many consecutive ticks with the whole window loaded count as settled. */
    private static final int STREAM_SETTLE_TICKS = 60;
    /** The most streaming ticks allowed before starting anyway. */
    private static final int STREAM_PATIENCE_TICKS = 900;

    private BenchmarkWorld() {}

    /** Where the flow is; every phase but IDLE belongs to this course. */
    private enum Phase { IDLE, CREATING, PREPARING, FLYING, REPORT }

    private static Phase phase = Phase.IDLE;
    /** Consecutive streaming ticks where every wanted chunk was present. */
    private static int settled;
    /** Streaming ticks so far, for the periodic log line. */
    private static int streaming;

    /** Autostart switch: {@code true} walks the whole course, {@code "world"} starts in-world. */
    private static final String AUTOSTART = System.getProperty("genesis.benchmark.autostart", "");
    /**
     * One-shot: cleared the first time the title screen starts the course.
     */
    private static boolean autostart = "true".equals(AUTOSTART);
    /**
     * One-shot: cleared once the benchmark has been requested in an open world.
     */
    private static boolean autostartWorld = "world".equals(AUTOSTART);

    /** The live staging of the world being flown. */
    @Nullable private static BenchmarkPreparation preparation;
    /** Set when a run is over: the course leaves no world behind. */
    private static boolean deleteOnTitle;

    public static void register(IEventBus gameEventBus) {
        gameEventBus.addListener((ClientTickEvent.Post event) -> clientTick());
        // The field is read into a local once, so the null check and the call see the same staging
        // even if the client thread clears it meanwhile. Only ticks of the server that the staging
        // belongs to are forwarded.
        gameEventBus.addListener((ServerTickEvent.Post event) -> {
            BenchmarkPreparation current = preparation;
            if (current != null && current.on(event.getServer())) {
                current.serverTick();
            }
        });
        gameEventBus.addListener(BenchmarkWorld::onScreenInit);
        // Explosions are handed to the staging only when they happen on its own server's levels.
        gameEventBus.addListener((ExplosionEvent.Detonate event) -> {
            BenchmarkPreparation current = preparation;
            if (current != null && event.getLevel() instanceof ServerLevel level
                    && current.on(level.getServer())) {
                current.carve(level, event.getExplosion().center(),
                        event.getAffectedBlocks(), event.getAffectedEntities());
            }
        });
        gameEventBus.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            // CREATING is left alone here; a world that never opened is caught when the title
            // screen comes back.
            if (phase == Phase.PREPARING || phase == Phase.FLYING || phase == Phase.REPORT) {
                // Left mid-course (quit to title, disconnect): nothing
                // stays behind, whatever the report screen was showing.
                phase = Phase.IDLE;
                preparation = null;
                deleteOnTitle = true;
                BenchmarkOptions.unpin(Minecraft.getInstance());
            }
        });
    }

    /** Is the course past its offer? */
    public static boolean active() {
        return phase != Phase.IDLE;
    }

    /**
     * The title-screen flow, opened from the clock button. It asks for
     * confirmation before creating the world.
     */
    public static void offer(@Nullable Screen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only from the title screen with no world loaded and no course running; a second click
        // while a course is under way does nothing.
        if (minecraft.level != null || phase != Phase.IDLE) {
            return;
        }
        minecraft.setScreen(new ConfirmScreen(yes -> {
            if (yes) {
                create(parent);
            } else {
                minecraft.setScreen(parent);
            }
        },
        Component.translatable(KEY + "confirm.title"),
        Component.translatable(KEY + "confirm.message"),
        Component.translatable(KEY + "confirm.start"),
        Component.translatable(KEY + "confirm.cancel")));
    }

    /**
     * Create the benchmark world afresh, wiping any copy left on disk
     * first.
     */
    private static void create(@Nullable Screen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        // A leftover copy is removed first, so the new world starts from the fixed seed rather
        // than reopening old terrain.
        deleteWorld(minecraft);
        LevelSettings settings = new LevelSettings(
                Component.translatable(KEY + "name").getString(),
                GameType.SPECTATOR,
                new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, true),
                true,
                WorldDataConfiguration.DEFAULT);
        // Set before the world opens, so the first playable client tick finds CREATING and hands
        // over to preparation.
        phase = Phase.CREATING;
        GenesisCore.LOGGER.info("Creating the Genesis benchmark world (seed {})", SEED);
        minecraft.createWorldOpenFlows().createFreshLevel(FOLDER, settings,
                new WorldOptions(SEED, false, false), WorldPresets::createNormalWorldDimensions,
                parent == null ? new TitleScreen() : parent);
    }

    private static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Waits for a player more than 100 ticks old with no screen open, which is about 5 seconds
        // at 20 ticks per second.
        if (autostartWorld && phase == Phase.IDLE && minecraft.level != null
                && minecraft.player != null && minecraft.screen == null
                && minecraft.player.tickCount > 100) {
            autostartWorld = false;
            GenesisCore.LOGGER.info("Genesis benchmark autostart (world course)");
            GenesisBenchmark.request();
        }

        switch (phase) {
            case CREATING -> {
                IntegratedServer server = minecraft.getSingleplayerServer();
                if (minecraft.level == null || minecraft.player == null || server == null) {
                    break;
                }
                // Some other world came up instead, so the flow stands down without touching it.
                if (!isBenchmarkServer(server)) {
                    GenesisCore.LOGGER.warn("Genesis benchmark world did not open; {} did instead",
                            server.getWorldData().getLevelName());
                    phase = Phase.IDLE;
                    break;
                }
                if (minecraft.screen instanceof LevelLoadingScreen) {
                    break; // first client ticks, not playable yet
                }
                BenchmarkPreparation started = new BenchmarkPreparation(server);
                preparation = started;
                phase = Phase.PREPARING;
                settled = 0;
                streaming = 0;
                // Pinned for the whole course.
                BenchmarkOptions.pin(minecraft);
                GenesisCore.LOGGER.info("Genesis benchmark world open: preparing the course");
                minecraft.setScreen(new BenchmarkPrepareScreen(started));
            }
            case PREPARING -> {
                BenchmarkPreparation current = preparation;
                if (current == null) {
                    leave();
                    break;
                }
                if (current.step() == BenchmarkPreparation.Step.FAILED) {
                    // Say so and stand down.
                    SystemToast.add(minecraft.getToastManager(),
                            SystemToast.SystemToastId.WORLD_ACCESS_FAILURE,
                            Component.translatable(KEY + "failed"),
                            Component.literal(String.valueOf(current.failure())));
                    leave();
                    break;
                }
                if (current.step() == BenchmarkPreparation.Step.STREAM) {
                    stream(minecraft, current);
                    break;
                }
                // Any other step is still in progress; check again next tick.
                if (current.step() != BenchmarkPreparation.Step.DONE || current.plan() == null) {
                    break;
                }
                // Moves to FLYING before the hand-off, because stage() only accepts work while the
                // phase is FLYING.
                phase = Phase.FLYING;
                minecraft.setScreen(null);
                if (!GenesisBenchmark.requestCourse(current.plan(), BenchmarkWorld::flown)) {
                    leave(); // the benchmark did not take the course
                }
            }
            default -> {
                // IDLE, FLYING and REPORT need nothing per tick.
            }
        }
    }

    /** Watch the arrival ring fill before the flight is allowed to start. */
    private static void stream(Minecraft minecraft, BenchmarkPreparation current) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return; // a frame without the level; the next tick counts
        }
        // Block coordinates become chunk coordinates (16 blocks per chunk). The arithmetic shift
        // rounds down, so block -1 lands in chunk -1.
        int cx = current.centreX() >> 4;
        int cz = current.centreZ() >> 4;
        // A square of 21 by 21 chunks around the centre, so 441 chunks are wanted.
        int wanted = (2 * STREAM_RADIUS + 1) * (2 * STREAM_RADIUS + 1);
        int arrived = 0;
        for (int dx = -STREAM_RADIUS; dx <= STREAM_RADIUS; dx++) {
            for (int dz = -STREAM_RADIUS; dz <= STREAM_RADIUS; dz++) {
                if (level.getChunkSource().hasChunk(cx + dx, cz + dz)) {
                    arrived++;
                }
            }
        }
        // A single missing chunk resets the count, so the window must stay full for 60 ticks in a
        // row (3 seconds at 20 ticks per second).
        settled = arrived == wanted ? settled + 1 : 0;
        streaming++;
        // After 900 streaming ticks (45 seconds at 20 ticks per second) the flight starts with
        // whatever has arrived.
        boolean patienceOut = streaming >= STREAM_PATIENCE_TICKS;
        // Logs every 100 ticks, and also on each tick once patience has run out without the window
        // settling.
        if (streaming % 100 == 0
                || (patienceOut && settled < STREAM_SETTLE_TICKS)) {
            GenesisCore.LOGGER.info("Genesis benchmark site streaming: {} of {} chunks{}",
                    arrived, wanted,
                    patienceOut ? " - starting with what has arrived" : "");
        }
        current.streamed(arrived, wanted,
                settled >= STREAM_SETTLE_TICKS || patienceOut);
    }

    /** The benchmark flew through the finish or was cancelled by the driver. */
    private static void flown(boolean reported) {
        // A finished report keeps the world open for the report screen. A cancelled run tears
        // everything down.
        if (reported) {
            phase = Phase.REPORT;
        } else {
            leave();
        }
    }

    /** Server-side staging wait from the benchmark driver. */
    static void stage(BenchmarkStage stage, int settleTicks) {
        BenchmarkPreparation current = preparation;
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        // Only during the flight with a staging and an integrated server. The staging work itself
        // runs on the server thread through execute().
        if (phase != Phase.FLYING || current == null || server == null) {
            return; // no course platform behind this benchmark
        }
        server.execute(() -> current.stage(stage, settleTicks));
    }

    /**
     * Give up on the course: drop the world, forget, and mark the run to
     * delete on the next title screen.
     */
    static void leave() {
        Minecraft minecraft = Minecraft.getInstance();
        phase = Phase.IDLE;
        preparation = null;
        // Whatever the route out, the world folder is deleted the next time the title screen shows
        // with no world loaded.
        deleteOnTitle = true;
        BenchmarkOptions.unpin(minecraft);
        if (minecraft.level != null) {
            minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        } else {
            minecraft.setScreen(new TitleScreen());
        }
    }

    private static boolean isBenchmarkServer(IntegratedServer server) {
        // The folder is the last element of the normalized absolute path. Normalizing drops a
        // trailing "." that would otherwise be returned as the file name.
        Path root = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
        Path name = root.getFileName();
        return name != null && FOLDER.equals(name.toString());
    }

    /** Is the course's world open and playable right now? */
    static boolean inBenchmarkWorld() {
        return phase == Phase.FLYING || phase == Phase.REPORT || phase == Phase.PREPARING;
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen screen)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Back at the title with the hand-off never reached means the
        // world never opened.
        if (phase == Phase.CREATING && minecraft.level == null
                && minecraft.getSingleplayerServer() == null
                && minecraft.getConnection() == null) {
            phase = Phase.IDLE;
        }
        // Deletion waits until no world is loaded, because the world may still be open while the
        // title screen builds. The flag stays set until then.
        if (deleteOnTitle && minecraft.level == null) {
            deleteOnTitle = false;
            deleteWorld(minecraft);
        }
        // Added on every title-screen init, because init rebuilds the screen's widgets, including
        // after a resize.
        addButton(event, screen);
        if (autostart && phase == Phase.IDLE && minecraft.level == null) {
            autostart = false;
            GenesisCore.LOGGER.info("Genesis benchmark autostart");
            // Deferred until after this init, so the title screen finishes building before the
            // world is created.
            minecraft.execute(() -> create(screen)); // let this menu build first
        }
    }

    /**
     * Park the clock button next to the Options widget ("menu.options").
     * The six slots around it are tried in order and the first one that
     * lies inside the screen and overlaps no visible widget is taken.
     */
    private static void addButton(ScreenEvent.Init.Post event, Screen screen) {
        AbstractWidget options = null;
        // The Options widget is found by its translated label. If no widget matches, no button is
        // added.
        String label = Component.translatable("menu.options").getString();
        for (GuiEventListener listener : screen.children()) {
            if (listener instanceof AbstractWidget widget
                    && widget.getMessage().getString().equals(label)) {
                options = widget;
            }
        }
        if (options == null) {
            return;
        }
        // Columns just outside a 200-pixel centre band, with a 6-pixel gap. For a 427-pixel-wide
        // screen: right = 213 + 100 + 6 = 319, left = 213 - 100 - 6 - 20 = 87.
        int right = screen.width / 2 + 100 + GAP;
        int left = screen.width / 2 - 100 - GAP - SIZE;
        int row = options.getY();
        // Tried in this order: right side below, beside and above the Options row, then left side
        // below, level and above.
        int[][] candidates = {
                {right, row + SIZE + GAP}, {right + SIZE + GAP, row}, {right, row - SIZE - GAP},
                {left, row + SIZE + GAP}, {left, row}, {left, row - SIZE - GAP}};
        for (int[] at : candidates) {
            if (fits(screen, at[0], at[1]) && free(screen, at[0], at[1])) {
                event.addListener(Button.builder(Component.literal("⏱"), press -> offer(screen))
                        .bounds(at[0], at[1], SIZE, SIZE)
                        .tooltip(Tooltip.create(Component.translatable(KEY + "button.tip")))
                        .build());
                return;
            }
        }
        // No free slot on a crowded screen: no button.
    }

    private static boolean fits(Screen screen, int x, int y) {
        // Keeps a 4-pixel margin from every screen edge.
        return x >= 4 && x + SIZE <= screen.width - 4 && y >= 4 && y + SIZE <= screen.height - 4;
    }

    private static boolean free(Screen screen, int x, int y) {
        for (GuiEventListener child : screen.children()) {
            // Overlap test for half-open rectangles, so widgets that only touch edges do not
            // collide. Hidden widgets are ignored.
            if (child instanceof AbstractWidget widget && widget.visible
                    && x < widget.getX() + widget.getWidth() && widget.getX() < x + SIZE
                    && y < widget.getY() + widget.getHeight() && widget.getY() < y + SIZE) {
                return false;
            }
        }
        return true;
    }

    private static void deleteWorld(Minecraft minecraft) {
        LevelStorageSource source = minecraft.getLevelSource();
        if (!source.levelExists(FOLDER)) {
            return;
        }
        // The access is closed by try-with-resources. Failures are only logged, so the flow
        // carries on either way.
        try (LevelStorageSource.LevelStorageAccess access = source.createAccess(FOLDER)) {
            access.deleteLevel();
            GenesisCore.LOGGER.info("Deleted the Genesis benchmark world");
        } catch (IOException | RuntimeException failed) {
            GenesisCore.LOGGER.warn("Could not delete the Genesis benchmark world", failed);
        }
    }
}
