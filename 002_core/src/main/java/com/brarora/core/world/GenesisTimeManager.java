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
 * Owns Genesis world time.
 *
 * <p>Total ticks are persisted in the {@link GenesisWorldTimeData} saved data on the overworld
 * level. The currently active {@link SeasonProvider} is <em>not</em> persisted. Until another
 * provider is set, {@link SeasonProviders#equalQuarters()} is used.
 */
public final class GenesisTimeManager {

    private final MinecraftServer server;
    private final GenesisWorldTimeData data;
    private final Supplier<GenesisCalendar> configuredCalendar;
    private SeasonProvider seasonProvider;
    private Season lastSeason;

    // Cached season span of the current month, recomputed only when the month, calendar or provider changes.
    private long spanMonthIndex = Long.MIN_VALUE;
    private @Nullable GenesisCalendar spanCalendar;
    private @Nullable SeasonProvider spanProvider;
    private long seasonStartTicks;

    /**
     * Starts at 1, and spanFor keeps it at 1 or more, so the progress division never divides by
     * zero. The MIN_VALUE month sentinel never matches a real month, since ticks are never
     * negative, so the first progress call always recomputes the span.
     */
    private long seasonLengthTicks = 1L;

    public GenesisTimeManager(MinecraftServer server, Supplier<GenesisCalendar> configuredCalendar) {
        this.server = Objects.requireNonNull(server, "server");
        this.configuredCalendar = Objects.requireNonNull(configuredCalendar, "configuredCalendar");
        // The default provider must be set before lastSeason is computed below.
        this.seasonProvider = SeasonProviders.equalQuarters();
        ServerLevel overworld = server.overworld();
        // This needs server and configuredCalendar, which are assigned above.
        this.data = loadOrMigrate(overworld.getDataStorage());
        this.lastSeason = seasonProvider.seasonAt(getTime());
        // Runs last, because it reads the loaded ticks and lastSeason.
        refreshClimate();
    }

    /**
     * Finds the calendar clock, adopting a pre-Genesis save's clock (via the legacy type) or starting
     * fresh at the time of day matching this world's own sun.
     */
    private GenesisWorldTimeData loadOrMigrate(SavedDataStorage storage) {
        GenesisWorldTimeData current = storage.get(GenesisWorldTimeData.TYPE);
        if (current != null) {
            return current;
        }
        // The legacy entry is read before computeIfAbsent registers data under the current id.
        // From then on only the current id is loaded.
        GenesisWorldTimeData legacy = storage.get(GenesisWorldTimeData.LEGACY_TYPE);
        GenesisWorldTimeData created = storage.computeIfAbsent(GenesisWorldTimeData.TYPE);
        if (legacy != null) {
            created.copyFrom(legacy);
            GenesisCore.LOGGER.info("Migrated the calendar clock from a pre-Genesis save ({} ticks)",
                    created.getTotalTicks());
        } else {
            GenesisCalendar calendar = configuredCalendar.get();
            double solar = vanillaSolarFraction(server.overworld());
            // The day fraction is scaled to the calendar's day and rounded. For example, a
            // fraction of 0.5 with 24000 ticks per day starts at tick 12000.
            created.setTotalTicks(Math.round(
                    GenesisDaylight.dayFractionFor(solar, GenesisTime.epoch(calendar)) * calendar.ticksPerDay()));
            GenesisCore.LOGGER.info("Started a new calendar at {}", getTimeFor(created, calendar).dateTime());
        }
        return created;
    }

    private static double vanillaSolarFraction(ServerLevel level) {
        // floorMod keeps the result in [0,1) even for a negative clock; a total of 30000 gives
        // 6000, which is 0.25. A dimension with no default clock gives 0.
        return level.dimensionType().defaultClock()
                .map(clock -> Math.floorMod(level.getServer().clockManager().getTotalTicks(clock), 24000L) / 24000.0)
                .orElse(0.0);
    }

    private static GenesisTime getTimeFor(GenesisWorldTimeData data, GenesisCalendar calendar) {
        return GenesisTime.of(calendar, data.getTotalTicks());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GenesisCalendar getCalendar() {
        // The override stored in saved data wins. The configured calendar is fetched on every call
        // when there is no override.
        return data.getCalendarOverride().orElseGet(configuredCalendar);
    }

    /**
     * Overrides the current world calendar independently of the configured one. Passing {@code null} removes
     * the override and returns to the configured calendar. Absolute world ticks are kept; their display and
     * seasonal position are recalculated in the new calendar.
     */
    public void setCalendarOverride(@Nullable GenesisCalendar calendar) {
        data.setCalendarOverride(calendar);
        refreshSeason();
        refreshClimate();
    }

    public boolean hasCalendarOverride() {
        return data.getCalendarOverride().isPresent();
    }

    public void applyPreset(GenesisCalendarPreset preset) {
        setCalendarOverride(Objects.requireNonNull(preset, "preset").calendar());
    }

    /** Runtime equivalent to {@link #setCalendarOverride(GenesisCalendar)} with {@code null}. */
    public void clearOverrides() {
        setCalendarOverride(null);
    }

    public SeasonProvider getSeasonProvider() {
        return seasonProvider;
    }

    /**
     * Replaces the active season provider and re-evaluates the season and climate.
     */
    public void setSeasonProvider(SeasonProvider seasonProvider) {
        this.seasonProvider = Objects.requireNonNull(seasonProvider, "seasonProvider");
        refreshSeason();
        refreshClimate();
    }

    public GenesisTime getTime() {
        return GenesisTime.of(getCalendar(), data.getTotalTicks());
    }

    public Season getSeason() {
        return lastSeason;
    }

    /** Genesis ticks remaining in the current season (clamped to at least 1). */
    public long getTicksUntilNextSeason() {
        // Called only to refresh the cached span fields read on the next line.
        getSeasonProgress();
        // Clamped so callers never see zero or a negative count.
        return Math.max(1L, seasonStartTicks + seasonLengthTicks - getTime().totalTicks());
    }

    /** 0 at the start of the current season, approaching 1 at its end. */
    public float getSeasonProgress() {
        GenesisTime now = getTime();
        GenesisCalendar calendar = now.calendar();
        // This is an absolute month index, not a month of the year. With 240000 ticks per month,
        // tick 500000 is month 2.
        long monthIndex = now.totalTicks() / calendar.ticksPerMonth();
        // The provider is compared by identity and the calendar by equals. Either change forces a
        // new span.
        if (monthIndex != spanMonthIndex || !calendar.equals(spanCalendar) || seasonProvider != spanProvider) {
            recomputeSeasonSpan(monthIndex, calendar);
        }
        float progress = (float) (now.totalTicks() - seasonStartTicks) / seasonLengthTicks;
        // Capped below 1 so the end of a season never reads as a full season. It is floored at 0
        // in case the span starts later than now.
        return Math.max(0f, Math.min(progress, 0.9999f));
    }

    private void recomputeSeasonSpan(long monthIndex, GenesisCalendar calendar) {
        long[] span = spanFor(monthIndex, calendar);
        this.spanMonthIndex = monthIndex;
        this.spanCalendar = calendar;
        this.spanProvider = seasonProvider;
        this.seasonStartTicks = span[0];
        this.seasonLengthTicks = span[1];
    }

    /**
     * The run of contiguous months sharing {@code monthIndex}'s season: {@code [startTicks, lengthTicks]}. Works
     * in absolute month indices so a run crossing a year boundary is one span, never two halves. A run that
     * covers a whole year or more is clipped back to the calendar year containing {@code monthIndex}.
     */
    private long[] spanFor(long monthIndex, GenesisCalendar calendar) {
        int monthsPerYear = calendar.monthsPerYear();
        Season season = seasonAtMonth(monthIndex, calendar);
        long first = monthIndex;
        int firstSteps = 1;
        // Stops at month 0 because ticks are never negative. The step limit bounds the walk to one
        // year, so a provider with a single season still terminates.
        while (firstSteps < monthsPerYear && first > 0 && seasonAtMonth(first - 1, calendar) == season) {
            first--;
            firstSteps++;
        }
        long last = monthIndex;
        int lastSteps = 1;
        while (lastSteps < monthsPerYear && seasonAtMonth(last + 1, calendar) == season) {
            last++;
            lastSteps++;
        }
        // A run of a full year or more is replaced by its calendar year. With 12 months per year,
        // month 27 gives months 24 to 35.
        if (last - first + 1 >= monthsPerYear) {
            first = monthIndex - Math.floorMod(monthIndex, monthsPerYear);
            last = first + monthsPerYear - 1;
        }
        return new long[] {first * calendar.ticksPerMonth(),
                Math.max(1L, (last - first + 1) * calendar.ticksPerMonth())};
    }

    /**
     * The season in effect at an arbitrary absolute tick, taken from the provider at the start of that
     * tick's month.
     */
    public Season seasonAt(long totalTicks) {
        GenesisCalendar calendar = getCalendar();
        // Integer division picks the month. The season is sampled at that month's first tick, not
        // at totalTicks itself.
        return seasonAtMonth(totalTicks / calendar.ticksPerMonth(), calendar);
    }

    /**
     * Progress {@code [0,1)} of the season containing an arbitrary absolute tick. Spans of a whole year or
     * more are clipped to one calendar year, so progress then runs across that year only.
     */
    public float seasonProgressAt(long totalTicks) {
        GenesisCalendar calendar = getCalendar();
        long[] span = spanFor(totalTicks / calendar.ticksPerMonth(), calendar);
        float progress = (float) (totalTicks - span[0]) / span[1];
        return Math.max(0f, Math.min(progress, 0.9999f));
    }

    /**
     * The active climate provider's temperature offset for this world at an arbitrary absolute tick, using the
     * season and season progress at that tick.
     */
    public float climateOffsetAt(long totalTicks) {
        GenesisTime at = GenesisTime.of(getCalendar(), totalTicks);
        return GenesisClimate.getProvider().temperatureOffset(at, seasonAt(totalTicks), seasonProgressAt(totalTicks));
    }

    /**
     * Recomputes this world's temperature offset and publishes it, together with the season progress, to
     * {@link GenesisClimate}.
     */
    public void refreshClimate() {
        float progress = getSeasonProgress();
        float offset = GenesisClimate.getProvider().temperatureOffset(getTime(), lastSeason, progress);
        GenesisClimate.publishServer(offset, progress);
    }

    private Season seasonAtMonth(long monthIndex, GenesisCalendar calendar) {
        return seasonProvider.seasonAt(GenesisTime.of(calendar, monthIndex * calendar.ticksPerMonth()));
    }

    public GenesisTime setTime(long totalTicks) {
        GenesisTime previous = getTime();
        // Negative input is clamped to 0 here, so current may differ from the requested value. The
        // set event fires only if the stored value actually moved.
        data.setTotalTicks(totalTicks);
        GenesisTime current = getTime();
        GenesisTemperature.tick(current, false);
        // Boundary events run before the climate refresh, because a month crossing updates
        // lastSeason, which the climate reads.
        fireChangeEvents(previous, current);
        refreshClimate();
        if (previous.totalTicks() != current.totalTicks()) {
            NeoForge.EVENT_BUS.post(new GenesisTimeSetEvent(server, previous, current));
        }
        return current;
    }

    public long advance() {
        long before = data.getTotalTicks();
        // This path posts no GenesisTimeSetEvent and does not refresh climate or temperature; only
        // boundary events fire.
        data.advance();
        GenesisCalendar calendar = getCalendar();
        // before + 1 matches the single tick added by data.advance().
        fireChangeEvents(GenesisTime.of(calendar, before), GenesisTime.of(calendar, before + 1));
        return 1L;
    }

    /**
     * Posts every boundary event that {@code previous} → {@code current} crossed and re-evaluates
     * the season on month crossings.
     */
    private void fireChangeEvents(GenesisTime previous, GenesisTime current) {
        if (previous.totalTicks() == current.totalTicks()) return;

        if (previous.crosses(current, GenesisTimeUnit.SECOND)) {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.SecondChanged(server, previous, current));
        }
        if (previous.crosses(current, GenesisTimeUnit.MINUTE)) {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.MinuteChanged(server, previous, current));
        }
        if (previous.crosses(current, GenesisTimeUnit.HOUR)) {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.HourChanged(server, previous, current));
        }
        if (previous.crosses(current, GenesisTimeUnit.DAY)) {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.DayChanged(server, previous, current));
        }
        // The season is re-evaluated only on month crossings, so lastSeason stays fixed within a
        // month.
        if (previous.crosses(current, GenesisTimeUnit.MONTH)) {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.MonthChanged(server, previous, current));
            refreshSeason();
        }
        if (previous.crosses(current, GenesisTimeUnit.YEAR)) {
            NeoForge.EVENT_BUS.post(new GenesisTimeEvent.YearChanged(server, previous, current));
        }
    }

    private void refreshSeason() {
        GenesisTime now = getTime();
        Season season = seasonProvider.seasonAt(now);
        // Season identity is compared, and the change event is posted only on a real change.
        if (season != lastSeason) {
            Season previousSeason = lastSeason;
            lastSeason = season;
            NeoForge.EVENT_BUS.post(new GenesisSeasonEvent.Changed(server, now, previousSeason, season));
        }
    }

    /**
     * The tick in the current year at which {@code phase} of season {@code target} begins, keeping the
     * current time of day.
     *
     * @return the tick, or {@link OptionalLong#empty()} when {@code target} never falls in this
     *         calendar's year
     */
    public OptionalLong tickForSeason(Season target, SeasonPhase phase) {
        GenesisTime now = getTime();
        GenesisCalendar calendar = now.calendar();
        int months = calendar.monthsPerYear();
        // The time of day is kept in the returned tick. totalTicks is never negative, so % cannot
        // give a negative offset.
        long withinDay = now.totalTicks() % calendar.ticksPerDay();

        for (int month = 1; month <= months; month++) {
            int previousMonth = month == 1 ? months : month - 1;
            // Only months of the current year are examined.
            if (seasonOfMonth(calendar, now.year(), month) != target) {
                continue;
            }
            // Only a month whose predecessor (wrapping to the year's last month) has another season
            // opens the season.
            if (months > 1 && seasonOfMonth(calendar, now.year(), previousMonth) == target) {
                continue;
            }

            // Number of consecutive months in this season, wrapping past the year's end.
            int span = 1;
            // This wraps past the year's end. With 12 months, month 12 and span 1 give (11 + 1) %
            // 12 + 1 = 1.
            while (span < months && seasonOfMonth(calendar, now.year(), (month - 1 + span) % months + 1) == target) {
                span++;
            }
            GenesisTime start = GenesisTime.of(calendar, GenesisDateTime.of(now.year(), month, 1));
            // The cast truncates. A span of 3 months of 30 days with startProgress 0.5 gives day
            // 45 of the run.
            long phaseDays = (long) (span * calendar.daysPerMonth() * phase.startProgress());
            long phaseTick = start.totalTicks() + phaseDays * calendar.ticksPerDay() + withinDay;
            return OptionalLong.of(phaseTick);
        }

        // Reached when every month has the target season, so no month opens it: the phase is placed
        // across the whole year.
        if (seasonOfMonth(calendar, now.year(), 1) == target) {
            GenesisTime yearStart = GenesisTime.of(calendar, GenesisDateTime.of(now.year(), 1, 1));
            long phaseDays = (long) (calendar.daysPerYear() * phase.startProgress());
            long phaseTick = yearStart.totalTicks() + phaseDays * calendar.ticksPerDay() + withinDay;
            return OptionalLong.of(phaseTick);
        }
        return OptionalLong.empty();
    }

    public Season seasonOfMonth(GenesisCalendar calendar, int year, int month) {
        return getSeasonProvider().seasonAt(GenesisTime.of(calendar, GenesisDateTime.of(year, month, 1)));
    }
}
