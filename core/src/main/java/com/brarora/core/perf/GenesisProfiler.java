/*
 * Collects named timing spans per scope into a shared map of timers. start() and stop() bracket a
 * span: stop adds the elapsed nanos to the timer's current-tick bucket and to a per-scope running
 * total. An optional listener is notified around each span. roll(scope) closes the current tick
 * for every timer of that scope into a 200-slot ring, after first recording an empty span into the
 * floor timer. The read methods then derive mean, 95th-percentile and worst microseconds per tick
 * from the filled slots.
 */
package com.brarora.core.perf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

public final class GenesisProfiler {

    /**
     * Number of rolled ticks each timer keeps; older ticks are overwritten in ring order.
     */
    private static final int WINDOW = 200;

    public static final double SERVER_PER_PLAYER_MICROS = 300.0;

    public static final double SERVER_TICK_MICROS = 25_000.0;

    public static final double CLIENT_FRAME_SHARE = 0.15;

    private static final double NANOS_PER_MICRO = 1_000.0;

    public enum Scope {

        SERVER,

        CLIENT
    }

    public static final class Timer {
        private final String name;
        private final Scope scope;
        /**
         * Nanos and call count for the tick in progress, moved into the ring and zeroed by roll().
         */
        private long accumulator;
        private int calls;

        private final long[] nanos = new long[WINDOW];
        private final int[] callCounts = new int[WINDOW];
        /**
         * cursor is the next slot to write, and filled counts the valid slots, capped at WINDOW.
         * After clear(), slots 0 to filled-1 are exactly the written ones.
         */
        private int cursor;
        private int filled;

        private Timer(final String name, final Scope scope) {
            this.name = name;
            this.scope = scope;
        }

        public String name() {
            return this.name;
        }

        public Scope scope() {
            return this.scope;
        }

        private void add(final long elapsed) {
            this.accumulator += elapsed;
            this.calls++;
        }

        private void roll() {
            this.nanos[this.cursor] = this.accumulator;
            this.callCounts[this.cursor] = this.calls;
            this.cursor = (this.cursor + 1) % WINDOW;
            this.filled = Math.min(this.filled + 1, WINDOW);
            this.accumulator = 0;
            this.calls = 0;
        }

        private void clear() {
            Arrays.fill(this.nanos, 0L);
            Arrays.fill(this.callCounts, 0);
            this.accumulator = 0;
            this.calls = 0;
            this.cursor = 0;
            this.filled = 0;
        }

        /**
         * The mean comes from the unsorted ring, while worst and p95 come from a sorted copy, so
         * sorting never disturbs ring order.
         */
        private Reading read() {
            if (this.filled == 0) {
                return new Reading(this.name, this.scope, 0.0, 0.0, 0.0, 0.0, 0);
            }

            final long[] window = Arrays.copyOf(this.nanos, this.filled);

            Arrays.sort(window);

            long total = 0;
            long callTotal = 0;

            for (int index = 0; index < this.filled; index++) {
                total += this.nanos[index];
                callTotal += this.callCounts[index];
            }

            final double mean = (double) total / this.filled / NANOS_PER_MICRO;

            final double worst = window[this.filled - 1] / NANOS_PER_MICRO;

            // Nearest-rank 95th percentile: 200 ticks gives ceil(190)-1 = index 189, while 10
            // ticks gives ceil(9.5)-1 = index 9, the worst value.
            final double percentile = window[Math.min(this.filled - 1, (int) Math.ceil(this.filled * 0.95) - 1)] / NANOS_PER_MICRO;

            return new Reading(this.name, this.scope, mean, percentile, worst, (double) callTotal / this.filled, this.filled);
        }
    }

    public record Reading(String name, Scope scope, double meanMicros, double p95Micros, double worstMicros, double callsPerTick, int ticks) {}

    public interface PassListener {

        void begin();

        void end(Timer timer, long elapsed);
    }

    private static final Map<String, Timer> TIMERS = new ConcurrentHashMap<>();

    /**
     * Read once into a local in start and stop, so the listener seen by the null check is the one
     * called.
     */
    private static volatile @Nullable PassListener passes;

    public static void listen(@Nullable final PassListener listener) {
        passes = listener;
    }

    public static final String FLOOR = "(floor)";

    /**
     * Cumulative nanos since class load; reset() does not clear them.
     */
    private static long clientRunningNanos;
    private static long serverRunningNanos;

    private GenesisProfiler() {}

    public static Timer timer(final String name, final Scope scope) {
        // A timer's scope is fixed when it is first created; later calls under the same name
        // return that timer whatever scope is passed.
        return TIMERS.computeIfAbsent(name, key -> new Timer(key, scope));
    }

    public static long start() {
        final @Nullable PassListener listener = passes;

        if (listener != null) {
            listener.begin();
        }

        // The clock is read after the listener's begin(), so the listener's own cost is not
        // counted in the span.
        return System.nanoTime();
    }

    public static void stop(final Timer timer, final long started) {
        // Elapsed is computed before record and the listener end, so their cost is excluded from
        // it.
        final long elapsed = System.nanoTime() - started;

        record(timer, elapsed);

        final @Nullable PassListener listener = passes;

        if (listener != null) {
            listener.end(timer, elapsed);
        }
    }

    private static void record(final Timer timer, final long elapsed) {
        timer.add(elapsed);

        if (timer.scope() == Scope.CLIENT) {
            clientRunningNanos += elapsed;
        } else {
            serverRunningNanos += elapsed;
        }
    }

    public static long runningNanos(final Scope scope) {
        return scope == Scope.CLIENT ? clientRunningNanos : serverRunningNanos;
    }

    public static void roll(final Scope scope) {
        // There is one floor timer keyed by name, and its scope is whichever scope first rolled.
        // floorMicros returns 0.0 for the other scope.
        final Timer floor = timer(FLOOR, scope);

        // An empty timed span: measures the cost of the timing calls themselves.
        final long probe = System.nanoTime();

        record(floor, System.nanoTime() - probe);

        for (final Timer timer : TIMERS.values()) {
            if (timer.scope() == scope) {
                timer.roll();
            }
        }
    }

    public static double floorMicros(final Scope scope) {
        final Timer floor = TIMERS.get(FLOOR);

        return floor == null || floor.scope() != scope ? 0.0 : floor.read().meanMicros();
    }

    public static List<Reading> readings(final Scope scope) {
        final List<Reading> readings = new ArrayList<>(TIMERS.size());

        for (final Timer timer : TIMERS.values()) {
            if (timer.scope() == scope) {
                readings.add(timer.read());
            }
        }

        // Sorted by mean, largest first.
        readings.sort((left, right) -> Double.compare(right.meanMicros(), left.meanMicros()));

        return readings;
    }

    /**
     * The sum excludes the floor timer, so timing overhead is not counted as a system's cost.
     */
    public static double totalMicros(final Scope scope) {
        double total = 0.0;

        for (final Timer timer : TIMERS.values()) {
            if (timer.scope() != scope || FLOOR.equals(timer.name())) {
                continue;
            }

            total += timer.read().meanMicros();
        }

        return total;
    }

    public static int systems(final Scope scope) {
        int count = 0;

        for (final Timer timer : TIMERS.values()) {
            if (timer.scope() == scope && !FLOOR.equals(timer.name())) {
                count++;
            }
        }

        return count;
    }

    /**
     * Empties every ring and current-tick bucket, but keeps the timers registered.
     */
    public static void reset() {
        for (final Timer timer : TIMERS.values()) {
            timer.clear();
        }
    }
}
