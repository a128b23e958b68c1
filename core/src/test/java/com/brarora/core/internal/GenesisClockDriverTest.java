package com.brarora.core.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import org.junit.jupiter.api.Test;

/** The Genesis clock on the launcher's server: start and stop, each tick, the world clock and the client sync. */
class GenesisClockDriverTest {

    private static final String SCENARIOS = "com.brarora.core.internal.ClockScenarios$";

    private static Object call(String scenario) {
        return GameSession.get().call(SCENARIOS + scenario);
    }

    private static long between(Object value, long from, long to) {
        long ticks = (Long) value;
        assertTrue(ticks >= from && ticks < to, ticks + " not in " + from + ".." + to);
        return ticks;
    }

    @Test
    void startLoadsMigratesOrSeedsTheCalendarAndStopClearsIt() {
        GameSession game = GameSession.get();
        // Stop: the API and the client copies are cleared, the clock saved; a legacy record replaces it.
        call("LeaveWithLegacyRecord");
        game.reopen();
        between(call("MovedClock"), 500_000, 500_040);
        // The canonical record wins over the legacy one left in storage.
        game.reopen();
        between(call("Now"), 900_000, 900_040);
        // Neither record: seeded from the vanilla clock (midnight), and the login payload reaches the client.
        assertEquals("GenesisTime[Y1-M01-D01 00:00:00 (0 ticks)] true", call("RejoinAtVanillaMidnight"));
    }

    @Test
    void eachTickAdvancesTheCalendarAndPostsTheBoundaries() {
        assertEquals("3.0 [second, minute, hour, day, month, winter>spring, year] 0 0.0", call("AcrossTheNewYear"));
    }

    @Test
    void scheduledEventsRunWhenDueAndSurviveARestart() {
        assertEquals("unique false cancelled 2 | ping7", call("Schedule"));
        GameSession.get().reopen();
        assertEquals("true 1 [later] 0", call("ScheduleAfterRestart"));
    }

    @Test
    void theWorldClockFollowsTheCalendar() {
        assertEquals("noon 198000, paced true, reseeded true, followed true, released 20 20, bound true", call("WorldClock"));
    }

    @Test
    void advanceTimeOffStopsTheCalendarAndPausesTheWorldClock() {
        assertEquals("0 0 true | 5 true false", call("AdvanceTimeOff"));
    }

    @Test
    void theWorldClockRunsAgainAfterARestartWithAdvanceTimeBackOn() {
        GameSession game = GameSession.get();
        game.run("/gamerule advance_time false");
        game.run("tick 5");
        // Set back with no tick between, as in the closed world's file: the clock was saved paused.
        game.run("/gamerule advance_time true");
        game.reopen();
        assertEquals(true, call("Paced"));
    }

    @Test
    void clientsAreSyncedWhenNeedsSyncSays() {
        assertEquals("tick true, heartbeat 100, season true WINTER, true SPRING, calendar true true, true, offset true, false, paused true",
                call("SyncTriggers"));
    }
}
