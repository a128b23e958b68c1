/*
 * Checks, without a running game, how seasons decode from an index, how a progress value maps to a
 * season phase, and which season each ready-made provider gives for a month. The at helper queries
 * a provider at the first day of a month in year 1, so each result depends on the month alone.
 */
package com.brarora.core.season;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.calendar.GenesisCalendarPreset;
import com.brarora.core.time.GenesisDateTime;
import com.brarora.core.time.GenesisTime;

import org.junit.jupiter.api.Test;

/** Seasons, their phases and the ready-made season providers. */
class SeasonTest {

    /**
     * Uses time 00:00 of day 1, which is the earliest instant of the month.
     */
    private static Season at(SeasonProvider provider, GenesisCalendar calendar, int month) {
        return provider.seasonAt(GenesisTime.of(calendar, GenesisDateTime.of(1, month, 1)));
    }

    @Test
    void anUnknownSeasonIndexDecodesToSpring() {
        // The sync payload decodes the season by index: one past winter falls back instead of throwing.
        assertEquals(Season.SPRING, Season.byIndex(4));
    }

    @Test
    void phasesSplitASeasonInThirdsAndClampOutsideIt() {
        // The boundaries sit at thirds: 0.33 is below 1/3 and gives EARLY, while 0.34 is above it
        // and gives MID.
        assertEquals(SeasonPhase.EARLY, SeasonPhase.at(0.33f));
        assertEquals(SeasonPhase.MID, SeasonPhase.at(0.34f));
        assertEquals(SeasonPhase.LATE, SeasonPhase.at(1.0f));
        // Progress above 1 and below 0 clamps to the last and first phase, and NaN falls to EARLY
        // as well.
        assertEquals(SeasonPhase.LATE, SeasonPhase.at(7f));
        assertEquals(SeasonPhase.EARLY, SeasonPhase.at(-1f));
        assertEquals(SeasonPhase.EARLY, SeasonPhase.at(Float.NaN));
        assertEquals(2 / 3f, SeasonPhase.LATE.startProgress());
        // Name lookup ignores case, since "Mid" finds MID; a null name gives null rather than
        // throwing.
        assertEquals(SeasonPhase.MID, SeasonPhase.byName("Mid"));
        assertNull(SeasonPhase.byName(null));
    }

    @Test
    void equalQuartersShareTheMonthsOutInSeasonOrder() {
        SeasonProvider quarters = SeasonProviders.equalQuarters();
        GenesisCalendar twelve = GenesisCalendar.DEFAULT;
        // With twelve months each season gets three: months 1–3 are spring, 4–6 summer and 10–12
        // winter.
        assertEquals(Season.SPRING, at(quarters, twelve, 3));
        assertEquals(Season.SUMMER, at(quarters, twelve, 4));
        assertEquals(Season.WINTER, at(quarters, twelve, 12));
        GenesisCalendar four = GenesisCalendarPreset.SHOWCASE.calendar();
        // All expectations here fit season index = (month − 1) × 4 ÷ months, rounded down; with
        // four months, month 3 gives 2, which is autumn.
        assertEquals(Season.AUTUMN, at(quarters, four, 3));
        // Fewer months than seasons: some seasons never come.
        GenesisCalendar two = new GenesisCalendar(3600, 60, 60, 24, 2, 2);
        // With two months the same rule gives 0 and 2, so month 2 is autumn and summer and winter
        // never occur.
        assertEquals(Season.AUTUMN, at(quarters, two, 2));
    }

    @Test
    void startMonthsCarryASeasonUntilTheNextStartAcrossTheYearEnd() {
        GenesisCalendar twelve = GenesisCalendar.DEFAULT;
        // The starts are given in season order: spring 5, summer 8, autumn 11, winter 2.
        SeasonProvider provider = SeasonProviders.byStartMonths(twelve, 5, 8, 11, 2);
        // Month 1 comes before every start month of the year, so autumn, which began in month 11,
        // carries over the year end.
        assertEquals(Season.AUTUMN, at(provider, twelve, 1));
        assertEquals(Season.WINTER, at(provider, twelve, 4));
        assertEquals(Season.SPRING, at(provider, twelve, 5));
        assertEquals(Season.AUTUMN, at(provider, twelve, 12));
        // A shared start month keeps the later season.
        assertEquals(Season.SUMMER, at(SeasonProviders.byStartMonths(twelve, 1, 1, 7, 10), twelve, 3));
        // Start months must lie in 1 to 12 for this calendar; 0 and 13 are both rejected.
        assertThrows(IllegalArgumentException.class, () -> SeasonProviders.byStartMonths(twelve, 0, 4, 7, 10));
        assertThrows(IllegalArgumentException.class, () -> SeasonProviders.byStartMonths(twelve, 1, 4, 7, 13));
    }
}
