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
 * Client-local cache of the server-authoritative Genesis clock.
 *
 * <p>Holds only the latest {@link GenesisTime} and Season received from the server and replaces
 * it wholesale on each sync. Between syncs the server tick is extrapolated with a local client
 * tick counter, unless the server's clock stands still; small backward corrections are held at
 * the last shown tick so the displayed clock does not run backwards.
 */
public final class ClientGenesisTime {

    /**
     * Backward corrections smaller than this many ticks keep the last shown tick instead of
     * stepping back.
     */
    private static final long SNAP_TICKS = 20;

    /**
     * One received sync. {@code baseClientTick} is the local client tick count at receipt.
     *
     * @param receivedNanos receipt time for {@link #getSecondsSinceSync()}
     * @param paused the server's clock stands still, so no local ticks are added
     */
    private record Snapshot(long serverTick, long baseClientTick, GenesisCalendar calendar,
                            Season season, long receivedNanos, boolean paused) {}

    /**
     * Replaced as a whole by a single volatile write. Readers copy it into a local once, so every
     * field they read comes from the same sync.
     */
    private static volatile @Nullable Snapshot snapshot;
    /** Local client ticks, advanced once per client tick. */
    private static volatile long clientTicks;
    /**
     * The last tick {@link #resolveTick(Snapshot)} showed, or {@link Long#MIN_VALUE} if nothing has
     * been shown since the last {@link #clear()}.
     */
    private static volatile long lastShownTick = Long.MIN_VALUE;
    /** Cached results, reused while the tick and calendar stay the same. */
    private static volatile @Nullable GenesisTime cachedTime;
    /**
     * Kept apart from cachedTime, so a shifted dimension's display time and the raw clock do not
     * evict each other.
     */
    private static volatile @Nullable GenesisTime cachedDisplayTime;

    /**
     * Static holder only; it is never instantiated.
     */
    private ClientGenesisTime() {}

    /**
     * Stores the server-computed clock and season. Called from the client payload handler via
     * {@code enqueueWork}.
     */
    public static void accept(GenesisTime time, Season season, boolean paused) {
        // baseClientTick records the current local count, so extrapolation starts from the server
        // tick with zero local ticks added.
        snapshot = new Snapshot(
            time.totalTicks(), clientTicks, time.calendar(), season, System.nanoTime(), paused);
    }

    /** Advances the local client clock and ticks the client temperature. */
    public static void tick() {
        clientTicks++;
        // This goes through getTime, so the shown-tick latch advances every client tick. Before
        // the first sync, getTime is null and that null is passed on.
        GenesisTemperature.tick(getTime(), true);
    }

    /**
     * Drops the cached snapshot and the shown-tick latch, so a stale clock/calendar from a previous
     * session cannot leak into the next one.
     */
    public static void clear() {
        snapshot = null;
        cachedTime = null;
        cachedDisplayTime = null;
        lastShownTick = Long.MIN_VALUE;
    }

    /** The latest server clock, or {@code null} before the first sync / after disconnect. */
    public static @Nullable GenesisTime getTime() {
        Snapshot s = snapshot;
        if (s == null) return null;
        long tick = resolveTick(s);
        GenesisTime cached = cachedTime;
        // The identity comparison is a cheap shortcut before equals; the cache is rebuilt only
        // when the tick or the calendar changes.
        if (cached != null && cached.totalTicks() == tick
                && (cached.calendar() == s.calendar() || cached.calendar().equals(s.calendar()))) {
            return cached;
        }
        GenesisTime time = GenesisTime.of(s.calendar(), tick);
        cachedTime = time;
        return time;
    }

    /**
     * The smooth fractional tick (integer total + sub-tick {@code partialTick}), or {@code 0} before
     * the first sync.
     */
    public static double fractionalTick(float partialTick) {
        Snapshot s = snapshot;
        // partialTick is clamped to [0,1], so the result never runs past the next whole tick.
        return s == null ? 0 : resolveTick(s) + Math.clamp(partialTick, 0.0f, 1.0f);
    }

    /**
     * Day progress in {@code [0,1)} from the client clock, or {@code 0.5} before the first sync.
     */
    public static double dayProgress(float partialTick) {
        Snapshot s = snapshot;
        if (s == null) return 0.5;
        double ticks = resolveTick(s) + Math.clamp(partialTick, 0.0f, 1.0f);
        double perDay = s.calendar().ticksPerDay();
        // For example, with 24000 ticks per day and 30000.5 ticks, this gives 6000.5 / 24000 ≈
        // 0.25.
        return (ticks % perDay) / perDay;
    }

    /**
     * The latest clock shifted into {@code level}'s per-dimension time, or {@code null} before the
     * first sync. Same as {@link #getTime()} when the dimension's time is the identity.
     * See {@link DimensionTime}.
     */
    public static @Nullable GenesisTime getDisplayTime(@Nullable Level level) {
        Snapshot s = snapshot;
        if (s == null) return null;
        DimensionTime dimension = DimensionTimes.forLevel(level);
        // An identity dimension reuses getTime and its cache directly.
        if (dimension.isIdentity()) return getTime();
        long tick = dimension.displayTick(resolveTick(s), s.calendar());
        GenesisTime cached = cachedDisplayTime;
        if (cached != null && cached.totalTicks() == tick && cached.calendar() == s.calendar()) {
            return cached;
        }
        GenesisTime displayed = GenesisTime.of(s.calendar(), tick);
        cachedDisplayTime = displayed;
        return displayed;
    }

    /** The latest computed season, or {@code null} before the first sync / after disconnect. */
    public static @Nullable Season getSeason() {
        Snapshot s = snapshot;
        return s != null ? s.season() : null;
    }

    /**
     * Seconds since the latest server clock sync, or {@code -1.0} before the first sync / after
     * disconnect.
     */
    public static double getSecondsSinceSync() {
        Snapshot s = snapshot;
        if (s == null) return -1.0;
        // nanoTime is monotonic, so wall-clock adjustments do not affect this value.
        return (System.nanoTime() - s.receivedNanos()) / 1_000_000_000.0;
    }

    /**
     * Local client ticks since the last sync minus the ticks expected from the elapsed wall-clock
     * time. Returns {@code 0} when no sync exists.
     */
    public static long getDriftTicks() {
        Snapshot s = snapshot;
        if (s == null) return 0L;
        // For example, 100 local ticks since the sync with 5 s elapsed (100 expected ticks) gives
        // 0. A positive result means the client has run ahead.
        return clientTicks - s.baseClientTick() - elapsedSinceSyncOnServer(s);
    }

    /** {@code true} once a clock sync has been received and not since cleared. */
    public static boolean isAvailable() {
        return snapshot != null;
    }

    /**
     * Returns the tick to display for {@code s}: the server tick advanced by the local ticks since
     * the sync. A backward step smaller than {@link #SNAP_TICKS} keeps the last shown tick.
     */
    private static long resolveTick(Snapshot s) {
        // For example, a sync at server tick 1000 followed by 40 local ticks gives 1040, or 1000
        // while the server's clock stands still.
        long target = s.serverTick() + (s.paused() ? 0L : clientTicks - s.baseClientTick());
        long shown = lastShownTick;
        // For example, with 1000 shown, a target of 990 stays at 1000 until the target catches up,
        // while a target of 975 (a step of 25 or more) is shown as is. Forward jumps are always
        // taken.
        if (shown != Long.MIN_VALUE && target < shown && shown - target < SNAP_TICKS) {
            target = shown;
        }
        // The latch is updated on every call, including calls from fractionalTick, dayProgress and
        // getDisplayTime.
        lastShownTick = target;
        return target;
    }

    /** Wall-clock time since the sync, converted to ticks at 50 ms per tick. */
    private static long elapsedSinceSyncOnServer(Snapshot s) {
        // 50,000,000 ns is 50 ms. For example, 1.03 s gives 20.6, which rounds to 21 ticks.
        return Math.round((System.nanoTime() - s.receivedNanos()) / 50_000_000.0);
    }
}
