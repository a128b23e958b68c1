package com.brarora.core.perf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A per-system cost ledger. Each system records its cost with {@link #start()} and {@link #stop};
 * the caller then {@link #roll}s every system of a scope, folding the tick's total into a rolling
 * window and clearing the accumulators for the next. Server and client scopes are reported
 * separately.
 *
 * <p>Each roll also times an empty probe into the {@value #FLOOR} timer, so the cost of measuring
 * shows as its own line.
 *
 * <p>The registry is a {@link ConcurrentHashMap}; the timers themselves use plain fields.
 */
public final class GenesisProfiler {

    /** Ticks kept in the rolling window behind the mean and the tail. */
    private static final int WINDOW = 200;

    /** The per-player server budget, in microseconds. */
    public static final double SERVER_PER_PLAYER_MICROS = 300.0;
    /** The overall server tick budget, in microseconds. */
    public static final double SERVER_TICK_MICROS = 25_000.0;
    /** The client-frame share budget. */
    public static final double CLIENT_FRAME_SHARE = 0.15;

    /** Nanoseconds in a microsecond. */
    private static final double NANOS_PER_MICRO = 1_000.0;

    /** Which budget a timer is billed against. */
    public enum Scope {
        SERVER,
        CLIENT
    }

    /** One system's timer — a per-tick accumulator and a rolling window of per-tick totals. */
    public static final class Timer {
        private final String name;
        private final Scope scope;

        /** Nanos accumulated since the last roll, and the calls in them. */
        private long accumulator;
        private int calls;

        /** Per-tick totals in a ring buffer, with their call counts. */
        private final long[] nanos = new long[WINDOW];
        private final int[] callCounts = new int[WINDOW];
        private int cursor;
        /** How many slots hold real readings. */
        private int filled;

        private Timer(String name, Scope scope) {
            this.name = name;
            this.scope = scope;
        }

        /** The id reported by {@link #readings}. */
        public String name() { return name; }

        /** The budget this system is billed against. */
        public Scope scope() { return scope; }

        private void add(long elapsedNanos) {
            accumulator += elapsedNanos;
            calls += 1;
        }

        /** Fold this tick's total into the window and clear the accumulator. */
        private void roll() {
            nanos[cursor] = accumulator;
            callCounts[cursor] = calls;
            cursor = (cursor + 1) % WINDOW;
            filled = Math.min(filled + 1, WINDOW);
            accumulator = 0;
            calls = 0;
        }

        private void clear() {
            Arrays.fill(nanos, 0L);
            Arrays.fill(callCounts, 0);
            accumulator = 0;
            calls = 0;
            cursor = 0;
            filled = 0;
        }

        private Reading read() {
            if (filled == 0) {
                // With no rolled ticks, every figure is zero rather than a division by zero.
                return new Reading(name, scope, 0, 0, 0, 0, 0);
            }
            // Until the ring wraps, the readings sit in slots 0 to filled - 1, since cursor starts
            // at 0. After it wraps, filled is WINDOW and every slot counts. The copy is sorted so
            // the ring order stays intact.
            long[] window = Arrays.copyOf(nanos, filled);
            Arrays.sort(window);
            long total = 0;
            long calls = 0;
            for (int i = 0; i < filled; i++) {
                total += nanos[i];
                calls += callCounts[i];
            }
            // The mean is per tick, not per call: two 50-microsecond calls in one tick count as
            // 100.
            double meanMicros = (double) total / filled / NANOS_PER_MICRO;
            double maxMicros = window[filled - 1] / NANOS_PER_MICRO;
            // This is a nearest-rank 95th percentile. 200 ticks give index ceil(190) - 1 = 189,
            // and one tick gives index 0. The min keeps the index within the window.
            double p95Micros = window[Math.min(filled - 1, (int) Math.ceil(filled * 0.95) - 1)] / NANOS_PER_MICRO;
            return new Reading(name, scope, meanMicros, p95Micros, maxMicros, (double) calls / filled, filled);
        }
    }

    /** A rolled-up reading: times in microseconds, rates in calls per tick, over {@code ticks} ticks. */
    public record Reading(String name, Scope scope, double meanMicros, double p95Micros, double worstMicros,
                          double callsPerTick, int ticks) {}

    private static final Map<String, Timer> TIMERS = new ConcurrentHashMap<>();

    /** The reserved timer that measures the cost of measuring. */
    public static final String FLOOR = "(floor)";

    private GenesisProfiler() {}

    /** The timer for {@code system}, created on first use; the first scope given for a name wins. */
    public static Timer timer(String system, Scope scope) {
        // computeIfAbsent keeps the first timer for a name, so a later call with another scope
        // gets the first scope's timer.
        return TIMERS.computeIfAbsent(system, s -> new Timer(s, scope));
    }

    /** Monotonic timestamp to hand to {@link #stop}. */
    public static long start() {
        return System.nanoTime();
    }

    /** Charge the time since {@code startNanos} to {@code timer}. */
    public static void stop(Timer timer, long startNanos) {
        timer.add(System.nanoTime() - startNanos);
    }

    /** Times an empty probe into the {@value #FLOOR} timer, then rolls every timer of {@code scope}. */
    public static void roll(Scope scope) {
        // The floor timer keeps the scope of its first roll. A roll of the other scope still adds
        // its probe but does not roll it, and floorMicros then reports 0 for that scope.
        Timer floor = timer(FLOOR, scope);
        long probe = start();
        stop(floor, probe);
        // Only this scope's timers are rolled; the other scope's accumulators keep growing until
        // its own roll.
        for (Timer timer : TIMERS.values()) {
            if (timer.scope() == scope) timer.roll();
        }
    }

    /** The mean of the {@value #FLOOR} timer if it belongs to {@code scope}; 0 otherwise. */
    public static double floorMicros(Scope scope) {
        Timer floor = TIMERS.get(FLOOR);
        return floor != null && floor.scope() == scope ? floor.read().meanMicros() : 0.0;
    }

    /** Every {@code scope} timer's reading, highest mean first. */
    public static List<Reading> readings(Scope scope) {
        List<Reading> readings = new ArrayList<>(TIMERS.size());
        for (Timer timer : TIMERS.values()) {
            if (timer.scope() == scope) readings.add(timer.read());
        }
        readings.sort((a, b) -> Double.compare(b.meanMicros(), a.meanMicros()));
        return readings;
    }

    /** The sum of {@code scope}'s per-tick means, excluding {@value #FLOOR}. */
    public static double totalMicros(Scope scope) {
        double total = 0;
        for (Timer timer : TIMERS.values()) {
            if (timer.scope() == scope && !FLOOR.equals(timer.name())) total += timer.read().meanMicros();
        }
        return total;
    }

    /** How many timers are billed to {@code scope}, excluding {@value #FLOOR}. */
    public static int systems(Scope scope) {
        int count = 0;
        for (Timer timer : TIMERS.values()) {
            if (timer.scope() == scope && !FLOOR.equals(timer.name())) count++;
        }
        return count;
    }

    /** Clear every measurement. */
    public static void reset() {
        // Timers stay registered with their names and scopes, and only their readings are cleared.
        for (Timer timer : TIMERS.values()) {
            timer.clear();
        }
    }
}
