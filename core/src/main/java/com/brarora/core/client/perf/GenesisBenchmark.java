package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;
import com.brarora.core.config.GenesisCoreClientConfig;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The course runner. It owns one camera marker, flies it through a course, sets each stage's
 * weather as it goes, opens each scene when the camera reaches it and closes it when the camera
 * leaves, and records every measured frame into the frame columns. When the run ends, the weather,
 * the pinned options and the camera are given back, and a report is built if the run completed.
 *
 * <p>Every stage starts with a settling lead-in whose frames are not recorded. Contributors may add
 * their own overlay scenes to the stages they support.
 */
public final class GenesisBenchmark {

    private static final String KEY = "gui.genesis_core.benchmark.";

    /** Frame capacity of the columns; frames past it are not recorded. */
    private static final int CAPACITY = 80_000;

    /** Bins in a stage's frame series. */
    static final int SERIES_BUCKETS = 150;

    /**
     * Insertion order fixes the order in which overlays join a stage and hooks run. Every access
     * holds this map's lock.
     */
    private static final Map<String, BenchmarkContributor> CONTRIBUTORS = new LinkedHashMap<>();

    private static boolean pending;
    /**
     * Set and cleared together with pendingDone. A null plan here lays the course over the
     * player's world.
     */
    @Nullable private static BenchmarkPlan pendingPlan;
    @Nullable private static Consumer<Boolean> pendingDone; // told whether the run reported
    private static boolean running;
    @Nullable private static BenchmarkPlan plan;
    @Nullable private static Consumer<Boolean> done; // told whether the run reported

    private static int tick;
    private static int segment = -1;
    private static int measuring = -1;       // the stage being counted in; -1 while the lead-in is thrown away
    private static int segmentBegunAt;       // tick the current segment opened, for scene clocks

    private static List<BenchmarkScene> scenes = List.of();

    @Nullable private static Entity camera;
    /** (x, eyeY, z, yaw, pitch), reused every frame. */
    private static final double[] POSE = new double[5];

    /** Camera-vs-block checks, one in every five ticks; a buried camera is a wrong reading. */
    private static int cameraChecks;
    private static int cameraBuried;
    @Nullable private static String firstBuried;

    private static float savedRain;
    private static float savedThunder;

    /** The run's frame columns; one set in memory, kept between runs. */
    @Nullable private static FrameColumns columns;
    /**
     * One slot per scene plus one end slot, reallocated for every run.
     */
    private static int[] sceneStart = new int[1];

    /** Summed over the measured frames only, for the result. */
    private static double cpuSum;
    private static double gpuSum;
    private static int gpuSamples;
    private static long startNanos;
    private static long gcPausesAtStart;
    private static long gcMillisAtStart;
    private static long allocatedAtStart;

    /** What the last finished run measured. */
    @Nullable private static BenchmarkResult last;
    private static List<SpikeReport.Spike> lastSpikes = List.of();
    private static RunTrace lastTrace = RunTrace.EMPTY;
    private static float @Nullable [] lastSections;  // per-Section render-thread ms
    private static boolean lastStandard;

    private GenesisBenchmark() {}

    /** Registers a dependency's own scenes; re-registering a modid replaces its set. */
    public static void contribute(String modId, BenchmarkContributor contributor) {
        synchronized (CONTRIBUTORS) {
            CONTRIBUTORS.put(modId, contributor);
        }
    }

    public static void register(IEventBus gameEventBus) {
        gameEventBus.addListener(ClientTickEvent.Post.class, event -> tick());
        gameEventBus.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> {
            Consumer<Boolean> after = pendingDone;
            pending = false;        // a queue nobody will drain must not start a run on the
            pendingPlan = null;     // next login
            pendingDone = null;
            if (after != null) after.accept(false); // as stop() does: the queued run never reported
            if (running) finish(false);
        });
    }

    public static boolean running() {
        return running;
    }

    /** Whether a run on the standard course is in progress. */
    public static boolean flyingCourse() {
        BenchmarkPlan current = plan;
        return running && current != null && current.standard();
    }

    @Nullable
    public static BenchmarkResult last() {
        return last;
    }

    public static float @Nullable [] lastSections() {
        return lastSections;
    }

    public static List<SpikeReport.Spike> lastSpikes() {
        return lastSpikes;
    }

    public static RunTrace lastTrace() {
        return lastTrace;
    }

    public static boolean lastStandard() {
        return lastStandard;
    }

    /**
     * Queues a run on the course laid over the player's world, started on the next tick with no
     * screen open; false if a run is already queued or running, or no world is loaded.
     */
    public static boolean request() {
        Minecraft minecraft = Minecraft.getInstance();
        if (running || pending || minecraft.level == null || minecraft.player == null) return false;
        pending = true;
        return true;
    }

    /** Queues a run on the given course; {@code after} is told whether the run reported. */
    static boolean requestCourse(BenchmarkPlan course, Consumer<Boolean> after) {
        if (!request()) return false;
        pendingPlan = course;
        pendingDone = after;
        return true;
    }

    /** Stops a queued or running benchmark; a queued request's callback is told it did not report. */
    public static boolean stop() {
        // The callback is taken before the queue is cleared. It is told false only when a request
        // was queued and no run had started. A running benchmark reports through finish.
        boolean wasPending = pending;
        Consumer<Boolean> after = pendingDone;
        pending = false;
        pendingPlan = null;
        pendingDone = null;
        if (!running) {
            if (wasPending && after != null) after.accept(false);
            return false;
        }
        finish(false);
        return true;
    }

    private static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // A queued run waits until no screen is open and a world and player exist.
        if (pending && minecraft.screen == null && minecraft.level != null && minecraft.player != null) {
            pending = false;
            BenchmarkPlan course = pendingPlan;
            Consumer<Boolean> after = pendingDone;
            pendingPlan = null;
            pendingDone = null;
            begin(minecraft, course, after);
        }
        BenchmarkPlan current = plan;
        if (!running || current == null) return;
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (level == null || player == null || minecraft.screen != null || minecraft.isPaused()) {
            // Any screen, a pause or a lost world ends the run. The chat message is sent only
            // while a player still exists.
            if (running) { // a screen, a pause, the world leaving: the run ends without a report
                if (level != null && player != null) player.sendSystemMessage(Component.translatable(KEY + "interrupted")
                        .withStyle(ChatFormatting.YELLOW));
                finish(false);
            }
            return;
        }

        // 20 ticks to a second. The counter moves before the time is read, so the first course
        // time is 0.05 s.
        tick++;
        double seconds = tick / 20.0;

        int index = current.segmentAt(seconds);
        // Past the last segment the course is complete and the run reports.
        if (index >= current.segments().size()) {
            finish(true);
            return;
        }
        // The stage is entered before the measuring check. Entering resets measuring to -1, so a
        // new stage's lead-in is never recorded under the previous stage.
        if (index != segment) enterSegment(minecraft, current, index);
        if (measuring != index && current.measuring(seconds)) startMeasuring(index);

        // The scene's weather is set again every tick.
        BenchmarkScene scene = scenes.get(index);
        level.setRainLevel(scene.rain());
        level.setThunderLevel(scene.thunder());
        try {
            // The scene clock counts ticks since the segment opened. A failing scene is logged and
            // the run goes on.
            scene.tick(minecraft, level, player, tick - segmentBegunAt);
        } catch (RuntimeException failure) {
            GenesisCore.LOGGER.warn("Benchmark scene {} failed", scene.label().getString(), failure);
        }

        // A camera inside a block measures the block, so it is checked while measuring.
        if (measuring >= 0 && tick % 5 == 0) {
            checkCamera(level, current.segments().get(index).stage());
        }
    }

    private static void checkCamera(ClientLevel level, BenchmarkStage stage) {
        Entity eye = camera;
        if (eye == null) return;
        BlockPos at = BlockPos.containing(eye.getX(), eye.getY() + eye.getEyeHeight(), eye.getZ());
        BlockState state = level.getBlockState(at);
        cameraChecks++;
        // A solid collision shape or any fluid at the eye counts as buried.
        if (!state.getCollisionShape(level, at).isEmpty() || !state.getFluidState().isEmpty()) {
            cameraBuried++;
            if (firstBuried == null) {
                firstBuried = stage.id() + " at " + at.toShortString() + " in " + state;
            }
        }
    }

    private static void begin(Minecraft minecraft, @Nullable BenchmarkPlan course,
                              @Nullable Consumer<Boolean> after) {
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (level == null || player == null) {
            if (after != null) after.accept(false);
            return;
        }
        BenchmarkPlan flight = course;
        if (flight == null) {
            try {
                flight = worldCourse(level, player);
            } catch (IllegalStateException nowhere) {
                GenesisCore.LOGGER.info("Genesis benchmark refused here: {}", nowhere.getMessage());
                player.sendSystemMessage(Component.translatable(KEY + "no_room")
                        .withStyle(ChatFormatting.YELLOW));
                return;
            }
        }
        plan = flight;
        done = after;

        // The camera is a marker entity that is never added to the level; finishing hands the view
        // back to the player.
        Marker eye = new Marker(EntityType.MARKER, level);
        fly(eye, flight.pose(0.0, POSE));
        camera = eye;
        minecraft.setCameraEntity(eye);

        List<BenchmarkScene> all = new ArrayList<>();
        for (BenchmarkPlan.Segment part : flight.segments()) {
            // Settle seconds become ticks, e.g. 2.5 s gives 50 ticks.
            all.add(new CourseScene(part.stage(), (int) Math.round(part.settle() * 20.0),
                    overlays(part.stage())));
        }
        scenes = List.copyOf(all);
        sceneStart = new int[scenes.size() + 1];
        BenchmarkOptions.pin(minecraft);
        // Contributors apply their reference settings after the options are pinned.
        forEachContributor(BenchmarkContributor::beginCourse);

        savedRain = level.getRainLevel(1.0F);
        // getThunderLevel comes back already scaled by the rain level, so dividing by rain gives
        // the raw thunder value that setThunderLevel expects. With rain 0.5 and raw thunder 0.8 it
        // reads 0.4, and 0.4 / 0.5 gives 0.8. With no rain the thunder is saved as 0, which also
        // avoids dividing by zero.
        savedThunder = savedRain <= 0.0F ? 0.0F : level.getThunderLevel(1.0F) / savedRain;

        FrameColumns frames = columns;
        if (frames == null) {
            frames = new FrameColumns(CAPACITY);
            columns = frames;
        }
        // The columns are allocated once and cleared before each run.
        frames.clear();
        cpuSum = 0.0;
        gpuSum = 0.0;
        gpuSamples = 0;
        startNanos = 0L;
        tick = 0;
        segment = -1;
        measuring = -1;
        cameraChecks = 0;
        cameraBuried = 0;
        firstBuried = null;
        running = true;
        // Claims the section timing for this run. finish releases the claim after reading the
        // totals.
        FrameSections.require("benchmark", true);
        FrameTelemetry.reset();
        GcPauseLog.arm();
        GenesisCore.LOGGER.info("Genesis benchmark started: {} course, {} scenes, {} s",
                flight.standard() ? "standard" : "world", scenes.size(), Math.round(flight.length()));
    }

    /**
     * Lays the world course around the player, refusing roofed dimensions. The surface is read from
     * the heightmaps of loaded chunks only; unloaded chunks and empty columns count as the player's
     * feet height, so laying the course loads no chunk.
     */
    private static BenchmarkPlan worldCourse(ClientLevel level, LocalPlayer player) {
        if (level.dimensionType().hasCeiling()) {
            throw new IllegalStateException("a roofed dimension");
        }
        int feet = Mth.floor(player.getY());
        IntBinaryOperator surface = (x, z) -> {
            if (!level.getChunkSource().hasChunk(SectionPos.blockToSectionCoord(x),
                    SectionPos.blockToSectionCoord(z))) {
                return feet;
            }
            int height = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // A heightmap at or below the bottom of the world means an empty column, which counts
            // as feet height.
            return height <= level.getMinY() ? feet : height;
        };
        return BenchmarkCourse.world(player.getX(), player.getZ(), player.getYRot(),
                feet, level.getMaxY(), surface);
    }

    /** The overlays that join a stage's scene: every contributor with a word for it. */
    private static List<BenchmarkScene> overlays(BenchmarkStage stage) {
        List<BenchmarkScene> overlays = new ArrayList<>();
        synchronized (CONTRIBUTORS) {
            for (var entry : CONTRIBUTORS.entrySet()) {
                try {
                    BenchmarkScene overlay = entry.getValue().stage(stage);
                    if (overlay != null) overlays.add(overlay);
                } catch (RuntimeException failure) {
                    GenesisCore.LOGGER.warn("Benchmark scene {} of {} left out",
                            stage.id(), entry.getKey(), failure);
                }
            }
        }
        return overlays;
    }

    /** Runs a reference-settings hook over every contributor, none of them trusted. */
    private static void forEachContributor(
            Consumer<BenchmarkContributor> action) {
        synchronized (CONTRIBUTORS) {
            for (var entry : CONTRIBUTORS.entrySet()) {
                try {
                    action.accept(entry.getValue());
                } catch (RuntimeException failure) {
                    GenesisCore.LOGGER.warn("Benchmark reference settings of {} failed",
                            entry.getKey(), failure);
                }
            }
        }
    }

    // ---- segments, measurement ---------------------------------------------

    private static void enterSegment(Minecraft minecraft, BenchmarkPlan current, int index) {
        if (segment >= 0) endScene(minecraft, scenes.get(segment));
        segment = index;
        // Nothing is recorded until the plan says the new stage's lead-in is over.
        measuring = -1;
        segmentBegunAt = tick;
        BenchmarkScene scene = scenes.get(index);
        try {
            scene.begin(minecraft);
        } catch (RuntimeException failure) {
            GenesisCore.LOGGER.warn("Benchmark scene {} failed to start", scene.label().getString(), failure);
        }
    }

    private static void startMeasuring(int index) {
        FrameColumns frames = columns;
        // A zero startNanos means no stage has been measured yet. The clock, section totals and GC
        // and allocation baselines start at the first measured frame, not at begin.
        if (startNanos == 0L) {
            // the run's clock and totals start with the first measured stage, leaving the settling
            // before it out
            startNanos = System.nanoTime();
            FrameSections.resetTotals();
            gcPausesAtStart = FrameTelemetry.totalGcPauses();
            gcMillisAtStart = FrameTelemetry.totalGcMillis();
            allocatedAtStart = FrameTelemetry.totalAllocated();
        }
        // The current frame count marks where this stage's frames start in the columns.
        sceneStart[index] = frames == null ? 0 : frames.count;
        measuring = index;
        Entity eye = camera;
        BenchmarkPlan current = plan;
        if (eye != null && current != null) {
            GenesisCore.LOGGER.info("Genesis benchmark scene {} ({}) measured from {} {} {}",
                    index + 1, current.segments().get(index).stage().id(),
                    Math.round(eye.getX()), Math.round(eye.getY()), Math.round(eye.getZ()));
        }
    }

    private static void endScene(Minecraft minecraft, BenchmarkScene scene) {
        try {
            scene.end(minecraft);
        } catch (RuntimeException failure) {
            GenesisCore.LOGGER.warn("Benchmark scene {} failed to restore", scene.label().getString(), failure);
        }
    }

    // ---- the frame hook ----------------------------------------------------

    /**
     * Per rendered frame while running: keeps the framerate limiter from treating the game as idle,
     * flies the camera to the interpolated pose, and records the frame into the columns while a
     * stage is measured and there is room.
     */
    static void frame(float millis, float cpuMillis, float gpuMillis, long endNanos) {
        if (!running) return;
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getFramerateLimitTracker().onInputReceived();
        BenchmarkPlan current = plan;
        Entity eye = camera;
        if (current != null && eye != null) {
            float partial = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            // The pose is taken at the fractional tick, so the camera moves every frame and not
            // just once per tick.
            fly(eye, current.pose((tick + partial) / 20.0, POSE));
        }
        FrameColumns frames = columns;
        // Frames during a lead-in, or past the column capacity, are dropped.
        if (measuring < 0 || frames == null || !frames.hasRoom()) return;

        frames.add(endNanos, measuring, millis, cpuMillis, gpuMillis,
                FrameTelemetry.lastTickMs(), FrameTelemetry.lastServerMs(),
                FrameTelemetry.lastChunkMs(), FrameTelemetry.lastRenderMs(),
                FrameTelemetry.lastGenesisMs());
        cpuSum += cpuMillis;
        if (gpuMillis > 0.0F) {
            gpuSum += gpuMillis;
            gpuSamples++;
        }
    }

    /**
     * The previous and old positions and rotations are set to the new pose, so interpolation
     * between ticks cannot blend back toward where the marker was. The position is stored at feet
     * level, one eye height below the pose's eye Y.
     */
    private static void fly(Entity eye, double[] pose) {
        double feet = pose[1] - eye.getEyeHeight();
        eye.setPos(pose[0], feet, pose[2]);
        eye.xo = pose[0];
        eye.yo = feet;
        eye.zo = pose[2];
        eye.xOld = pose[0];
        eye.yOld = feet;
        eye.zOld = pose[2];
        eye.setDeltaMovement(Vec3.ZERO);
        float yaw = (float) pose[3];
        // Pitch is held to [-90, 90] whatever the course returns.
        float pitch = Mth.clamp((float) pose[4], -90.0F, 90.0F);
        eye.setYRot(yaw);
        eye.yRotO = yaw;
        eye.setXRot(pitch);
        eye.xRotO = pitch;
    }

    // ---- finishing ---------------------------------------------------------

    private static void finish(boolean report) {
        // Cleared first so that frame() stops recording and tick() stops driving the course while
        // the run is taken apart.
        running = false;
        // The section totals are read before this run's claim on the section timing is released.
        String sections = FrameSections.active() && FrameSections.totalFrames() > 0
                ? FrameSections.totalsJson() : null;
        String dearest = sections == null ? null : FrameSections.totalsSummary(6);
        float[] sectionMs = null;
        if (sections != null) {
            FrameSections.Section[] all = FrameSections.Section.values();
            sectionMs = new float[all.length];
            for (int i = 0; i < all.length; i++) {
                sectionMs[i] = FrameSections.totalCpuMs(all[i]);
            }
        }
        FrameSections.require("benchmark", false);

        Minecraft minecraft = Minecraft.getInstance();
        // Ends the open scene. The range check covers a finish before any stage was entered.
        if (segment >= 0 && segment < scenes.size()) endScene(minecraft, scenes.get(segment));
        BenchmarkPlan flown = plan;
        boolean standard = flown != null && flown.standard();
        Consumer<Boolean> after = done;
        plan = null;
        done = null;

        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        // The view goes back to the player even when no report follows.
        if (camera != null) {
            minecraft.setCameraEntity(player);
            camera = null;
        }
        if (level != null) {
            level.setRainLevel(savedRain);
            level.setThunderLevel(savedThunder);
        }
        // Contributors restore their settings before the options are unpinned, the reverse of the
        // order in begin.
        forEachContributor(BenchmarkContributor::endCourse);
        BenchmarkOptions.unpin(minecraft);

        FrameColumns frames = columns;
        int count = frames == null ? 0 : frames.count;
        for (int i = 0; i < scenes.size(); i++) {
            // Stages the run never measured get an empty range at the end of the recorded frames.
            // These are the stages after the current one, and the current one if it was still in
            // its lead-in. Stopping at 400 frames while scene 1 of 3 is settling gives sceneStart
            // = {0, 400, 400, 400}.
            if (i > segment || (i == segment && measuring != segment)) sceneStart[i] = count;
        }
        // The extra last slot closes the final stage's range, so stage i always spans
        // sceneStart[i] to sceneStart[i + 1].
        sceneStart[scenes.size()] = count;

        // A stop, an interruption, a missing plan or fewer than 10 recorded frames ends the run
        // without a report. The pause log is disarmed on both paths.
        if (!report || frames == null || count < 10 || flown == null) {
            GcPauseLog.disarm();
            GenesisCore.LOGGER.info("Genesis benchmark stopped without a report");
            if (after != null) after.accept(false);
            return;
        }

        // GC pauses logged during the run are charged to the frames they fell in, by name.
        GcPauseLog.disarm();
        for (int i = 0, n = GcPauseLog.count(); i < n; i++) {
            frames.chargePause(GcPauseLog.endNanos(i), GcPauseLog.millis(i), GcPauseLog.name(i));
        }
        List<String> names = new ArrayList<>(scenes.size());
        boolean[] gpuScenes = new boolean[scenes.size()];
        for (int i = 0; i < scenes.size(); i++) {
            names.add(scenes.get(i).label().getString());
            gpuScenes[i] = flown.segments().get(i).stage().gpu();
        }
        // The elapsed time runs from the first measured stage to the finish, so it includes the
        // lead-ins of every later stage.
        double seconds = (System.nanoTime() - startNanos) / 1.0E9;
        // CPU time is averaged over every recorded frame. GPU time is averaged only over frames
        // that reported a positive GPU time, and is 0 when none did.
        BenchmarkResult result = BenchmarkResult.of(frames.frame, count, sceneStart, names, gpuScenes, seconds,
                cpuSum / count, gpuSamples == 0 ? 0.0 : gpuSum / gpuSamples,
                FrameTelemetry.totalGcPauses() - gcPausesAtStart,
                FrameTelemetry.totalGcMillis() - gcMillisAtStart,
                FrameTelemetry.totalAllocated() - allocatedAtStart,
                renderer());

        // The configured factor, or 2.0 while the config is not loaded.
        float factor = (float) spikeFactor();
        List<SpikeReport.Spike> spikes = SpikeReport.find(frames, factor);
        RunTrace trace = RunTrace.of(frames, names);
        last = result;
        lastSpikes = List.copyOf(spikes);
        lastSections = sectionMs;
        lastTrace = trace;
        lastStandard = standard;
        GenesisCore.LOGGER.info("Genesis benchmark ({} course): {}; CPU {}, GPU {}, smooth {}%; {} spikes over {}x",
                standard ? "standard" : "world", result.summary(), result.cpuScore(), result.gpuScore(),
                result.smoothness(), spikes.size(), factor);
        if (dearest != null) {
            GenesisCore.LOGGER.info("Genesis benchmark, dearest parts of a frame on the render thread (ms): {}",
                    dearest);
        }
        // Logged every run: a stage whose camera kept landing inside a wall measured the wall.
        if (cameraBuried == 0) {
            GenesisCore.LOGGER.info("Genesis benchmark camera clear of blocks in all {} checks", cameraChecks);
        } else {
            GenesisCore.LOGGER.warn("Genesis benchmark camera inside a block in {} of {} checks, first: {}",
                    cameraBuried, cameraChecks, firstBuried);
        }
        // Whether the profile was kept is passed to the report screen.
        boolean kept = BenchmarkProfile.offer(BenchmarkProfile.of(
                result, trace.breakdown(), LocalDateTime.now().toString(), standard));
        if (GenesisCoreClientConfig.on(GenesisCoreClientConfig.SAVE_REPORTS)) {
            BenchmarkFiles.save(minecraft, result, lastSpikes, factor, trace, standard, sections);
        }
        minecraft.setScreen(new BenchmarkReportScreen(null, result, lastSpikes, trace, standard, kept));
        if (after != null) after.accept(true);
    }

    private static double spikeFactor() {
        try {
            return GenesisCoreClientConfig.SPIKE_FACTOR.getAsDouble();
        } catch (IllegalStateException notLoadedYet) {
            return 2.0D;
        }
    }

    /**
     * The display name of the loaded Sodium-family renderer (Sodium, Embeddium, Rubidium), or
     * "Vanilla" when none of them is loaded.
     */
    static String renderer() {
        // The first of these ids that is loaded names the renderer.
        for (String id : new String[] {"sodium", "embeddium", "rubidium"}) {
            if (ModList.get().isLoaded(id)) {
                return ModList.get().getModContainerById(id)
                        .map(container -> container.getModInfo().getDisplayName()).orElse(id);
            }
        }
        return "Vanilla";
    }

    // ---- the banner ----------------------------------------------------------

    /**
     * While the plan covers the screen, the stage is announced over a dark fill with what it tests;
     * otherwise a strip at the top shows the stage and the run's progress.
     */
    static void drawBanner(GuiGraphicsExtractor graphics, Font font) {
        BenchmarkPlan current = plan;
        if (current == null || segment < 0 || segment >= scenes.size()) return;
        float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        double seconds = (tick + partial) / 20.0;
        BenchmarkStage stage = current.segments().get(segment).stage();
        Component title = Component.translatable(KEY + "banner",
                segment + 1, scenes.size(), scenes.get(segment).label());

        float cover = current.cover(seconds);
        if (cover > 0.0F) {
            // Cover 0.5 gives alpha 128 of a black fill.
            int alpha = Math.round(cover * 255.0F);
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha << 24);
            // Text alpha stays at least 8, so the title never reaches full transparency while the
            // cover shows.
            int textAlpha = Math.max(8, alpha) << 24;
            int y = graphics.guiHeight() / 2 - 12;
            graphics.centeredText(font, title, graphics.guiWidth() / 2, y, textAlpha | 0x6FC3DF);
            graphics.centeredText(font,
                    Component.translatable(KEY + "stage." + stage.id() + ".tests"),
                    graphics.guiWidth() / 2, y + 14, textAlpha | 0x8C95A3);
            return;
        }

        // Progress is the share of the course length flown, held to [0, 1].
        float progress = Mth.clamp((float) (seconds / current.length()), 0.0F, 1.0F);
        // The strip is at least 180 wide, or the title plus 8 on each side.
        int width = Math.max(180, font.width(title) + 16);
        int x = (graphics.guiWidth() - width) / 2;
        int y = 6;
        PerfTheme.panel(graphics, x, y, width, 26);
        graphics.centeredText(font, title, x + width / 2, y + 7, PerfTheme.TEXT);
        PerfTheme.bar(graphics, x + 6, y + 18, width - 12, 4, progress, PerfTheme.ACCENT);
    }

    /** A course stage: stages the world for it and runs the contributors' overlays alongside. */
    private record CourseScene(BenchmarkStage stage, int settleTicks,
            List<BenchmarkScene> overlays) implements BenchmarkScene {

        @Override
        public Component label() {
            return Component.translatable(KEY + "stage." + stage.id());
        }

        @Override
        public float rain() {
            return stage.rain();
        }

        @Override
        public float thunder() {
            return stage.thunder();
        }

        @Override
        public void begin(Minecraft minecraft) {
            // The world is staged for the stage before any overlay begins.
            BenchmarkWorld.stage(stage, settleTicks);
            for (BenchmarkScene overlay : overlays) {
                try {
                    overlay.begin(minecraft);
                } catch (RuntimeException failure) {
                    GenesisCore.LOGGER.warn("Benchmark overlay {} failed to start",
                            overlay.label().getString(), failure);
                }
            }
        }

        @Override
        public void tick(Minecraft minecraft, ClientLevel level, LocalPlayer player, int sceneTick) {
            // Overlay ticks are not caught one by one. A failure skips the remaining overlays for
            // that tick and is logged by the caller.
            for (BenchmarkScene overlay : overlays) overlay.tick(minecraft, level, player, sceneTick);
        }

        @Override
        public void end(Minecraft minecraft) {
            for (BenchmarkScene overlay : overlays) {
                try {
                    overlay.end(minecraft);
                } catch (RuntimeException failure) {
                    GenesisCore.LOGGER.warn("Benchmark overlay {} failed to restore",
                            overlay.label().getString(), failure);
                }
            }
        }
    }
}
