/*
 * Tests the time value types in isolation, using the default calendar of 14400-tick days, 30-day
 * months and 12 months. It covers converting between tick counts and dates, calendar arithmetic,
 * daylight length over the year, day phases, time-window weights and dimension time scaling. A
 * one-time setup loads the core config at its defaults, because the daylight math reads its swing
 * from that config. The at helper turns a zero-based day index and a fraction of that day into a
 * GenesisTime.
 */
package com.brarora.core.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.calendar.GenesisCalendarPreset;
import com.brarora.core.config.GenesisCoreConfig;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pure time types: instants and date-times, units, daylight, day phases, time windows and dimension times. */
class GenesisTimeTypesTest {

    /** 14400-tick days of 24 hours, 30-day months, 12 months. */
    private static final GenesisCalendar CAL = GenesisCalendar.DEFAULT;
    /**
     * With 24 hours a day, this gives 600 ticks per hour and 10 ticks per minute.
     */
    private static final long DAY = 14400;

    /** The config at its defaults: a day length swing of 3 hours. */
    @BeforeAll
    static void defaultConfig() {
        // Accepting an empty in-memory config makes every GenesisCoreConfig value read its
        // default, so daylight uses a swing of 3 hours.
        GenesisCoreConfig.SPEC.acceptConfig(null, CommentedConfig.inMemory());
    }

    private static GenesisTime at(long dayIndex, double fraction) {
        // The fraction is rounded to whole ticks; for example at(135, 0.1875) is 135 × 14400 +
        // 2700.
        return GenesisTime.of(CAL, dayIndex * DAY + Math.round(fraction * DAY));
    }

    @Test
    void instantsAndDateTimesConvertBothWays() {
        GenesisDateTime date = GenesisDateTime.of(2, 3, 4, 6, 30, 0);
        GenesisTime time = GenesisTime.of(CAL, date);
        // Year 2, month 3, day 4 lies 360 + 60 + 3 whole days past the epoch, and 06:30 adds 6.5 ×
        // 600 = 3900 ticks.
        assertEquals((360 + 60 + 3) * DAY + 3900, time.totalTicks());
        assertEquals(date, GenesisTime.of(CAL, time.totalTicks()).dateTime());
        GenesisDateTime minute = GenesisDateTime.of(1, 1, 2, 0, 13, 0);
        // Minute 13 is 130 ticks into day 2, so it checks that a non-whole-hour time survives the
        // round trip.
        assertEquals(minute, GenesisTime.of(CAL, GenesisTime.of(CAL, minute).totalTicks()).dateTime());
        // Day of year is 1-based (60 + 4 = 64), while totalDays below counts whole days from zero
        // (423).
        assertEquals(64, time.dayOfYear());
        assertEquals(423, time.totalDays());
        assertEquals("GenesisTime[Y2-M03-D04 06:30:00 (" + time.totalTicks() + " ticks)]", time.toString());
        // Months have 30 days, so day 31 is invalid and creating the time throws instead of
        // rolling over.
        assertThrows(IllegalArgumentException.class, () -> GenesisTime.of(CAL, GenesisDateTime.of(1, 2, 31)));
        // Never before the epoch, also when a sum overflows.
        assertEquals(0, GenesisTime.of(CAL, -5).totalTicks());
        // 1 + Long.MAX_VALUE overflows to a negative number, and the result clamps to the epoch
        // rather than wrapping.
        assertEquals(0, GenesisTime.of(CAL, 1).plusTicks(Long.MAX_VALUE).totalTicks());
    }

    @Test
    void arithmeticAndComparisonFollowTheCalendar() {
        // This is the last tick of the first day, so one more tick enters the next day.
        GenesisTime time = GenesisTime.of(CAL, DAY - 1);
        assertEquals(DAY - 1 + CAL.ticksPerMonth(), time.plus(GenesisTimeUnit.MONTH, 1).totalTicks());
        assertTrue(time.crosses(time.plusTicks(1), GenesisTimeUnit.DAY));
        // Moving back to tick 0 stays within the same day, so no DAY boundary is crossed.
        assertFalse(time.crosses(GenesisTime.of(CAL, 0), GenesisTimeUnit.DAY));
        assertSame(time, time.withCalendar(CAL));
        // The same tick count read under another calendar lands on day 2 there.
        GenesisTime other = time.withCalendar(GenesisCalendarPreset.SPRINT.calendar());
        assertEquals(time.totalTicks(), other.totalTicks());
        assertEquals(2, other.day());
        assertEquals(0, time.compareTo(other));
        // Ordering uses ticks only, while equality also compares the calendar, so these two times
        // compare as 0 but are not equal.
        assertNotEquals(time, other);
        // Three and a half years in, the progress within the current year is one half.
        assertEquals(0.5, GenesisTime.of(CAL, CAL.ticksPerYear() * 3 + CAL.ticksPerYear() / 2).yearProgress());
    }

    @Test
    void dateTimesAreValidOnlyInsideTheCalendar() {
        // This is the last second of the calendar year, which is still valid.
        assertTrue(GenesisDateTime.of(1, 12, 30, 23, 59, 59).isValid(CAL));
        for (GenesisDateTime bad : new GenesisDateTime[] {GenesisDateTime.of(0, 1, 1), GenesisDateTime.of(1, 13, 1),
                GenesisDateTime.of(1, 1, 31), GenesisDateTime.of(1, 1, 1, 24, 0, 0), GenesisDateTime.of(1, 1, 1, 0, 60, 0),
                GenesisDateTime.of(1, 1, 1, 0, 0, 60), new GenesisDateTime(1, 1, 1, 0, 0, 0, 1)}) {
            // The supplier puts the failing date into the assertion message.
            assertFalse(bad.isValid(CAL), bad::toString);
        }
        GenesisDateTime date = GenesisDateTime.of(42, 2, 7, 7, 30, 10);
        assertEquals("Y42-M02-D07", date.formatDate());
        assertEquals("07:30", date.formatClock());
        assertEquals("Y42-M02-D07 07:30:10", date.toString());
        assertTrue(date.compareTo(GenesisDateTime.of(42, 2, 7, 7, 31, 0)) < 0);
        assertTrue(date.compareTo(GenesisDateTime.of(41, 12, 30)) > 0);
    }

    @Test
    void daylightSwingsOverTheYearAndMapsOntoTheVanillaDay() {
        // Midsummer is day 135 of 360 (year progress 0.375), midwinter day 315.
        assertEquals(0.625, GenesisDaylight.daylight(at(135, 0.9)), 1e-9);
        assertEquals(0.375, GenesisDaylight.daylight(at(315, 0.1)), 1e-9);
        // Midsummer sunrise is (1 − 0.625) / 2 = 0.1875, and sunset is 0.1875 + 0.625 = 0.8125.
        GenesisTime sunrise = at(135, 0.1875);
        assertEquals(0.1875, GenesisDaylight.sunrise(sunrise), 1e-9);
        assertFalse(GenesisDaylight.isNight(sunrise));
        assertTrue(GenesisDaylight.isNight(at(135, 0.8125)));
        assertEquals(0.0, GenesisDaylight.solarFraction(sunrise), 1e-9);
        // The daylight span maps onto solar 0 to 0.5, so noon gives (0.5 − 0.1875) / 0.625 × 0.5 =
        // 0.25, and midnight lands at 0.75.
        assertEquals(0.25, GenesisDaylight.solarFraction(at(135, 0.5)), 1e-9);
        assertEquals(0.75, GenesisDaylight.solarFraction(at(135, 0)), 1e-9);
        assertEquals(0.3, GenesisDaylight.dayFractionFor(GenesisDaylight.solarFraction(at(315, 0.3)), at(315, 0.3)), 1e-4);
        // A solar fraction shifted down by one still maps back to 0.95, so negative input wraps
        // into the day.
        assertEquals(0.95, GenesisDaylight.dayFractionFor(GenesisDaylight.solarFraction(at(315, 0.95)) - 1, at(315, 0)), 1e-4);
        // Vanilla: midnight 18000, sunrise 24000 and noon 30000 of each day.
        assertEquals(7 * 24000 + 18000, GenesisDaylight.vanillaClockTicks(at(7, 0)));
        // Genesis sunrise maps to vanilla tick 24000, which is the start of the next vanilla day.
        assertEquals(135 * 24000 + 24000, GenesisDaylight.vanillaClockTicks(sunrise));
        assertEquals(135 * 24000 + 30000, GenesisDaylight.vanillaClockTicks(at(135, 0.5)));
        // 24000/14400 vanilla ticks per tick, times the sun's speed: 0.5/0.625 by day, 0.5/0.375 by night.
        assertEquals(24000.0 / 14400 * 0.8, GenesisDaylight.clockRate(at(135, 0.5), 1.0), 1e-9);
        // At night the sun covers the 0.5 remaining solar fraction in 0.375 of a day, and the
        // second argument scales the rate, here by 2.
        assertEquals(2 * 24000.0 / 14400 * 0.5 / 0.375, GenesisDaylight.clockRate(at(135, 0.9), 2.0), 1e-9);
    }

    @Test
    void dayPhasesFollowTheDaysDaylight() {
        // At midsummer dawn comes at 0.1875, before its nominal quarter day.
        assertEquals(DayPhase.MIDNIGHT, DayPhase.at(at(135, 0.18)));
        assertEquals(DayPhase.DAWN, DayPhase.at(at(135, 0.2)));
        assertEquals(DayPhase.MORNING, DayPhase.at(at(135, 0.3)));
        assertEquals(DayPhase.NOON, DayPhase.at(at(135, 0.5)));
        assertEquals(DayPhase.AFTERNOON, DayPhase.at(at(135, 0.7)));
        assertEquals(DayPhase.DUSK, DayPhase.at(at(135, 0.82)));
        assertEquals(DayPhase.NIGHT, DayPhase.at(at(135, 0.9)));
        // At midwinter 0.2 is still night.
        assertEquals(DayPhase.MIDNIGHT, DayPhase.at(at(315, 0.3)));
        assertEquals(DayPhase.DUSK, DayPhase.byName("Dusk"));
        // Only the phase names match, case-insensitively; "evening" is not a phase, so the lookup
        // returns null.
        assertNull(DayPhase.byName("evening"));
        assertEquals(19, DayPhase.NIGHT.startHour(CAL));
        assertEquals(7999, DayPhase.MORNING.startOfDayTicks(new GenesisCalendar(24000, 60, 60, 24, 30, 12)));
    }

    @Test
    void timeWindowsWeighTheDayAroundSunriseAndSunset() {
        // Arguments are time, sunrise and sunset; the DAY window weighs 0.5 exactly at sunrise and
        // 1 at noon.
        assertEquals(0.5f, TimeWindow.DAY.weight(0.25, 0.25, 0.75), 1e-6);
        assertEquals(1f, TimeWindow.DAY.weight(0.5, 0.25, 0.75));
        assertEquals(1f, TimeWindow.NIGHT.weight(0.0, 0.25, 0.75));
        assertEquals(1f, TimeWindow.TWILIGHT_HOURS.weight(0.75, 0.25, 0.75));
        assertEquals(0f, TimeWindow.TWILIGHT_HOURS.weight(0.5, 0.25, 0.75));
        // Afterglow peaks 0.0525 after sunset: 0.75 + 0.0525 = 0.8025.
        assertEquals(1f, TimeWindow.AFTERGLOW.weight(0.8025, 0.25, 0.75), 1e-6);
        // Distances wrap around midnight: the glow before a sunrise at 0.03 peaks at 0.9775.
        assertEquals(1f, TimeWindow.AFTERGLOW.weight(0.9775, 0.03, 0.75), 1e-6);
        // The time 0.0075 lies 0.03 after the wrapped peak at 0.9775, and the weight falls
        // linearly over 0.07, giving 1 − 0.03 / 0.07.
        assertEquals(1 - 0.03 / 0.07, TimeWindow.AFTERGLOW.weight(0.0075, 0.03, 0.75), 1e-6);
        assertEquals(1f, TimeWindow.ANY.weight(0.3, 0.25, 0.75));
        // The codec reads the serialized name "twilight" as TWILIGHT_HOURS.
        assertEquals(TimeWindow.TWILIGHT_HOURS, TimeWindow.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("\"twilight\"")).getOrThrow());
    }

    @Test
    void dimensionTimesScaleAndShiftTheClockWithinBounds() {
        // A missing offset decodes as 0.
        assertEquals(new DimensionTime(0.5, 0),
                DimensionTime.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"multiplier\": 0.5}")).getOrThrow());
        assertTrue(DimensionTime.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"multiplier\": 0}")).isError());
        assertThrows(IllegalArgumentException.class, () -> new DimensionTime(Double.NaN, 0));
        // The multiplier must be a finite number above 0 and no more than 1000; 1000 itself is
        // used as valid below.
        assertThrows(IllegalArgumentException.class, () -> new DimensionTime(1000.5, 0));
        assertEquals(Long.MAX_VALUE - 1, DimensionTime.IDENTITY.displayTick(Long.MAX_VALUE - 1, CAL));
        // The offset is in whole days, so the result is 2 × 1000 + 14400.
        assertEquals(2 * 1000 + DAY, new DimensionTime(2, 1).displayTick(1000, CAL));
        // 2000 − 14400 would be negative, so the display tick clamps to 0.
        assertEquals(0, new DimensionTime(2, -1).displayTick(1000, CAL));
        // Doubling Long.MAX_VALUE / 2 and scaling by 1000 overflows, so the result saturates at
        // Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, new DimensionTime(1000, 0).displayTick(Long.MAX_VALUE / 2, CAL));
    }
}
