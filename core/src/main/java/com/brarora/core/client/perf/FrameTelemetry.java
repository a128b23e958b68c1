/*
 * Measures frame pacing, where each frame's time goes, and garbage-collection and allocation
 * pressure. The RenderFrameEvent and ClientTickEvent hooks and the chunksBegin/chunksEnd calls
 * fill static counters that frameStart reads and rolls over each frame. The time between
 * consecutive frame starts goes into a ring buffer. Every 250 ms, refresh turns the last 5 s of
 * that buffer into the published figures and samples the JVM beans. All state is static and
 * unsynchronized, and nothing is measured unless wanted() is true; once it turns false, the next
 * frame start clears the frame state.
 */
package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;
import com.brarora.core.config.GenesisCoreClientConfig;
import com.brarora.core.perf.GenesisProfiler;
import com.mojang.blaze3d.systems.TimerQuery;
import com.sun.management.ThreadMXBean;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.jspecify.annotations.Nullable;

/**
 * Frame pacing, average FPS, 1% low, 0.1% low, per-frame CPU/GPU time and JVM pressure.
 *
 * <p>The frame hooks live on {@code RenderFrameEvent}; the render thread supplies the frames.</p>
 */
public final class FrameTelemetry {
    /**
     * Ring size: 4,096 entries hold the whole 5 s window up to about 819 FPS; above that, the ring
     * overwrites the oldest frames of the window.
     */
    private static final int CAPACITY = 4_096;
    private static final long WINDOW_NANOS = 5_000_000_000L;
    private static final long REFRESH_NANOS = 250_000_000L;
    /**
     * One slot per refresh: 240 × 0.25 s = 60 s, which is the span the per-minute getters sum
     * over.
     */
    private static final int GC_SLOTS = 240;

    // Frame pacing — ring buffer of frame durations and their end timestamps.
    private static final float[] frameMillis = new float[CAPACITY];
    /**
     * End time of each frame in System.nanoTime units, parallel to frameMillis, used to cut the
     * window at 5 s.
     */
    private static final long[] frameEnds = new long[CAPACITY];
    /**
     * Sort buffer for the lows, so the ring itself keeps its time order.
     */
    private static final float[] scratch = new float[CAPACITY];
    /**
     * Next slot to write; the newest frame sits at head - 1.
     */
    private static int head;
    private static int size;
    /**
     * Start time of the previous frame; 0 means no frame since the last reset, so the next start
     * only sets a baseline.
     */
    private static long lastStart;

    // Published, refreshed four times a second.
    private static float averageFps;
    private static float low1;
    private static float low01;
    private static float frameMs;
    private static float cpuMs;
    private static float gpuMs;
    /**
     * Stays false until a timer query or the utilization gauge has given a value; until then gpuMs
     * reports 0.
     */
    private static boolean gpuMeasured;
    private static float worstMs;
    /**
     * Exponential averages where 0 also means not yet seeded, so the first sample is taken as is.
     */
    private static float cpuSmoothed;
    private static float gpuSmoothed;

    // GPU timer query in flight, with a fallback to Minecraft's utilization gauge.
    private static TimerQuery.@Nullable FrameProfile pending;
    /**
     * True from beginProfile in frameStart until frameEnd, so frameEnd only ends a profile this
     * class began.
     */
    private static boolean timing;

    // JVM pressure.
    private static final List<GarbageCollectorMXBean> collectors = pauseCollectors();
    private static final @Nullable ThreadMXBean threads = allocationBean();
    /**
     * -1 means no baseline yet, so the first sample records zero new pauses instead of the
     * collectors' whole lifetime count.
     */
    private static long gcCount = -1L;
    private static long gcMillis;
    private static long allocated = -1L;
    private static long allocatedAt;
    private static long lastRefresh;
    /**
     * Written in a circle, one slot per refresh; the getters sum every slot, so a pause drops out
     * after 240 refreshes.
     */
    private static final int[] gcCountSlots = new int[GC_SLOTS];
    private static final int[] gcMillisSlots = new int[GC_SLOTS];
    private static int gcSlot;
    private static float allocationMbPerSecond;
    // Mean length of the pauses seen in the latest sample.
    private static long lastPauseMillis;

    // Frame attribution: where the milliseconds go.
    private static long tickStart;
    private static long tickNanos;
    private static long chunkStart;
    private static long chunkNanos;
    private static long renderNanos;
    private static long genesisAtStart;
    private static float lastTickMs;
    private static float lastChunkMs;
    private static float lastRenderMs;
    private static float lastGenesisMs;
    private static float lastServerMs;

    // Run totals.
    private static long totalGcPauses;
    private static long totalGcMillis;
    private static long totalAllocated;

    private FrameTelemetry() {
    }

    /**
     * Frame hooks bracket each frame; the tick hooks add client tick time into tickNanos, which
     * frameStart reads and zeroes.
     */
    public static void register(IEventBus gameEventBus) {
        gameEventBus.addListener(RenderFrameEvent.Pre.class, event -> frameStart());
        gameEventBus.addListener(RenderFrameEvent.Post.class, event -> frameEnd());
        gameEventBus.addListener(ClientTickEvent.Pre.class, event -> tickStart = System.nanoTime());
        gameEventBus.addListener(ClientTickEvent.Post.class, event -> {
            // Skips a Post with no Pre since the last Post; clearing tickStart stops a repeated
            // Post from adding the same time twice.
            if (tickStart != 0L) {
                tickNanos += System.nanoTime() - tickStart;
                tickStart = 0L;
            }
        });
    }

    // Who has asked for a measurement, by name.
    private static final Set<String> demands = new HashSet<>();

    /** Subscribe or unsubscribe {@code who} to frame telemetry. */
    public static void require(String who, boolean on) {
        // A set, so subscribing the same name twice needs only one unsubscribe.
        if (on) demands.add(who);
        else demands.remove(who);
    }

    /** Anyone asking at all? */
    public static boolean wanted() {
        // The overlay setting, a running benchmark or any named subscriber is enough to keep
        // measuring.
        return GenesisCoreClientConfig.on(GenesisCoreClientConfig.PERFORMANCE_OVERLAY)
            || GenesisBenchmark.running()
            || !demands.isEmpty();
    }

    /** Marks the start of the render thread's chunk pass. */
    public static void chunksBegin() {
        chunkStart = System.nanoTime();
    }

    /**
     * Adds this pass to chunkNanos, so several passes in one frame accumulate; an end with no
     * begin adds nothing.
     */
    public static void chunksEnd() {
        if (chunkStart != 0L) {
            chunkNanos += System.nanoTime() - chunkStart;
            chunkStart = 0L;
        }
    }

    /**
     * Closes the previous frame's interval and attribution, then starts the counters and GPU query
     * for the frame now beginning, and refreshes the published figures once 250 ms have passed.
     */
    private static void frameStart() {
        if (!wanted()) {
            // An old value would be stitched onto a fresh run.
            if (lastStart != 0L) reset();
            return;
        }
        long now = System.nanoTime();
        Minecraft minecraft = Minecraft.getInstance();
        long genesis = GenesisProfiler.runningNanos(GenesisProfiler.Scope.CLIENT);
        // The interval runs from one frame start to the next, so it covers everything between
        // frames, not only rendering.
        if (lastStart != 0L) {
            float millis = (now - lastStart) / 1_000_000F;
            record(millis, now);
            // CPU as vanilla defines it — the render thread's share of the interval between frames.
            float cpu = minecraft.getFrameTimeNs() / 1_000_000F;
            // Smoothing at 0.1 per frame: an average of 10 ms and a sample of 20 ms give 11 ms.
            cpuSmoothed = cpuSmoothed == 0F ? cpu : cpuSmoothed + (cpu - cpuSmoothed) * 0.1F;
            lastTickMs = tickNanos / 1_000_000F;
            lastChunkMs = chunkNanos / 1_000_000F;
            lastRenderMs = renderNanos / 1_000_000F; // previous frame's render piece — tiny interval attribution lag
            lastGenesisMs = (genesis - genesisAtStart) / 1_000_000F;
            lastServerMs = serverTickMs(minecraft);
            GenesisBenchmark.frame(millis, cpu, gpuSmoothed, now);
        }
        // Zeroed only after the attribution copies, so the counters collect just the frame now
        // starting.
        tickNanos = 0L;
        chunkNanos = 0L;
        renderNanos = 0L;
        genesisAtStart = genesis;
        lastStart = now;
        readGpu(minecraft);
        TimerQuery timer = TimerQuery.getInstance();
        // Starts a query only when none of ours is waiting and the shared timer is not already
        // recording.
        if (pending == null && !timer.isRecording()) {
            timer.beginProfile();
            timing = true;
        }
        if (now - lastRefresh >= REFRESH_NANOS) refresh(now);
    }

    /**
     * renderNanos is the time from this frame's start to its Post event; the next frameStart
     * copies it.
     */
    private static void frameEnd() {
        if (lastStart != 0L) renderNanos = System.nanoTime() - lastStart;
        if (timing) {
            timing = false;
            TimerQuery timer = TimerQuery.getInstance();
            // The profile waits in pending until a later readGpu finds its result ready.
            if (timer.isRecording()) pending = timer.endProfile();
        }
    }

    /** The integrated server's most recent tick time, or 0 when there is no integrated server. */
    private static float serverTickMs(Minecraft minecraft) {
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server == null) return 0F;
        long[] ticks = server.getTickTimesNanos();
        // floorMod picks the slot of the last finished tick and keeps the index in range; with a
        // tick count of 0 it picks the last slot.
        int last = Math.floorMod(server.getTickCount() - 1, ticks.length);
        return ticks[last] / 1_000_000F;
    }

    private static void readGpu(Minecraft minecraft) {
        TimerQuery.FrameProfile profile = pending;
        // An unfinished profile stays pending and is checked again at the next frame start.
        if (profile != null && profile.isDone()) {
            pending = null;
            long nanos = profile.get();
            // A zero reading leaves the average unchanged.
            if (nanos > 0L) {
                float gpu = nanos / 1_000_000F;
                // Smoothing at 0.2: an average of 10 ms and a reading of 20 ms give 12 ms.
                gpuSmoothed = gpuSmoothed == 0F ? gpu : gpuSmoothed + (gpu - gpuSmoothed) * 0.2F;
                gpuMeasured = true;
            }
        } else if (profile == null && !timing && minecraft.getGpuUtilization() > 0D && frameMs > 0F) {
            // Minecraft's own utilization gauge, scaled against our frame interval.
            gpuSmoothed = (float) (minecraft.getGpuUtilization() / 100D) * frameMs;
            gpuMeasured = true;
        }
    }

    /**
     * Once the ring is full, each new frame overwrites the oldest one, and size stops at CAPACITY.
     */
    private static void record(float millis, long end) {
        frameMillis[head] = millis;
        frameEnds[head] = end;
        head = (head + 1) % CAPACITY;
        if (size < CAPACITY) size++;
    }

    /**
     * Walks the ring from newest to oldest and stops at the first frame that ended more than 5 s
     * ago, so the figures cover only that window.
     */
    private static void refresh(long now) {
        lastRefresh = now;
        int count = 0;
        double sum = 0D;
        float worst = 0F;
        for (int i = 1; i <= size; i++) {
            // Adding CAPACITY keeps the index non-negative: with head 0 and i 1 the index is
            // 4,095.
            int index = (head - i + CAPACITY) % CAPACITY;
            if (now - frameEnds[index] > WINDOW_NANOS) break;
            float millis = frameMillis[index];
            scratch[count++] = millis;
            sum += millis;
            worst = Math.max(worst, millis);
        }
        // With no frame in the window, the previous frame figures are kept.
        if (count > 0) {
            // Frame count over the time they took: 300 frames summing 5,000 ms give 60 FPS.
            averageFps = (float) (count * 1_000D / sum);
            Arrays.sort(scratch, 0, count);
            // Sorting first hands BenchmarkResult.lowFps the window in ascending order.
            low1 = BenchmarkResult.lowFps(scratch, count, 0.01D);
            low01 = BenchmarkResult.lowFps(scratch, count, 0.001D);
            frameMs = (float) (sum / count);
            worstMs = worst;
        }
        cpuMs = cpuSmoothed;
        gpuMs = gpuMeasured ? gpuSmoothed : 0F;
        sampleJvm(now);
    }

    /**
     * Turns the collectors' cumulative counters into per-refresh deltas, and the thread allocation
     * counter into a rate.
     */
    private static void sampleJvm(long now) {
        long count = 0L;
        long millis = 0L;
        int n = collectors.size();
        for (int i = 0; i < n; i++) {
            GarbageCollectorMXBean bean = collectors.get(i);
            // A negative count or time, which the bean returns when the figure is undefined,
            // counts as 0.
            count += Math.max(0L, bean.getCollectionCount());
            millis += Math.max(0L, bean.getCollectionTime());
        }
        int newPauses = gcCount < 0L ? 0 : (int) (count - gcCount);
        int newMillis = gcCount < 0L ? 0 : (int) (millis - gcMillis);
        gcCount = count;
        gcMillis = millis;
        gcSlot = (gcSlot + 1) % GC_SLOTS;
        gcCountSlots[gcSlot] = newPauses;
        gcMillisSlots[gcSlot] = newMillis;
        // Integer mean: 2 pauses taking 15 ms give 7 ms; a refresh with no pause keeps the old
        // value.
        if (newPauses > 0) lastPauseMillis = newMillis / newPauses;
        totalGcPauses += newPauses;
        totalGcMillis += newMillis;
        ThreadMXBean bean = threads;
        if (bean != null) {
            long bytes = bean.getTotalThreadAllocatedBytes();
            // A negative total is skipped, and the previous baseline is kept.
            if (bytes >= 0L) {
                if (allocated >= 0L) {
                    // A delta of 5 MiB over 0.25 s gives 20 MB/s.
                    long delta = Math.max(0L, bytes - allocated);
                    totalAllocated += delta;
                    // Scaled by the time since the previous reading, which a slow frame stretches
                    // past the refresh interval.
                    allocationMbPerSecond = (float) (delta / 1_048_576D / ((now - allocatedAt) / 1_000_000_000D));
                }
                allocated = bytes;
                allocatedAt = now;
            }
        }
    }

    /**
     * Clears the frame ring, the windowed figures, the smoothed averages, the GPU query and the GC
     * and allocation baselines; run totals, subscribers and last-frame attribution stay.
     */
    public static void reset() {
        TimerQuery.FrameProfile profile = pending;
        if (profile != null) {
            profile.cancel();
            pending = null;
        }
        head = 0;
        size = 0;
        lastStart = 0L;
        averageFps = low1 = low01 = frameMs = worstMs = cpuSmoothed = gpuSmoothed = 0F;
        gpuMeasured = false;
        Arrays.fill(gcCountSlots, 0);
        Arrays.fill(gcMillisSlots, 0);
        gcCount = -1L;
        allocated = -1L;
        allocationMbPerSecond = 0F;
    }

    public static float averageFps() {
        return averageFps;
    }

    public static float low1() {
        return low1;
    }

    public static float low01() {
        return low01;
    }

    public static float frameMs() {
        return frameMs;
    }

    /** The slowest frame of the window. */
    public static float worstMs() {
        return worstMs;
    }

    public static float cpuMs() {
        return cpuMs;
    }

    public static float gpuMs() {
        return gpuMs;
    }

    /**
     * Sum over all 240 slots, which is about the last minute when refreshes come every 250 ms.
     */
    public static int gcPausesPerMinute() {
        int total = 0;
        for (int pauses : gcCountSlots) total += pauses;
        return total;
    }

    public static int gcMillisPerMinute() {
        int total = 0;
        for (int millis : gcMillisSlots) total += millis;
        return total;
    }

    /** Mean wall time of the most recent pauses. 0 until one lands. */
    public static long lastPauseMillis() {
        return lastPauseMillis;
    }

    public static float allocationMbPerSecond() {
        return allocationMbPerSecond;
    }

    // Frame-attribution snapshot (last completed frame).

    static float lastTickMs() {
        return lastTickMs;
    }

    static float lastChunkMs() {
        return lastChunkMs;
    }

    static float lastRenderMs() {
        return lastRenderMs;
    }

    static float lastGenesisMs() {
        return lastGenesisMs;
    }

    static float lastServerMs() {
        return lastServerMs;
    }

    // Run totals.

    static long totalGcPauses() {
        return totalGcPauses;
    }

    static long totalGcMillis() {
        return totalGcMillis;
    }

    static long totalAllocated() {
        return totalAllocated;
    }

    /**
     * Keeps collectors whose names contain neither Concurrent nor Cycles, and returns an
     * unmodifiable copy.
     */
    private static List<GarbageCollectorMXBean> pauseCollectors() {
        List<GarbageCollectorMXBean> found = new ArrayList<>();
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            String name = bean.getName();
            if (!name.contains("Concurrent") && !name.contains("Cycles")) found.add(bean);
        }
        return List.copyOf(found);
    }

    private static @Nullable ThreadMXBean allocationBean() {
        try {
            java.lang.management.ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            // Needs the com.sun.management extension and per-thread allocation support; without
            // them the allocation figures stay at 0.
            if (!(bean instanceof ThreadMXBean extended) || !extended.isThreadAllocatedMemorySupported()) return null;
            // Turns the counter on for the JVM if it is off, because getTotalThreadAllocatedBytes
            // reads it.
            if (!extended.isThreadAllocatedMemoryEnabled()) extended.setThreadAllocatedMemoryEnabled(true);
            return extended;
        } catch (RuntimeException | LinkageError failure) {
            GenesisCore.LOGGER.debug("No allocation counter on this JVM", failure);
            return null;
        }
    }
}
