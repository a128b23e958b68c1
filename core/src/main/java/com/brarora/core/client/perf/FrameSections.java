package com.brarora.core.client.perf;

import com.brarora.core.perf.GenesisProfiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.profiling.metrics.MetricCategory;

import org.jspecify.annotations.Nullable;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL33C;

/**
 * CPU and GPU time per frame, split into sections.
 * <ul>
 *   <li><b>CPU sections</b> — classified from the vanilla profiler's own pushes, by wrapping the
 *       frame's {@code ProfilerFiller}.</li>
 *   <li><b>GPU sections</b> — timestamp queries taken at the same section changes, read back
 *       {@linkplain #RING a few frames} later.</li>
 * </ul>
 *
 * <h3>Opting in</h3>
 * Measuring runs only while at least one owner {@linkplain #require requires} it; while nothing
 * does, this is inert.
 *
 * <h3>Reading it</h3>
 * One-second windows, so {@code cpuMs}/{@code gpuMs} are stable rather than flickering every frame.
 *
 * <p>Render-thread only, so plain fields rather than atomics.
 */
public final class FrameSections {
    /** Every section a frame is divided into. */
    public enum Section {
        PREP("prep"), CHUNKS("chunks"), CHUNK_BUILD("chunk_build"), CHUNK_UPLOAD("chunk_upload"),
        LIGHT("light"), TERRAIN("terrain"), ENTITIES("entities"), BLOCK_ENTITIES("block_entities"),
        FEATURES("features"), PARTICLES("particles"), SKY("sky"), WORLD_OTHER("world_other"),
        HAND("hand"), GENESIS("genesis"), NEURAL("neural"), HUD("hud"),
        MOD_HOOKS("mod_hooks"), TICK("tick"),
        PRESENT("present"), WAIT("wait"), GPU_WAIT("gpu_wait"), OTHER("other");

        /** Stable identifier for structured output such as {@link #totalsJson}. */
        private final String key;

        Section(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }

        /** Everything nested in one of these sections is that section's time too. */
        boolean sticky() {
            return this == TICK
                    || this == HUD
                    || this == PRESENT
                    || this == WAIT
                    || this == GPU_WAIT
                    || this == GENESIS
                    || this == NEURAL;
        }
    }

    private static final Section[] SECTIONS = Section.values();
    private static final int COUNT = SECTIONS.length;

    /**
     * Which section every mark the game pushes means. Absent marks keep the section they were pushed
     * inside — marks nest, and a sub-step is part of the work that called it.
     */
    private static final Map<String, Section> MARKS = new HashMap<>();

    /**
     * If a name is marked twice, the later section wins.
     */
    private static void mark(Section section, String... names) {
        for (String name : names) {
            MARKS.put(name, section);
        }
    }

    static {
        mark(Section.OTHER, "frame", "render", "gpuAsync", "fpsUpdate");
        mark(Section.PREP,
                "update", "extract", "camera", "matrices", "fog", "pick",
                "levelRenderer", "repositionCamera", "updateSOG", "applyFrustum",
                "setupFrameGraph", "prepareDispatchers");
        mark(Section.CHUNKS, "cullTerrain", "prepareChunkDraws", "camera_setup", "chunk_render_lists");
        mark(Section.CHUNK_BUILD,
                "compileSections", "populateSectionsToCompile", "compileSectionSynchronously",
                "scheduleAsyncCompile", "scheduleTranslucentResort",
                "chunk_update", "chunk_render_tick", "translucent_triggering");
        mark(Section.CHUNK_UPLOAD, "Upload Global Buffers", "chunk_upload", "upload_vertices", "upload_indices");
        mark(Section.LIGHT, "populateLightUpdates", "runLightUpdates");
        mark(Section.TERRAIN, "solidTerrain", "translucentTerrain");
        mark(Section.ENTITIES, "entities");
        mark(Section.BLOCK_ENTITIES, "blockEntities");
        mark(Section.FEATURES,
                "submitFeatures", "renderSolidFeatures", "renderTranslucentFeatures",
                "blockOutline", "blockBreaking");
        mark(Section.PARTICLES, "particles");
        mark(Section.SKY, "sky", "weather", "cloud", "border");
        mark(Section.WORLD_OTHER, "world");
        mark(Section.HAND, "hand", "screenEffects");
        mark(Section.HUD, "gui", "inGameGui", "overlay", "screen", "toasts");
        mark(Section.TICK,
                "tick", "scheduledPacketProcessing", "scheduledExecutables",
                "waitForServer", "textures", "sound", "mouse", "Keybindings", "keyboard");
        mark(Section.PRESENT, "present", "swapBuffers");
        // the frame limiter's sleep
        mark(Section.WAIT, "frameLimiter");
        mark(Section.GPU_WAIT, "wait_for_gpu");
    }

    /** One profiled pass, with its CPU and GPU time averaged per frame over the session totals. */
    public record Pass(String name, float cpuMs, float gpuMs) {
    }

    private FrameSections() {
    }

    /**
     * The owners that want this measured. A set rather than a count, so one owner asking twice is
     * still one demand.
     */
    private static final Set<String> demands = new HashSet<>();

    /** The profiler is live for this frame ({@code frameProfiler} passed through the filler). */
    private static boolean measuring;

    /**
     * Keyed on identity, not name: two timers that happen to share a name must still be two rows.
     */
    private static final Map<GenesisProfiler.Timer, Integer> passIds = new IdentityHashMap<>();

    /** New passes after this many are ignored. */
    private static final int PASSES = 64;

    private static final String[] passNames = new String[PASSES];
    private static final long[] passCpuTotal = new long[PASSES];
    private static final long[] passGpuTotal = new long[PASSES];

    /**
     * The pass whose closing timestamp is being taken, 1-based, 0 otherwise. Lets that end stamp be
     * attributed to the pass rather than to whatever surrounds it.
     */
    private static int closingPass;

    /** Depth of nested timed passes on the render thread — 0 outside any. */
    private static int passDepth;

    /** The thread measuring started on; passes on other threads are ignored. */
    private static @Nullable Thread renderThread;

    /**
     * Books render-thread passes under {@code GENESIS} and adds each pass's CPU time to its total.
     */
    private static final GenesisProfiler.PassListener PASS_LISTENER = new GenesisProfiler.PassListener() {
        @Override
        public void begin() {
            if (Thread.currentThread() != renderThread) {
                return;
            }

            // Only the outermost pass opens GENESIS; nested passes add their CPU time to their own
            // totals but leave the section stack alone.
            if (passDepth++ == 0) {
                push(Section.GENESIS);
            }
        }

        @Override
        public void end(GenesisProfiler.Timer timer, long nanos) {
            // An end with no matching begin, such as a pass that began before measuring started,
            // is ignored so passDepth never goes negative.
            if (Thread.currentThread() != renderThread || passDepth == 0) {
                return;
            }

            int id = passId(timer);
            if (id >= 0) {
                passCpuTotal[id] += nanos;
            }

            // Only the outermost pass closes GENESIS, and only if it is still the innermost span.
            // closingPass is set around the pop because pop switches sections and takes the GPU
            // stamp, which then records this pass. An unnumbered pass (id -1) stores 0, meaning
            // none.
            if (--passDepth == 0 && depth > 0 && stack[depth] == Section.GENESIS) {
                closingPass = id + 1;
                pop();
                closingPass = 0;
            }
        }
    };

    /** Measuring runs while at least one owner requires it. */
    public static void require(String who, boolean on) {
        if (on) {
            demands.add(who);
        } else {
            demands.remove(who);
        }
    }

    public static boolean active() {
        return measuring;
    }

    public static void setGpuTiming(boolean on) {
        gpu = on;
    }

    /**
     * Ends the previous frame's measurement and begins the next. Returns what the caller profiles
     * through: {@code made} unchanged while nothing requires measuring, otherwise this class's filler,
     * combined with {@code made} unless {@code made} is the inactive profiler.
     */
    public static ProfilerFiller frameProfiler(ProfilerFiller made) {
        boolean wanted = !demands.isEmpty();

        // The previous frame is closed and counted before deciding anything, so the last frame
        // before turning off is still counted.
        if (measuring) {
            endFrame();
        }

        if (!wanted) {
            if (measuring) {
                measuring = false;
                GenesisProfiler.listen(null);
                // Only window state is cleared. Session totals, spike statistics and pass ids
                // remain until resetTotals.
                clear();
            }
            return made;
        }

        if (!measuring) {
            // The thread is captured when measuring starts, and pass events from any other thread
            // are ignored from then on.
            renderThread = Thread.currentThread();
            GenesisProfiler.listen(PASS_LISTENER);
        }

        measuring = true;
        beginFrame();

        // The inactive profiler is not combined, so the filler is called directly.
        return made == InactiveProfiler.INSTANCE ? FILLER : ProfilerFiller.combine(made, FILLER);
    }

    /**
     * Open a span for time with no vanilla profiler mark underneath. {@code exit} must name the same
     * section.
     */
    public static void enter(Section section) {
        if (measuring) {
            push(section);
        }
    }

    /** Pairs with {@link #enter}; ignored unless the innermost open span is this one. */
    public static void exit(Section section) {
        if (measuring && depth > 0 && stack[depth] == section) {
            pop();
        }
    }

    /** Average CPU time per frame in the last complete window. */
    public static float cpuMs(Section section) {
        return cpuMs[section.ordinal()];
    }

    /** Average GPU time per frame in the last complete window. */
    public static float gpuMs(Section section) {
        return gpuMs[section.ordinal()];
    }

    /** Clears the spike statistics, the section and pass totals and their frame counts. */
    public static void resetTotals() {
        Arrays.fill(spikeExcess, 0L);
        spikeFrames = 0L;
        Arrays.fill(cpuTotal, 0L);
        Arrays.fill(gpuTotal, 0L);
        Arrays.fill(passCpuTotal, 0L);
        Arrays.fill(passGpuTotal, 0L);
        totalFrames = 0L;
        totalGpuFrames = 0L;
    }

    public static float totalCpuMs(Section section) {
        // Nanoseconds go to milliseconds per frame. For example, 30,000,000 ns over 10 frames
        // gives 3.0 ms.
        return totalFrames == 0L ? 0.0F : cpuTotal[section.ordinal()] / 1_000_000.0F / totalFrames;
    }

    public static float totalGpuMs(Section section) {
        return totalGpuFrames == 0L ? 0.0F : gpuTotal[section.ordinal()] / 1_000_000.0F / totalGpuFrames;
    }

    /** Per-section average CPU and GPU milliseconds over the totals, as a JSON object keyed by section. */
    public static String totalsJson() {
        StringBuilder out = new StringBuilder(64 * COUNT).append('{');
        for (Section section : SECTIONS) {
            // The comma goes before every entry except the first, keeping the JSON valid.
            if (section.ordinal() > 0) {
                out.append(", ");
            }
            out.append('"').append(section.key()).append("\": {\"cpu\": ")
                    .append(String.format(Locale.ROOT, "%.3f", totalCpuMs(section)))
                    .append(", \"gpu\": ")
                    .append(String.format(Locale.ROOT, "%.3f", totalGpuMs(section))).append('}');
        }
        return out.append('}').toString();
    }

    /** The {@code count} costliest sections by total CPU time, WAIT and OTHER left out. */
    public static String totalsSummary(int count) {
        Section[] order = SECTIONS.clone();
        Arrays.sort(order, (first, second) -> Float.compare(totalCpuMs(second), totalCpuMs(first)));
        StringBuilder out = new StringBuilder();
        int shown = 0;
        for (Section section : order) {
            // Skipped sections do not use up the count, so up to count other sections are listed.
            if (section != Section.WAIT && section != Section.OTHER && shown < count) {
                out.append(shown++ == 0 ? "" : ", ").append(section.key()).append(' ')
                        .append(String.format(Locale.ROOT, "%.2f", totalCpuMs(section)));
            }
        }
        return out.toString();
    }

    /** Every pass with measured time, costliest first. */
    public static List<Pass> passes() {
        List<Pass> out = new ArrayList<>(passIds.size());
        // The PASSES bound keeps ids within the fixed arrays. Passes with no time in either total
        // are left out.
        for (int id = 0; id < passIds.size() && id < PASSES; id++) {
            float cpuMs = totalFrames == 0L ? 0.0F : passCpuTotal[id] / 1_000_000.0F / totalFrames;
            float gpuMs = totalGpuFrames == 0L ? 0.0F : passGpuTotal[id] / 1_000_000.0F / totalGpuFrames;
            if (cpuMs > 0.0F || gpuMs > 0.0F) {
                out.add(new Pass(passNames[id], cpuMs, gpuMs));
            }
        }
        out.sort((first, second) -> Float.compare(second.cpuMs() + second.gpuMs(), first.cpuMs() + first.gpuMs()));
        return out;
    }

    /** The timer's index, assigned on first sight; -1 once {@link #PASSES} are taken. */
    private static int passId(GenesisProfiler.Timer timer) {
        Integer known = passIds.get(timer);
        if (known != null) {
            return known;
        }
        int id = passIds.size();
        // Once the table is full, new timers get no id. Their CPU time is dropped, and their
        // closing stamps book no pass GPU time.
        if (id >= PASSES) {
            return -1;
        }
        passIds.put(timer, id);
        passNames[id] = timer.name();
        return id;
    }

    /** Frames whose CPU time, WAIT excluded, went over twice the usual frame. */
    public static long spikeFrames() {
        return spikeFrames;
    }

    /** This section's average excess over its usual time in spike frames. */
    public static float spikeExcessMs(Section section) {
        return spikeFrames == 0L ? 0.0F : spikeExcess[section.ordinal()] / 1_000_000.0F / spikeFrames;
    }

    /** Frames measured since the totals were last reset. */
    public static long totalFrames() {
        return totalFrames;
    }

    /** Frames averaged into the last window — the denominator next to the averages. */
    public static float frames() {
        return frames;
    }

    private static void beginFrame() {
        long now = System.nanoTime();
        // Spans still open from the last frame are discarded, and each frame starts at depth 0 in
        // OTHER.
        depth = 0;
        passDepth = 0;
        stack[0] = Section.OTHER;
        current = Section.OTHER;
        since = now;
        // This is the baseline for the profiler time that switchTo moves into GENESIS.
        genesisSince = GenesisProfiler.runningNanos(GenesisProfiler.Scope.CLIENT);

        // A windowStart of 0 means no window is open. It is 0 at start and after clear.
        if (windowStart == 0L) {
            windowStart = now;
        }

        if (gpu) {
            collectGpu();

            int slot = ringSlot;
            // The slot is reused only after its results are dropped. Otherwise the next readback
            // would mix two frames.
            if (pending[slot]) {
                // Full ring: this slot is reused before its results were read — drop that sample.
                pending[slot] = false;
            }

            queryCount[slot] = 0;
            // The opening stamp is the reference point. Its section is never booked, because
            // readback starts differencing at the second stamp.
            timestamp(Section.OTHER);
        }
    }

    private static void endFrame() {
        // Switching to OTHER books the running section's time up to now and takes its closing GPU
        // stamp.
        switchTo(Section.OTHER, System.nanoTime());

        // A frame needs at least two stamps to give one difference, and the first is only the
        // start reference. A frame with fewer is not queued, and its slot is reused next frame.
        if (gpu && queryCount[ringSlot] > 1) {
            pending[ringSlot] = true;
            ringSlot = (ringSlot + 1) % RING;
        }

        // A spike is a frame whose CPU time, WAIT excluded, is over twice the usual frame. Spikes are
        // kept out of the usual means so the baseline describes typical frames.
        long frame = 0L;
        for (int i = 0; i < COUNT; i++) {
            frame += cpuFrame[i];
        }

        long waited = cpuFrame[Section.WAIT.ordinal()];
        // The first 60 frames are never spikes, so usualFrame has time to settle from 0. With
        // usualFrame at 8 ms, 17 ms of non-WAIT time is a spike and 15 ms is not.
        boolean spike = totalFrames > 60L && frame - waited > 2.0F * usualFrame;
        if (spike) {
            spikeFrames++;
        }

        for (int i = 0; i < COUNT; i++) {
            if (spike) {
                // Only time over the usual amount counts, and sections that came in under their
                // usual time add nothing.
                spikeExcess[i] += Math.max(0L, cpuFrame[i] - (long) usual[i]);
            } else {
                // This is an exponential moving average with weight 0.05. If usual is 10 ms and
                // this frame took 20 ms, usual becomes 10.5 ms.
                usual[i] += (cpuFrame[i] - usual[i]) * 0.05F;
            }

            cpuWindow[i] += cpuFrame[i];
            cpuTotal[i] += cpuFrame[i];
            cpuFrame[i] = 0L;
        }

        if (!spike) {
            // This updates the same way as usual, but on the frame total with WAIT excluded, and
            // only from typical frames.
            usualFrame += (frame - waited - usualFrame) * 0.05F;
        }

        framesInWindow++;
        totalFrames++;
        long now = System.nanoTime();

        // Averages update about once per second. For example, 60 ms of a section over 120 frames
        // gives 0.5 ms.
        if (now - windowStart >= WINDOW_NANOS && framesInWindow > 0) {
            for (int i = 0; i < COUNT; i++) {
                cpuMs[i] = cpuWindow[i] / 1_000_000.0F / framesInWindow;
                gpuMs[i] = gpuFramesInWindow == 0 ? 0.0F : gpuWindow[i] / 1_000_000.0F / gpuFramesInWindow;
                cpuWindow[i] = 0L;
                gpuWindow[i] = 0L;
            }

            frames = framesInWindow;
            framesInWindow = 0;
            gpuFramesInWindow = 0;
            windowStart = now;
        }
    }

    private static void clear() {
        Arrays.fill(cpuFrame, 0L);
        Arrays.fill(cpuWindow, 0L);
        Arrays.fill(gpuWindow, 0L);
        Arrays.fill(cpuMs, 0.0F);
        Arrays.fill(gpuMs, 0.0F);
        Arrays.fill(pending, false);
        framesInWindow = 0;
        gpuFramesInWindow = 0;
        windowStart = 0L;
        frames = 0.0F;
    }

    private static final ProfilerFiller FILLER = new Filler();

    private static final class Filler implements ProfilerFiller {
        @Override
        public void startTick() {
        }

        @Override
        public void endTick() {
        }

        @Override
        public void push(String name) {
            FrameSections.push(classify(name, stack[depth]));
        }

        @Override
        public void push(Supplier<String> name) {
            // Supplier names are not evaluated; the span stays in the enclosing section
            FrameSections.push(stack[depth]);
        }

        @Override
        public void pop() {
            FrameSections.pop();
        }

        @Override
        public void popPush(String name) {
            replace(name);
        }

        @Override
        public void popPush(Supplier<String> name) {
            // Supplier names are not evaluated; the current section continues
        }

        @Override
        public void markForCharting(MetricCategory category) {
        }

        @Override
        public void incrementCounter(String name, int amount) {
        }

        @Override
        public void incrementCounter(Supplier<String> name, int amount) {
        }
    }

    /** Open a nested section: close the running one, start the new one. */
    private static void push(Section section) {
        // Beyond DEPTH - 1 levels, pushes are ignored.
        if (depth + 1 >= DEPTH) {
            return;
        }

        stack[++depth] = section;

        switchTo(section, System.nanoTime());
    }

    private static void pop() {
        if (depth == 0) {
            return;
        }

        depth--;
        switchTo(stack[depth], System.nanoTime());
    }

    /** {@code popPush} on one name: replaces the innermost section. */
    private static void replace(String name) {
        // At depth 0 there is nothing to replace, so the mark is opened as a nested span.
        if (depth == 0) {
            // Unbalanced push/pop pair in calling code — recover rather than corrupt the section stack
            push(classify(name, stack[0]));
            return;
        }

        // The replaced span is gone, so the new name is classified against its parent. A sticky
        // parent still absorbs it.
        Section section = classify(name, stack[depth - 1]);
        stack[depth] = section;

        switchTo(section, System.nanoTime());
    }

    private static Section classify(String name, Section around) {
        // Sticky sections absorb everything nested in them, even marks listed in MARKS.
        if (around.sticky()) {
            return around;
        }

        Section named = MARKS.get(name);
        if (named != null) {
            return named;
        }

        // NeoForge's own marks count as mod hooks; other unknown marks stay in the enclosing section.
        return name.startsWith("neoforge_") ? Section.MOD_HOOKS : around;
    }

    /** Where the last CPU span ended — the current section's time runs from here to now. */
    private static long since;

    /**
     * The profiler's running client nanos at the last switch. Time it reports since then is moved out
     * of the running section into GENESIS.
     */
    private static long genesisSince;

    private static void switchTo(Section next, long now) {
        // No switch means no stamp, so back-to-back spans of one section merge into one interval
        // on both CPU and GPU.
        if (next == current) {
            return;
        }

        long genesis = GenesisProfiler.runningNanos(GenesisProfiler.Scope.CLIENT);
        long genesisNanos = genesis - genesisSince;
        genesisSince = genesis;

        long spent = now - since;
        // Profiler time is clamped to [0, spent], so a section never goes negative. For example, 3
        // ms spent with 5 ms reported moves 3 ms to GENESIS and leaves 0 in the running section.
        long moved = Math.min(spent, Math.max(0L, genesisNanos));
        cpuFrame[current.ordinal()] += spent - moved;
        cpuFrame[Section.GENESIS.ordinal()] += moved;

        // This stamp ends the section that was running, and the GPU time since the previous stamp
        // is booked to it.
        if (gpu) {
            timestamp(current);
        }

        current = next;
        since = now;
    }

    // ------------------------------------------------------------- GPU

    /** Timestamps per frame; later ones are dropped. */
    private static final int QUERIES = 128;

    /** Frames of timestamps in flight; results are read back this many frames late at most. */
    private static final int RING = 4;

    private static final long WINDOW_NANOS = 1_000_000_000L;

    private static final int DEPTH = 128;

    private static final Section[] stack = new Section[DEPTH];
    private static int depth;
    private static Section current = Section.OTHER;

    private static final long[] cpuFrame = new long[COUNT];
    private static final long[] cpuWindow = new long[COUNT];

    private static final long[] gpuWindow = new long[COUNT];

    private static int framesInWindow;
    private static int gpuFramesInWindow;
    private static long windowStart;

    private static final float[] cpuMs = new float[COUNT];
    private static final float[] gpuMs = new float[COUNT];
    private static float frames;

    private static final long[] cpuTotal = new long[COUNT];
    private static final long[] gpuTotal = new long[COUNT];
    private static long totalFrames;
    /** Frames whose GPU timestamps have been read back. */
    private static long totalGpuFrames;

    /** Per-section mean over typical frames only (spike frames excluded) — the spike excess's baseline. */
    private static final float[] usual = new float[COUNT];
    /** Moving average of the typical frame's CPU total, WAIT excluded — the spike test's baseline. */
    private static float usualFrame;
    private static final long[] spikeExcess = new long[COUNT];
    private static long spikeFrames;

    /** Whether GPU timestamps are recorded; see {@link #setGpuTiming}. */
    private static boolean gpu = true;

    private static int[][] queries;

    /** Section closed at each timestamp, parallel to {@code queries} — differences of stamps are its times. */
    private static final byte[][] querySections = new byte[RING][QUERIES];

    /** The 1-based pass each timestamp closed, 0 for none, parallel to {@code queries}. */
    private static final byte[][] queryPasses = new byte[RING][QUERIES];

    private static final int[] queryCount = new int[RING];
    private static final boolean[] pending = new boolean[RING];
    private static int ringSlot;

    /** Record a GPU timestamp closing {@code closing}; one query per section change. */
    private static void timestamp(Section closing) {
        int slot = ringSlot;
        int n = queryCount[slot];

        // Past QUERIES stamps, further sections get no GPU time this frame; the CPU side is
        // unaffected.
        if (n >= QUERIES) {
            return;
        }

        // Query objects are created on first use, on the thread holding the GL context. All RING
        // slots are allocated at once.
        if (queries == null) {
            queries = new int[RING][QUERIES];
            for (int[] ring : queries) {
                GL15C.glGenQueries(ring);
            }
        }

        GL33C.glQueryCounter(queries[slot][n], GL33C.GL_TIMESTAMP);
        // Ordinals and 1-based pass ids (up to PASSES) fit in a byte.
        querySections[slot][n] = (byte) closing.ordinal();
        queryPasses[slot][n] = (byte) closingPass;
        queryCount[slot] = n + 1;
    }

    /** Read back pending frames, oldest first; stop at the first whose results aren't available yet. */
    private static void collectGpu() {
        if (queries == null) {
            return;
        }

        // The current slot, if still pending, holds the oldest frame: it is read first.
        for (int i = 0; i < RING; i++) {
            int slot = (ringSlot + i) % RING;
            if (!pending[slot]) {
                continue;
            }

            int n = queryCount[slot];
            // Only the frame's last stamp is polled; once it reports available, the earlier stamps
            // are read.
            int ready = GL15C.glGetQueryObjecti(queries[slot][n - 1], GL15C.GL_QUERY_RESULT_AVAILABLE);

            // Never wait on the GPU: unfinished results are read on a later frame
            if (ready == 0) {
                // Returning here leaves this slot and any later ones pending for a later frame.
                return;
            }

            long previous = GL33C.glGetQueryObjecti64(queries[slot][0], GL33C.GL_QUERY_RESULT);

            // Differences of absolute stamps give each closed section's time
            for (int q = 1; q < n; q++) {
                long time = GL33C.glGetQueryObjecti64(queries[slot][q], GL33C.GL_QUERY_RESULT);
                // A stamp earlier than the previous one counts as 0, not as negative time.
                long spent = Math.max(0L, time - previous);
                gpuWindow[querySections[slot][q]] += spent;
                gpuTotal[querySections[slot][q]] += spent;
                if (queryPasses[slot][q] != 0) {
                    passGpuTotal[queryPasses[slot][q] - 1] += spent;
                }
                previous = time;
            }

            // GPU averages divide by frames actually read back, which lag the CPU frames by up to
            // RING.
            gpuFramesInWindow++;
            totalGpuFrames++;
            pending[slot] = false;
        }
    }

}
