package com.brarora.core.client;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.season.Season;
import com.brarora.core.time.DimensionTime;
import com.brarora.core.time.DimensionTimes;
import com.brarora.core.time.GenesisTime;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Client-side copy of Genesis time.
 *
 * <p>The server pushes an absolute {@link GenesisTime} sample. Between samples,
 * {@link #fractionalTick(float)} extrapolates using the client's own tick
 * counter and the frame's partial tick; {@link #getTime()} applies the same
 * extrapolation at whole-tick resolution.</p>
 *
 * <p>The extrapolated server tick is clamped so it does not run backwards by a
 * small amount: if an updated sample lands fewer than {@link #SNAP_TICKS} ticks
 * behind what was already shown, the displayed tick holds until the true time
 * catches up. Larger backwards gaps are taken as they are.</p>
 */
public final class ClientGenesisTime {

    /**
     * Backwards steps of at least this many ticks are trusted as a fresh
     * absolute tick instead of held.
     */
    private static final long SNAP_TICKS = 20L;

    private ClientGenesisTime() {}

    /** Latest server sample plus the client clock tick it was received at. */
    private record Snapshot(long serverTick,
                            long baseClientTick,
                            GenesisCalendar calendar,
                            Season season,
                            long receivedNanos) {
    }

    /**
     * Each sync replaces the whole snapshot, and readers copy it to a local once, so one call
     * never mixes fields from two samples.
     */
    private static volatile @Nullable Snapshot snapshot;

    /** Client ticks counted by {@link #tick()}. */
    private static volatile long clientTicks;

    /**
     * Last extrapolated server tick handed out, used to stop the display from
     * stepping backwards between slightly-behind syncs.
     */
    private static volatile long lastShownTick = Long.MIN_VALUE;

    /** Cache of the last resolved {@link GenesisTime}, reused while tick and calendar are unchanged. */
    private static volatile @Nullable GenesisTime cachedTime;

    public static void accept(GenesisTime time, Season season) {
        // The client tick at receipt is stored with the sample, so extrapolation counts only ticks
        // since this sample. The hold state is left alone, so a new sample slightly behind the
        // shown tick is held rather than shown.
        snapshot = new Snapshot(time.totalTicks(), clientTicks, time.calendar(), season, System.nanoTime());
    }

    /** Advances the client clock by one game tick and the temperature smoother. */
    public static void tick() {
        clientTicks++;
        // The clock advances before the time is read, so the smoother sees the tick just counted.
        GenesisTemperature.tick(getTime(), true);
    }

    public static void clear() {
        snapshot = null;
        // clientTicks is not reset because only differences from baseClientTick are used.
        // Resetting the hold sentinel stops a later session from being held against an old tick.
        cachedTime = null;
        lastShownTick = Long.MIN_VALUE;
    }

    /** The currently tracked time, or {@code null} before the first sync. */
    public static @Nullable GenesisTime getTime() {
        Snapshot current = snapshot;
        if (current == null) {
            return null;
        }

        long tick = resolveTick(current);
        GenesisTime cached = cachedTime;
        // The calendar is compared as well because a new sample can keep the tick but change the
        // calendar.
        if (cached != null && cached.totalTicks() == tick && cached.calendar().equals(current.calendar())) {
            return cached;
        }

        GenesisTime resolved = GenesisTime.of(current.calendar(), tick);
        cachedTime = resolved;
        return resolved;
    }

    /**
     * The elapsed Genesis tick estimated at this frame, fractional within the
     * current tick.
     *
     * @param partialTick the frame's partial tick, clamped to {@code [0,1]}
     */
    public static double fractionalTick(float partialTick) {
        Snapshot current = snapshot;
        if (current == null) {
            return 0.0D;
        }
        return resolveTick(current) + Math.clamp(partialTick, 0.0F, 1.0F);
    }

    /**
     * Position within the current day as a fraction of the calendar's ticks
     * per day. Returns 0.5 before the first sync.
     *
     * @param partialTick the frame's partial tick, clamped to {@code [0,1]}
     */
    public static double dayProgress(float partialTick) {
        Snapshot current = snapshot;
        if (current == null) {
            return 0.5D;
        }
        double ticks = resolveTick(current) + Math.clamp(partialTick, 0.0F, 1.0F);
        double perDay = current.calendar().ticksPerDay();
        // Example: 24000 ticks per day and 30000.5 ticks gives 6000.5 into the day, a progress of
        // about 0.25.
        double into = ticks % perDay;
        return into / perDay;
    }

    /**
     * The extrapolated server tick, clamping brief backwards steps.
     *
     * <p>Small backwards moves (under {@link #SNAP_TICKS}) are held rather than
     * shown; larger backwards moves are taken as they are.</p>
     */
    private static long resolveTick(Snapshot current) {
        // Example: a sample of tick 1000 received at client tick 40, read at client tick 45, gives
        // 1005.
        long extrapolated = current.serverTick() + (clientTicks - current.baseClientTick());
        long last = lastShownTick;
        // Long.MIN_VALUE means nothing has been shown since startup or clear(). With 1010 shown,
        // 1000 is 10 behind and is held at 1010, while 985 is 25 behind and is taken.
        if (last != Long.MIN_VALUE && extrapolated < last && last - extrapolated < SNAP_TICKS) {
            extrapolated = last;
        }
        // Every caller goes through here, including read-only queries, so each one moves the hold
        // point forward.
        lastShownTick = extrapolated;
        return extrapolated;
    }

    /**
     * The tracked time expressed on the given level's dimension clock.
     *
     * <p>For a dimension without an offset this is {@link #getTime()}; otherwise
     * the tick is mapped through the dimension's display clock.</p>
     *
     * @return the dimension's displayed time, {@code null} before the first sync
     */
    public static @Nullable GenesisTime getDisplayTime(@Nullable Level level) {
        Snapshot current = snapshot;
        if (current == null) {
            return null;
        }
        DimensionTime dimension = DimensionTimes.forLevel(level);
        if (dimension.isIdentity()) {
            return getTime();
        }
        return GenesisTime.of(current.calendar(),
                dimension.displayTick(resolveTick(current), current.calendar()));
    }

    /** The season the server last reported, or {@code null} before the first sync. */
    public static @Nullable Season getSeason() {
        Snapshot current = snapshot;
        return current != null ? current.season() : null;
    }

    /** Wall-clock seconds since the last sync, or a negative value if unsynced. */
    public static double getSecondsSinceSync() {
        Snapshot current = snapshot;
        if (current == null) {
            return -1.0D;
        }
        // System.nanoTime only has meaning as a difference, which is why the receipt time is kept
        // in nanos.
        return (System.nanoTime() - current.receivedNanos()) / 1_000_000_000.0D;
    }

    /**
     * Drift between the client ticks counted since the last sync and the ticks
     * a 50 ms server tick would have produced in the same wall-clock time.
     */
    public static long getDriftTicks() {
        Snapshot current = snapshot;
        if (current == null) {
            return 0L;
        }
        // Positive means the client counted more ticks than wall time accounts for since the sync.
        return clientTicks - current.baseClientTick() - elapsedSinceSyncOnServer(current);
    }

    public static boolean isAvailable() {
        return snapshot != null;
    }

    private static long elapsedSinceSyncOnServer(Snapshot current) {
        long elapsedNanos = System.nanoTime() - current.receivedNanos();
        // 50 ms per tick is 20 ticks a second. For example, 1.26 s elapsed rounds from 25.2 to 25
        // ticks.
        return Math.round(elapsedNanos / 50_000_000.0D);
    }
}
