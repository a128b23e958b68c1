/*
 * Checks the calendar's rules through its constructor, its codec and its presets. Every field must
 * be positive, derived lengths are floored but kept at one tick or more, and negative ticks count
 * back into earlier days. Preset lookup ignores case, and the two fit formulas clamp their results
 * to the int range and reject input that is zero or NaN.
 */
package com.brarora.core.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

/** The calendar's rules: positive fields, derived lengths, negative ticks; the presets and the fit formulas. */
class GenesisCalendarTest {

    private static final GenesisCalendar DEFAULT = GenesisCalendar.DEFAULT;

    @Test
    void everyFieldMustBePositiveInTheConstructorAndTheCodec() {
        // Zero days per month is rejected with an exception when the constructor is called
        // directly.
        assertThrows(IllegalArgumentException.class, () -> new GenesisCalendar(14400, 60, 60, 24, 0, 12));
        // The template leaves only days_per_month open, so each parse below differs in that one
        // field.
        String json = "{\"ticks_per_day\": 7200, \"seconds_per_minute\": 60, \"minutes_per_hour\": 60,"
                + " \"hours_per_day\": 24, \"days_per_month\": %d, \"months_per_year\": 12}";
        // With 3 days per month these fields decode to a calendar equal to the SPRINT preset's.
        assertEquals(GenesisCalendarPreset.SPRINT.calendar(),
                GenesisCalendar.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json.formatted(3))).getOrThrow());
        // Through the codec the same zero becomes an error result instead of a thrown exception.
        assertTrue(GenesisCalendar.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json.formatted(0))).isError());
    }

    @Test
    void derivedLengthsRoundDownButNeverBelowOneTick() {
        // 20 ticks over 24 hours floors to 0, which is raised to the one-tick minimum.
        GenesisCalendar tiny = new GenesisCalendar(20, 60, 60, 24, 1, 1);
        assertEquals(1, tiny.ticksPerHour());
        // Long arithmetic: a year of the longest days does not overflow.
        assertEquals(100_000_000L * 1000 * 1000, new GenesisCalendar(100_000_000, 60, 60, 24, 1000, 1000).ticksPerYear());
    }

    @Test
    void negativeTicksFallOnThePreviousDay() {
        // Day indices are floored, not truncated, so tick -1 belongs to day -1 and not to day 0.
        assertEquals(-1, DEFAULT.dayIndex(-1));
        // -3600 over the default 14400-tick day is -0.25, which wraps to 0.75 of day -1.
        assertEquals(0.75, DEFAULT.dayFraction(-3600));
        assertEquals(1, DEFAULT.dayIndex(14400));
    }

    @Test
    void presetsAreFoundByNameInAnyCase() {
        assertEquals(GenesisCalendarPreset.SESSION, GenesisCalendarPreset.byName("SeSsIoN"));
        assertNull(GenesisCalendarPreset.byName("weekly"));
        assertNull(GenesisCalendarPreset.byName(null));
        assertEquals(5, GenesisCalendarPreset.all().size());
        assertEquals(1440.0, GenesisCalendarPreset.CLASSIC.realSecondsPerDay());
        assertEquals(12 * 3600.0, GenesisCalendarPreset.SESSION.realSecondsPerYear());
    }

    @Test
    void fitFormulasTurnRealLengthsIntoTicksPerDayWithinBounds() {
        // Both formulas map 12 to 14400 ticks per day, one from a day length and one from
        // SESSION's year length.
        assertEquals(14400, GenesisCalendarPreset.ticksPerDayForDayLength(12));
        assertEquals(14400, GenesisCalendarPreset.ticksPerDayForYearLength(GenesisCalendarPreset.SESSION.calendar(), 12));
        // A near-zero length would round to 0 ticks and is clamped up to 1.
        assertEquals(1, GenesisCalendarPreset.ticksPerDayForDayLength(1e-9));
        assertEquals(Integer.MAX_VALUE, GenesisCalendarPreset.ticksPerDayForYearLength(DEFAULT, 1e12));
        // Zero and NaN lengths are refused instead of being clamped.
        assertThrows(IllegalArgumentException.class, () -> GenesisCalendarPreset.ticksPerDayForDayLength(0));
        assertThrows(IllegalArgumentException.class, () -> GenesisCalendarPreset.ticksPerDayForYearLength(DEFAULT, Double.NaN));
    }
}
