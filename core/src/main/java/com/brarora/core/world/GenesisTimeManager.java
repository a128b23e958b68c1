package com.brarora.core.world;

import com.brarora.core.GenesisCore;
import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.calendar.GenesisCalendarPreset;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.event.GenesisSeasonEvent;
import com.brarora.core.event.GenesisTimeEvent;
import com.brarora.core.event.GenesisTimeSetEvent;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.season.SeasonProvider;
import com.brarora.core.season.SeasonProviders;
import com.brarora.core.time.GenesisDateTime;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.time.GenesisTimeUnit;

import java.util.Objects;
import java.util.OptionalLong;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * Calendar authority for a level tree (overworld-driven; all dimensions follow it). Owns persistent
 * {@link GenesisWorldTimeData}, calendar/season configuration, and event dispatch.
 *
 * <p>A world with no calendar record (and no legacy one to migrate) starts its calendar at the
 * time of day matching the overworld's current vanilla solar time, so the sun stays where it was.
 */
public final class GenesisTimeManager
{
    private final MinecraftServer server;
    private final GenesisWorldTimeData data;
    private final Supplier<GenesisCalendar> configuredCalendar;

    private SeasonProvider seasonProvider;
    private Season lastSeason;

    // Memo for getSeasonProgress(): the season span is recomputed only when the month, calendar
    // or provider changes.
    private long spanMonthIndex = Long.MIN_VALUE;
    private @Nullable GenesisCalendar spanCalendar;
    private @Nullable SeasonProvider spanProvider;
    private long seasonStartTicks;
    /**
     * Starts at 1, and spanFor never returns less, so the progress division never divides by zero.
     */
    private long seasonLengthTicks = 1;

    /**
     * @param configuredCalendar calendar supplier for {@link #getCalendar()} when no runtime
     *                           override exists
     */
    public GenesisTimeManager(MinecraftServer server,
                              Supplier<GenesisCalendar> configuredCalendar)
    {
        this.server = Objects.requireNonNull(server, "server");
        this.configuredCalendar = Objects.requireNonNull(configuredCalendar, "configuredCalendar");
        this.seasonProvider = SeasonProviders.equalQuarters();

        var overworld = server.overworld();
        this.data = loadOrMigrate(overworld.getDataStorage());
        // Must come after data is loaded, because getTime reads the stored ticks. Seeding
        // lastSeason here means no Changed event fires for the season the world loads in.
        this.lastSeason = this.seasonProvider.seasonAt(this.getTime());

        // publish the server-side climate context before the first clock event
        this.refreshClimate();
    }

    /**
     * Load the canonical calendar record, or create it: copied from the legacy record if one
     * exists, otherwise started from the overworld's vanilla solar time.
     */
    private GenesisWorldTimeData loadOrMigrate(SavedDataStorage storage)
    {
        // An existing canonical record wins. A legacy record is then not read at all.
        var canonical = storage.get(GenesisWorldTimeData.TYPE);
        if (canonical != null)
        {
            return canonical;
        }

        var legacy = storage.get(GenesisWorldTimeData.LEGACY_TYPE);
        // The canonical record is created first, so the migrated or seeded ticks go into the
        // record that gets saved. The legacy record is left in storage.
        var fresh = storage.computeIfAbsent(GenesisWorldTimeData.TYPE);
        if (legacy != null)
        {
            fresh.copyFrom(legacy);
            GenesisCore.LOGGER.info("Migrated the calendar clock from a pre-Genesis save ({} ticks)",
                    fresh.getTotalTicks());
        }
        else
        {
            var calendar = this.configuredCalendar.get();
            double solar = vanillaSolarFraction(this.server.overworld());
            // Example: a vanilla time of 18000 gives solar 0.75. dayFractionFor maps that onto the
            // calendar's epoch, and the result is scaled by ticksPerDay and rounded to whole
            // ticks.
            long total = Math.round(GenesisDaylight.dayFractionFor(solar, GenesisTime.epoch(calendar)) * calendar.ticksPerDay());
            fresh.setTotalTicks(total);
            GenesisCore.LOGGER.info("Started a new calendar at {}", getTimeFor(fresh, calendar).dateTime());
        }

        return fresh;
    }

    /**
     * floorMod keeps negative clock values inside 0..23999. For example, 30000 becomes 6000, which
     * is 0.25. A dimension with no default clock counts as 0.
     */
    private static double vanillaSolarFraction(ServerLevel level)
    {
        // fraction of the 24000-tick vanilla day
        return level.dimensionType()
                .defaultClock()
                .map(clock -> Math.floorMod(level.getServer().clockManager().getTotalTicks(clock), 24000L) / 24000.0)
                .orElse(0D);
    }

    private static GenesisTime getTimeFor(GenesisWorldTimeData data, GenesisCalendar calendar)
    {
        return GenesisTime.of(calendar, data.getTotalTicks());
    }

    public MinecraftServer getServer()
    {
        return this.server;
    }

    /** Effective calendar: runtime override if present, otherwise configured default. */
    public GenesisCalendar getCalendar()
    {
        // With no override, the supplier is asked on every call, so a change to the configured
        // calendar shows at once.
        return this.data.getCalendarOverride().orElseGet(this.configuredCalendar);
    }

    /** Set/clear the runtime calendar override; re-derives the season and pushes climate. */
    public void setCalendarOverride(@Nullable GenesisCalendar calendar)
    {
        this.data.setCalendarOverride(calendar);
        // The season is refreshed before the climate, so the climate offset uses the new
        // lastSeason.
        this.refreshSeason();
        this.refreshClimate();
    }

    public boolean hasCalendarOverride()
    {
        return this.data.getCalendarOverride().isPresent();
    }

    public void applyPreset(GenesisCalendarPreset preset)
    {
        Objects.requireNonNull(preset, "preset");
        this.setCalendarOverride(preset.calendar());
    }

    public void clearOverrides()
    {
        this.setCalendarOverride(null);
    }

    public SeasonProvider getSeasonProvider()
    {
        return this.seasonProvider;
    }

    public void setSeasonProvider(SeasonProvider seasonProvider)
    {
        this.seasonProvider = Objects.requireNonNull(seasonProvider, "seasonProvider");
        this.refreshSeason();
        this.refreshClimate();
    }

    public GenesisTime getTime()
    {
        return GenesisTime.of(this.getCalendar(), this.data.getTotalTicks());
    }

    public Season getSeason()
    {
        return this.lastSeason;
    }

    /** In-game ticks until the next season boundary. */
    public long getTicksUntilNextSeason()
    {
        // ensure the memoised span covers the current time
        this.getSeasonProgress();
        // Clamped to at least 1, so callers that schedule on this value never get zero or a
        // negative.
        return Math.max(1L, this.seasonStartTicks + this.seasonLengthTicks - this.getTime().totalTicks());
    }

    /** Progress through the current season in [0,1). */
    public float getSeasonProgress()
    {
        // recompute once per month while calendar and provider are unchanged
        var time = this.getTime();
        var calendar = time.calendar();
        // Integer division. Example: ticksPerMonth 240000 and a total of 500000 gives month 2.
        long monthIndex = time.totalTicks() / calendar.ticksPerMonth();
        // The calendar is compared with equals and the provider by identity. An equal calendar
        // keeps the memo, but a new provider instance forces a recompute.
        if (monthIndex != this.spanMonthIndex || !calendar.equals(this.spanCalendar) || this.seasonProvider != this.spanProvider)
        {
            this.recomputeSeasonSpan(monthIndex, calendar);
        }
        // Example: start 480000, length 720000 and time 600000 give about 0.167.
        float progress = (float)(time.totalTicks() - this.seasonStartTicks) / (float)this.seasonLengthTicks;
        // clamped strictly below 1
        return Math.max(0F, Math.min(progress, 0.9999F));
    }

    /**
     * Stores the span of the season containing the given month into the
     * {@code seasonStartTicks}/{@code seasonLengthTicks} memo fields.
     */
    private void recomputeSeasonSpan(long monthIndex, GenesisCalendar calendar)
    {
        long[] span = this.spanFor(monthIndex, calendar);
        this.spanMonthIndex = monthIndex;
        this.spanCalendar = calendar;
        this.spanProvider = this.seasonProvider;
        this.seasonStartTicks = span[0];
        this.seasonLengthTicks = span[1];
    }

    /**
     * The contiguous run of months sharing the given month's season, scanning at most a year each
     * way (and not before month 0).
     *
     * @return {start tick, length in ticks}
     */
    private long[] spanFor(long monthIndex, GenesisCalendar calendar)
    {
        int monthsPerYear = calendar.monthsPerYear();
        Season season = this.seasonAtMonth(monthIndex, calendar);
        long first = monthIndex;
        // The backward scan stops at month 0, so month indices never go negative. Both scans stop
        // after one year's worth of months.
        for (int count = 1; count < monthsPerYear && first > 0 && this.seasonAtMonth(first - 1, calendar) == season; count++)
        {
            first--;
        }
        long last = monthIndex;
        for (int count = 1; count < monthsPerYear && this.seasonAtMonth(last + 1, calendar) == season; count++)
        {
            last++;
        }
        // Happens when one season fills a whole year. Example: 12 months per year and month 30
        // gives months 24..35.
        if (last - first + 1 >= monthsPerYear)
        {
            // no boundary within a year: use the current calendar year as the span
            first = monthIndex - Math.floorMod(monthIndex, monthsPerYear);
            last = first + monthsPerYear - 1L;
        }
        return new long[]{first * calendar.ticksPerMonth(), Math.max(1L, (last - first + 1L) * calendar.ticksPerMonth())};
    }

    /** The season the configured {@link SeasonProvider} assigns at an absolute game time. */
    public Season seasonAt(long totalTicks)
    {
        var calendar = this.getCalendar();
        // The season is sampled at the first tick of the month, so a season change in the middle
        // of a month only shows from the next month.
        return this.seasonAtMonth(totalTicks / calendar.ticksPerMonth(), calendar);
    }

    /** Progress through the season containing the given absolute game time, in {@code [0,1)}. */
    public float seasonProgressAt(long totalTicks)
    {
        var calendar = this.getCalendar();
        // Not memoised: each call rescans up to a year of months in each direction.
        long[] span = this.spanFor(totalTicks / calendar.ticksPerMonth(), calendar);
        float progress = (float)(totalTicks - span[0]) / (float)span[1];
        return Math.max(0F, Math.min(progress, 0.9999F));
    }

    /**
     * The climate provider's temperature offset for an absolute game time.
     */
    public float climateOffsetAt(long totalTicks)
    {
        var time = GenesisTime.of(this.getCalendar(), totalTicks);
        var provider = GenesisClimate.getProvider();
        return provider.temperatureOffset(time, this.seasonAt(totalTicks), this.seasonProgressAt(totalTicks));
    }

    public void refreshClimate()
    {
        float progress = this.getSeasonProgress();
        var provider = GenesisClimate.getProvider();
        float offset = provider.temperatureOffset(this.getTime(), this.lastSeason, progress);
        GenesisClimate.publishServer(offset, progress);
    }

    private Season seasonAtMonth(long monthIndex, GenesisCalendar calendar)
    {
        return this.seasonProvider.seasonAt(GenesisTime.of(calendar, monthIndex * calendar.ticksPerMonth()));
    }

    /**
     * Sets the absolute game tick and dispatches the matching change events.
     *
     * @return resulting {@link GenesisTime}
     */
    public GenesisTime setTime(long totalTicks)
    {
        var previous = this.getTime();
        // previous is read before the write, and both times use the same effective calendar.
        this.data.setTotalTicks(totalTicks);
        var current = this.getTime();

        this.fireChangeEvents(previous, current);

        // republish climate even when no unit boundary was crossed
        this.refreshClimate();

        // Runs even when the tick did not change, as does the climate refresh above.
        GenesisTemperature.clockJumped(current, false);

        if (previous.totalTicks() != current.totalTicks())
        {
            // Unlike the climate and temperature updates, this event fires only when the tick
            // actually moved.
            NeoForge.EVENT_BUS.post(new GenesisTimeSetEvent(this.server, previous, current));
        }

        return current;
    }

    /**
     * Advances time by one tick and dispatches events.
     *
     * @return scheduling delta (always 1)
     */
    public long advance()
    {
        long previousTicks = this.data.getTotalTicks();
        this.data.advance();
        var previous = GenesisTime.of(this.getCalendar(), previousTicks);
        // current is derived as previousTicks + 1 rather than read back from data. Unlike setTime,
        // there is no climate refresh or clockJumped here.
        var current = GenesisTime.of(this.getCalendar(), previousTicks + 1);

        this.fireChangeEvents(previous, current);

        return 1;
    }

    private void fireChangeEvents(GenesisTime previous, GenesisTime current)
    {
        // A change of zero ticks fires nothing, not even a season refresh.
        if (previous.totalTicks() == current.totalTicks())
        {
            return;
        }

        // Units are checked smallest first, so listeners see Second before Minute, and so on. A
        // long jump fires each crossed unit once, however many boundaries it spans.
        if (previous.crosses(current, GenesisTimeUnit.SECOND))
        {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.SecondChanged(this.server, previous, current));
        }
        if (previous.crosses(current, GenesisTimeUnit.MINUTE))
        {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.MinuteChanged(this.server, previous, current));
        }
        if (previous.crosses(current, GenesisTimeUnit.HOUR))
        {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.HourChanged(this.server, previous, current));
        }
        if (previous.crosses(current, GenesisTimeUnit.DAY))
        {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.DayChanged(this.server, previous, current));
        }
        if (previous.crosses(current, GenesisTimeUnit.MONTH))
        {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.MonthChanged(this.server, previous, current));
            // Runs after MonthChanged is posted, so month listeners still see the old getSeason().
            // Seasons are only re-derived at month crossings, which matches the month-start
            // sampling.
            this.refreshSeason();
        }
        if (previous.crosses(current, GenesisTimeUnit.YEAR))
        {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.YearChanged(this.server, previous, current));
        }
    }

    private void refreshSeason()
    {
        var now = this.getTime();
        var season = this.seasonProvider.seasonAt(now);
        if (season != this.lastSeason)
        {
            var old = this.lastSeason;
            this.lastSeason = season;
            NeoForge.EVENT_BUS.post(new GenesisSeasonEvent.Changed(this.server, now, old, season));
        }
    }

    /**
     * The absolute game tick at which {@code target} reaches {@code phase} in the current year,
     * keeping the current time of day. Finds the first month of the year that starts a run of
     * {@code target} and offsets into that run by {@code phase.startProgress()}. If the whole year
     * is {@code target}, the offset is taken over the whole year. Empty when no month of the
     * current year maps to {@code target}.
     */
    public OptionalLong tickForSeason(Season target, SeasonPhase phase)
    {
        var now = this.getTime();
        var calendar = now.calendar();
        int perYear = calendar.monthsPerYear();
        // Keeping the time of day means a jump to a season does not move the sun.
        long timeOfDay = now.totalTicks() % calendar.ticksPerDay();

        for (int month = 1; month <= perYear; month++)
        {
            // Month 1's predecessor is the last month of the year. A run that wraps past the year
            // end therefore starts at its late month in this year, not at month 1.
            int previous = month == 1 ? perYear : month - 1;
            if (this.seasonOfMonth(calendar, now.year(), month) != target
                    || perYear > 1 && this.seasonOfMonth(calendar, now.year(), previous) == target)
            {
                continue;
            }
            // count the months of this run, wrapping around the year
            int monthsSpan = 1;
            // Wraps around the year. Example: month 12 with monthsSpan 1 gives (12-1+1)%12+1 = 1.
            while (monthsSpan < perYear && this.seasonOfMonth(calendar, now.year(), (month - 1 + monthsSpan) % perYear + 1) == target)
            {
                monthsSpan++;
            }
            var runStart = GenesisTime.of(calendar, GenesisDateTime.of(now.year(), month, 1));
            long spanDays = monthsSpan * (long)calendar.daysPerMonth();
            // Truncated to whole days. Example: 3 months of 30 days and a startProgress of 0.5
            // gives 45 days.
            long extraDays = (long)(spanDays * phase.startProgress());
            return OptionalLong.of(runStart.totalTicks() + extraDays * calendar.ticksPerDay() + timeOfDay);
        }
        // no run start found: if the year begins in target, the season covers the whole year
        if (this.seasonOfMonth(calendar, now.year(), 1) == target)
        {
            // Example: a 360-day year and a startProgress of 0.25 gives 90 days.
            var yearStart = GenesisTime.of(calendar, GenesisDateTime.of(now.year(), 1, 1));
            long extraDays = (long)(calendar.daysPerYear() * phase.startProgress());
            return OptionalLong.of(yearStart.totalTicks() + extraDays * calendar.ticksPerDay() + timeOfDay);
        }
        return OptionalLong.empty();
    }

    /** The season the active provider assigns to the first day of a month. */
    public Season seasonOfMonth(GenesisCalendar calendar, int year, int month)
    {
        return this.getSeasonProvider().seasonAt(GenesisTime.of(calendar, GenesisDateTime.of(year, month, 1)));
    }
}
