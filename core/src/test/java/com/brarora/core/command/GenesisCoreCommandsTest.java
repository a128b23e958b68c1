/*
 * Drives each /genesis family as an operator and checks the printed English. The expect helper,
 * shared with the other command tests, runs a line, asserts each piece appears and rejects any raw
 * translation key. The time test chains its lines in a fixed order, each from the clock the
 * previous one left, and polls the AfterTimeSet scenario for the event count, the world clock and
 * the client's copy. The calendar test changes the calendar, restarts the world and restores the
 * config through reset in finally.
 */
package com.brarora.core.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import org.junit.jupiter.api.Test;

/** The /genesis families as the launcher's operator types them: overview and help, time, season, calendar. */
class GenesisCoreCommandsTest {

    /**
     * Its first call registers the event listener, so the event counts it reports start from that
     * call.
     */
    private static final String AFTER_TIME_SET = "com.brarora.core.command.CommandScenarios$AfterTimeSet";

    /** Runs a line and checks that its output holds each expected piece, in English. */
    static String expect(String line, String... pieces) {
        String out = GameSession.get().run(line);
        for (String piece : pieces) {
            assertTrue(out.contains(piece), line + " printed:\n" + out + "\nexpected: " + piece);
        }
        // A key printed as-is begins with the mod's translation prefix, which means a line went
        // out untranslated.
        assertFalse(out.contains("genesis_core."), line + " printed a raw key:\n" + out);
        return out;
    }

    @Test
    void overviewAndHelpWithContributedLines() {
        expect("/genesis", "Genesis\nDate: Y", "\nSeason: ",
                "Clock: running, 12.0 minutes per day, world clock sync on", "Type /genesis help for the list of commands");
        String help = expect("/genesis help", "Genesis commands",
                "/genesis time set 14:30  Set the clock on the current day",
                "/genesis calendar preset session  Switch to a ready-made calendar",
                // Added through addHelpLine by the config hub and the benchmark, after the built-in lines.
                "/genesis config  Open the Genesis settings",
                "/genesis benchmark  Run the benchmark");
        // Contributed help lines are appended after the built-in ones, so the last built-in
        // weather line comes first.
        assertTrue(help.indexOf("/genesis weather set heavy_rain 10") < help.indexOf("/genesis config"), help);
    }

    @Test
    void timeSetsMoveTheClockTheWorldClockAndTheClients() {
        GameSession game = GameSession.get();
        // First call, so that each later time change is counted.
        game.call(AFTER_TIME_SET);
        expect("/genesis time set date 2 3 4 06:30", "Time set to Y2 M03 D04 06:30:00 (Dawn, Late Spring)");
        // The default calendar is 12 months of 5 days: M03 D04 is day 2 × 5 + 4 = 14 of the year,
        // and the 73 elapsed days are 60 for year 1, 10 for months 1 and 2, and 3 full days of
        // month 3.
        expect("/genesis time", "Year 2\nMonth 3 of 12\nDay 4 of 5 (day 14 of the year)\nTime 06:30:00 (Dawn)\nSeason: Late Spring");
        expect("/genesis time query", "Year 2");
        expect("/genesis time query days", "Days elapsed: 73");
        expect("/genesis time add 2 hours", "Time set to Y2 M03 D04 08:30:00 (Morning");
        expect("/genesis time remove 30 min", "Time set to Y2 M03 D04 08:00:00");
        expect("/genesis time set noon", "Time set to Y2 M03 D04 12:00:00 (Noon");
        expect("/genesis time set hour 15 45", "Time set to Y2 M03 D04 15:45:00");
        expect("/genesis time set hour 9", "Time set to Y2 M03 D04 09:00:00");
        expect("/genesis time set minute 30", "Time set to Y2 M03 D04 09:30:00");
        // Day 10 counts from the start of year 1: with 5-day months that is M02 D05 of year 1, and
        // the clock time is kept.
        expect("/genesis time set day 10", "Time set to Y1 M02 D05 09:30:00 (Morning, Mid-Spring)");
        expect("/genesis time set date 1 2 5", "Time set to Y1 M02 D05 00:00:00 (Midnight");
        game.run("tick 2");
        // Within the hour the clients were last told of: no hour rolls over to resync them.
        expect("/genesis time set 0:40", "Time set to Y1 M02 D05 00:40:00");
        String after = game.call(AFTER_TIME_SET).toString();
        // Ten events: one for each line that changed the time since the listener was added, the
        // last at 0:40.
        assertTrue(after.startsWith("events 10, world clock on time, "), after);
        game.run("tick 2");
        after = game.call(AFTER_TIME_SET).toString();
        // Two more ticks bring the client's copy level with the server.
        assertTrue(after.endsWith("client on time"), after);
    }

    @Test
    void seasonSetNextAndPrevious() {
        expect("/genesis time set date 1 1 1", "Time set to Y1 M01 D01 00:00:00");
        // Seasons take three months each from spring at month 1, so winter covers months 10 to 12
        // and its middle is month 11.
        expect("/genesis season set winter mid", "Time set to Y1 M11 D01 00:00:00 (Midnight, Mid-Winter)");
        // Three months of 5 days at 12 minutes per day give 15 × 12 = 180 minutes, 3.0 hours.
        expect("/genesis season", "Season: Winter\nPhase: Mid-Winter\nMonth 11 of 12\nEach season lasts 3 months (3.0 hours)");
        // On the first day of month 11, one of winter's three months has passed: 33.3%.
        expect("/genesis season query", "Season progress: 33.3%");
        // Without a phase, the season is set to its early phase, month 4 for summer.
        expect("/genesis season set summer", "Time set to Y1 M04 D01 00:00:00 (Midnight, Early Summer)");
        expect("/genesis season next", "Early Autumn");
        expect("/genesis season previous", "Early Summer");
    }

    @Test
    void calendarOverrideIsStoredAndSurvivesARestart() {
        GameSession game = GameSession.get();
        try {
            expect("/genesis calendar preset showcase", "Calendar preset showcase applied: 8-day year, one month per season");
            // At 20 ticks per second, 3600 ticks is 180 seconds, 3.0 minutes a day, and 8 days
            // make 24 minutes.
            expect("/genesis calendar", "Calendar: 4 months of 2 days (8 days a year), 24 hours of 60 minutes of 60 seconds, 3600 ticks a day",
                    "Set by: a command (overrides the config)", "A day lasts 3.0 minutes", "A year lasts 24.0 minutes");
            expect("/genesis calendar set days_per_month 3", "Calendar updated: 4 months of 3 days (12 days a year)");
            // Fitting a 6-minute day gives 6 × 60 × 20 = 7200 ticks.
            expect("/genesis calendar fit day 6", "7200 ticks a day", "A day lasts 6.0 minutes");
            // A 2-hour year over 12 days gives 10 minutes a day, 10 × 60 × 20 = 12000 ticks.
            expect("/genesis calendar fit year 2", "12000 ticks a day", "A year lasts 2.0 hours");
            // Restarting the world shows the override is stored, not held only in memory.
            game.reopen();
            expect("/genesis calendar query", "4 months of 3 days (12 days a year), 24 hours of 60 minutes of 60 seconds, 12000 ticks a day",
                    "Set by: a command (overrides the config)");
        } finally {
            // Reset in finally so the later tests run on the config's calendar.
            expect("/genesis calendar reset", "Calendar reset to the config: 12 months of 5 days (60 days a year)");
        }
        expect("/genesis calendar", "Set by: the server config");
    }
}
