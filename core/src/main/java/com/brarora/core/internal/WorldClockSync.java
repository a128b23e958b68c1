package com.brarora.core.internal;

import com.brarora.core.GenesisCore;
import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeManager;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;

/**
 * Paces the vanilla {@link WorldClock}s of all levels against Genesis's calendar,
 * so the sky follows Genesis's day length rather than vanilla's 24000 ticks.
 * When a clock is moved from outside, the calendar follows the jump.
 */
final class WorldClockSync {

    /** Vanilla's day length in ticks. */
    private static final long VANILLA_DAY = 24_000L;

    /**
     * Lower bound on how far a clock may stray from its predicted or expected
     * value before it counts as an external jump or gets re-seeded.
     */
    private static final long MIN_TOLERANCE = 20L;

    /** Per-clock bookkeeping -- the value last seen or written, and the rate last written. */
    private static final class Binding {
        /**
         * Long.MIN_VALUE marks a binding that has not observed its clock yet, so the jump check is
         * skipped once.
         */
        long lastValue = Long.MIN_VALUE;
        /**
         * NaN until a rate has been written; a paused first tick leaves it NaN.
         */
        float rate = Float.NaN;
        /** Mirror of the {@link ServerClockManager#setPaused} state Genesis last wrote. */
        boolean paused;
    }

    /** Stable order, not derived from unordered map iteration. */
    private final Map<Holder<WorldClock>, Binding> bindings = new LinkedHashMap<>();
    /** Dedup scratch for {@link #tick}'s per-level loop -- reused so a tick allocates nothing once warm. */
    private final Set<Holder<WorldClock>> seen = new HashSet<>();

    /** Guards the calendar's {@code setTime} call in {@link #sync} from re-entering {@link #onTimeSet}. */
    private boolean following;

    /** The rate of the last {@link #tick}, reused by {@link #onTimeSet}. */
    private double lastRate;

    /** Drops all bookkeeping for the previous server. */
    void reset() {
        // Only the bookkeeping is dropped; the clocks' own rate and pause state are left as they
        // are.
        this.bindings.clear();
        this.following = false;
    }

    /**
     * Re-syncs the world clocks when the calendar is moved by something other
     * than this class following a clock jump.
     */
    void onTimeSet(GenesisTimeManager manager) {
        // While sync is applying a clock jump to the calendar, the resulting time-set event must
        // not start another sync pass.
        if (!this.following) {
            this.tick(manager, this.lastRate);
        }
    }

    /**
     * Called every server tick with the number of calendar ticks that pass per
     * game tick.
     */
    void tick(GenesisTimeManager manager, double calendarTicksPerGameTick) {
        // The rate is stored before the config check, so onTimeSet always replays the latest rate.
        this.lastRate = calendarTicksPerGameTick;
        if (!GenesisCoreConfig.SYNC_WORLD_CLOCK.getAsBoolean()) {
            // Turning syncing off mid-run must not strand the clocks driven: the
            // loop below no longer runs, so nothing would ever pause or slow them
            // again.
            if (!this.bindings.isEmpty()) {
                // Once released, bindings is empty, so later ticks with syncing off do nothing.
                // Turning syncing back on rebuilds fresh bindings.
                this.release(manager.getServer());
            }
            return;
        }
        MinecraftServer server = manager.getServer();
        ServerClockManager clocks = server.clockManager();
        // The dedup set is cleared on every tick.
        this.seen.clear();
        for (ServerLevel level : server.getAllLevels()) {
            // Levels can share a clock; sync each one once per tick.
            level.dimensionType().defaultClock().ifPresent(clock -> {
                if (this.seen.add(clock)) {
                    this.sync(manager, clocks, clock,
                            this.bindings.computeIfAbsent(clock, ignored -> new Binding()),
                            calendarTicksPerGameTick);
                }
            });
        }
    }

    /** Reconciles one world clock against Genesis's calendar. */
    private void sync(GenesisTimeManager manager, ServerClockManager clocks, Holder<WorldClock> clock, Binding binding, double calendarTicksPerGameTick) {
        GenesisCalendar calendar = manager.getCalendar();
        // A non-positive rate pauses the clock and keeps its last rate.
        boolean paused = calendarTicksPerGameTick <= 0.0D;

        // Re-write the rate only when it has moved by more than 0.2%.
        float rate = paused ? binding.rate
                : (float) GenesisDaylight.clockRate(manager.getTime(), calendarTicksPerGameTick);
        // The 0.2% is measured against the last written rate; for example, from 2.0 the new rate
        // must move by more than 0.004.
        if (!paused && rate > 0.0F
                && (Float.isNaN(binding.rate) || Math.abs(rate - binding.rate) > binding.rate * 0.002F)) {
            clocks.setRate(clock, rate);
            binding.rate = rate;
        }
        // Mirrors exactly what this driver last wrote; a fresh binding writes it once, since the
        // clock may have been saved paused.
        if (paused != binding.paused || binding.lastValue == Long.MIN_VALUE) {
            clocks.setPaused(clock, paused);
            binding.paused = paused;
        }

        long actual = clocks.getTotalTicks(clock);
        // This is at least 20 ticks, or four ticks' worth of the current rate; for example, a rate
        // of 10 gives 40.
        long tolerance = Math.max(MIN_TOLERANCE, (long) Math.ceil(Float.isNaN(binding.rate) ? 0.0F : binding.rate * 4.0F));
        // Compare the observed value against where the last value plus one tick
        // of the current rate should have left it; skipped for a fresh binding.
        if (binding.lastValue != Long.MIN_VALUE) {
            // The prediction adds one tick of the rounded rate, or nothing while paused or before
            // any rate has been written.
            long predicted = binding.lastValue + (paused || Float.isNaN(binding.rate) ? 0L : Math.round(binding.rate));
            long externalJump = actual - predicted;
            // Only forward jumps are followed. A backward move falls through to the re-seed below,
            // which sets the clock back to the calendar's value.
            if (externalJump > tolerance) {
                // Convert the jump from vanilla ticks into calendar ticks.
                long calendarDelta = externalJump * calendar.ticksPerDay() / VANILLA_DAY;
                binding.lastValue = actual;
                // Set around setTime so the time-set event it raises does not re-enter onTimeSet.
                // The finally block clears the flag even if setTime throws.
                this.following = true;
                GenesisTime moved;
                try {
                    moved = manager.setTime(manager.getTime().totalTicks() + calendarDelta);
                } finally {
                    this.following = false;
                }
                GenesisCore.LOGGER.debug("World clock {} jumped {} ticks; calendar followed to {}",
                        clock.getRegisteredName(), externalJump, moved.dateTime());
            }
        }
        // Re-seed the clock when it strays too far from the calendar's value.
        long expected = GenesisDaylight.vanillaClockTicks(manager.getTime());
        // After a followed jump, expected usually lands within tolerance. Any other large gap, in
        // either direction, is overwritten.
        if (Math.abs(actual - expected) > tolerance) {
            clocks.setTotalTicks(clock, expected);
            actual = expected;
        }
        // This is stored as the base for the next tick's prediction.
        binding.lastValue = actual;
    }

    /** Stops pacing and returns each clock to vanilla's normal rate, unpaused. */
    private void release(MinecraftServer server) {
        ServerClockManager clocks = server.clockManager();
        for (Holder<WorldClock> clock : this.bindings.keySet()) {
            // A rate of 1.0 is vanilla's own pace.
            clocks.setRate(clock, 1.0F);
            clocks.setPaused(clock, false);
        }
        this.bindings.clear();
    }
}
