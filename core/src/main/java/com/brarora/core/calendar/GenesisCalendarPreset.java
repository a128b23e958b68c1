/*
 * Pairs named, fixed calendar settings with descriptions and converts between real time and
 * calendar ticks at 20 ticks per real second. Presets are looked up without regard to case through
 * a read-only index built once at class load. The static helpers compute the ticksPerDay needed
 * for a requested real day or year length.
 */
package com.brarora.core.calendar;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public record GenesisCalendarPreset(String name, GenesisCalendar calendar, String description) {

    private static final double TICKS_PER_REAL_SECOND = 20.0;

    private static final double SECONDS_PER_MINUTE = 60.0;

    private static final double SECONDS_PER_HOUR = 3600.0;

    public static final GenesisCalendarPreset CLASSIC = new GenesisCalendarPreset("classic", new GenesisCalendar(28800, 60, 60, 24, 30, 12), "360 day year, 24 minute days, a full year takes about six real days");

    public static final GenesisCalendarPreset SESSION = new GenesisCalendarPreset("session", new GenesisCalendar(14400, 60, 60, 24, 5, 12), "60 day year, 12 minute days, a full year takes 12 real hours");

    public static final GenesisCalendarPreset SPRINT = new GenesisCalendarPreset("sprint", new GenesisCalendar(7200, 60, 60, 24, 3, 12), "36 day year, 6 minute days, a full year takes about 3.6 real hours");

    public static final GenesisCalendarPreset SHOWCASE = new GenesisCalendarPreset("showcase", new GenesisCalendar(3600, 60, 60, 24, 2, 4), "8 day year, one month per season, a full year takes 24 real minutes");

    public static final GenesisCalendarPreset REALTIME = new GenesisCalendarPreset("realtime", new GenesisCalendar(1728000, 60, 60, 24, 30, 12), "360 day year running at real-world speed");

    /**
     * Must stay below the preset constants, because static initializers run in textual order and
     * createIndex would otherwise read them as null.
     */
    private static final Map<String, GenesisCalendarPreset> BY_NAME = createIndex();

    private static Map<String, GenesisCalendarPreset> createIndex() {
        Map<String, GenesisCalendarPreset> index = new LinkedHashMap<>();
        // This order fixes the iteration order that all() exposes, and a repeated name would
        // replace the earlier entry.
        for (GenesisCalendarPreset preset : new GenesisCalendarPreset[]{CLASSIC, SESSION, SPRINT, SHOWCASE, REALTIME}) {
            index.put(preset.name(), preset);
        }
        return Collections.unmodifiableMap(index);
    }

    public String translationKey() {
        return "calendar_preset.genesis_core." + name;
    }

    public static @Nullable GenesisCalendarPreset byName(String name) {
        // Lower-cases with Locale.ROOT so lookups do not depend on the default locale; a null or
        // unknown name yields null.
        return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    public static Map<String, GenesisCalendarPreset> all() {
        return BY_NAME;
    }

    public static int ticksPerDayForYearLength(GenesisCalendar calendar, double realHours) {
        // The negated comparison also rejects NaN, which a plain realHours <= 0 test would let
        // through.
        if (!(realHours > 0)) throw new IllegalArgumentException("Year length must be positive, got " + realHours);
        // For the SESSION calendar with 60 days per year, 12 real hours gives 12 * 3600 * 20 / 60
        // = 14400 ticks per day.
        double ticks = realHours * SECONDS_PER_HOUR * TICKS_PER_REAL_SECOND / calendar.daysPerYear();
        // Rounds to the nearest tick and clamps into 1..Integer.MAX_VALUE, so tiny lengths become
        // 1 and huge or infinite ones saturate.
        return (int) Math.max(1L, Math.min((long) Integer.MAX_VALUE, Math.round(ticks)));
    }

    public static int ticksPerDayForDayLength(double realMinutes) {
        if (!(realMinutes > 0)) throw new IllegalArgumentException("Day length must be positive, got " + realMinutes);
        // 12 real minutes gives 12 * 60 * 20 = 14400 ticks; rounding and clamping match the
        // year-length helper.
        double ticks = realMinutes * SECONDS_PER_MINUTE * TICKS_PER_REAL_SECOND;
        return (int) Math.max(1L, Math.min((long) Integer.MAX_VALUE, Math.round(ticks)));
    }

    public double realSecondsPerDay() {
        return realSecondsPerTicks(calendar.ticksPerDay());
    }

    /**
     * SESSION spans 14400 * 5 * 12 = 864000 ticks, which is 43200 real seconds, or twelve hours.
     */
    public double realSecondsPerYear() {
        return realSecondsPerTicks(calendar.ticksPerYear());
    }

    private static double realSecondsPerTicks(long genesisTicks) {
        return genesisTicks / TICKS_PER_REAL_SECOND;
    }
}
