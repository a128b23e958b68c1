/*
 * Checks the rules under the /genesis commands by running lines in the shared game session and
 * matching their printed English. Error cases check that each bad argument prints its message and
 * a suggested line while the clock text stays the same. Toggle scenarios, loaded by class name
 * through GameSession.call, remove the time manager, the player's operator rights or a config
 * flag, and every toggled test restores that state in a finally block so later tests meet the
 * server as before. Completion is read through the "?" prefix, which returns one candidate per
 * line.
 */
package com.brarora.core.command;

import static com.brarora.core.command.GenesisCoreCommandsTest.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import java.util.List;

import org.junit.jupiter.api.Test;

/** What the /genesis commands rest on: their error lines, the gamemaster rule, completion and the vanilla /time guard. */
class CommandRulesTest {

    /**
     * The nested Callable classes of CommandScenarios are reached by this prefix plus their simple
     * name, the binary name GameSession.call loads.
     */
    private static final String SCENARIOS = "com.brarora.core.command.CommandScenarios$";

    /**
     * Returns the state the scenario leaves behind: manager published, player an operator, or flag
     * on. A second call flips it back, so each test asserts false on the first call and true on
     * the restoring one.
     */
    private static boolean toggle(String scenario) {
        return (Boolean) GameSession.get().call(SCENARIOS + scenario);
    }

    @Test
    void errorsAnswerWithTheirLineAndLeaveTheClockAlone() {
        // Pins a known date so every error below is checked against the same starting clock.
        GameSession game = GameSession.get();
        expect("/genesis time set date 1 1 1 10:00", "Time set to Y1 M01 D01 10:00:00");
        // The full clock text before the failing lines, compared at the end.
        String before = game.run("/genesis time");

        String units = "Units: tick, ticks, second, seconds, minute, minutes, hour, hours, day, days, month, months, year, years";
        // The error line and the "Try:" suggestion are separate pieces, so expect needs both in
        // the output.
        expect("/genesis time add 2 fortnights", "Unknown time unit \"fortnights\". " + units, "Try: /genesis time add 2 hours");
        expect("/genesis time query aeons", "Unknown time unit \"aeons\"", "Try: /genesis time query days");
        expect("/genesis season set monsoon", "Unknown season \"monsoon\". Seasons: spring, summer, autumn, winter",
                "Try: /genesis season set winter");
        expect("/genesis season set summer soon", "Unknown season phase \"soon\". Phases: early, mid, late",
                "Try: /genesis season set summer mid");
        expect("/genesis calendar preset epoch", "Unknown calendar preset \"epoch\". Presets: classic, session, sprint, showcase, realtime");
        expect("/genesis calendar set weeks 3", "Unknown calendar field \"weeks\". Fields: ticks_per_day, seconds_per_minute");
        expect("/genesis time set half past", "Can't read \"half past\" as a time. Use hours, hours:minutes or hours:minutes:seconds",
                "Try: /genesis time set 14:30");
        // Four colon-separated parts fail as unreadable text, before any range check applies.
        expect("/genesis time set 1:2:3:4", "Can't read \"1:2:3:4\" as a time");
        // The bounds are the calendar's (24 hours, 60 minutes, 12 months), checked by the clock text, the hour form and the date form.
        expect("/genesis time set 24:00", "Hour 24 is out of range: this calendar allows 0 to 23");
        expect("/genesis time set hour 5 60", "Minute 60 is out of range: this calendar allows 0 to 59",
                "Try: /genesis time set hour 14 30");
        expect("/genesis time set date 1 13 1", "Month 13 is out of range: this calendar allows 1 to 12",
                "Try: /genesis time set date 1 4 1 06:00");

        // Equal text shows that none of the rejected lines reached the clock.
        assertEquals(before, game.run("/genesis time"));
    }

    @Test
    void noManagerYetIsAnsweredNotThrown() {
        // False here means the manager is unpublished, as on a server whose time manager has not
        // been set yet.
        assertFalse(toggle("ToggleManager"));
        try {
            for (String line : List.of("/genesis", "/genesis time", "/genesis time set noon", "/genesis season next",
                    "/genesis calendar", "/genesis calendar fit day 10")) {
                // Reading and changing lines alike must print this answer instead of failing; the
                // next check rejects any output that mentions an error.
                String out = expect(line, "Genesis time isn't available on this server yet");
                assertFalse(out.contains("error"), out);
            }
        } finally {
            // Restoring in finally keeps a failed assertion from leaving the later tests without a
            // manager.
            assertTrue(toggle("ToggleManager"));
        }
        // An ordinary reading again shows the manager is back.
        expect("/genesis time", "Year ");
    }

    @Test
    void gamemasterLiteralsRefuseAPlayerWithoutOperatorRights() {
        GameSession game = GameSession.get();
        String before = game.run("/genesis time");
        // False means the player had operator rights and has just lost them.
        assertFalse(toggle("ToggleOperator"));
        try {
            for (String line : List.of("/genesis time set noon", "/genesis time add 1 hour", "/genesis time remove 1 hour",
                    "/genesis season set winter", "/genesis season next", "/genesis season previous",
                    "/genesis calendar preset session", "/genesis calendar preset", "/genesis calendar set days_per_month 9",
                    "/genesis calendar fit day 3", "/genesis calendar fit year 1", "/genesis calendar reset")) {
                // For a non-operator the gated literals are not in the command tree, so the parser
                // reports an incorrect argument rather than a permission message.
                expect(line, "Incorrect argument for command");
            }
            assertEquals(before, game.run("/genesis time"));
            // The readings stay open to everyone; the gated literals are not even offered.
            expect("/genesis", "Clock: running");
            expect("/genesis help", "Genesis commands");
            expect("/genesis time query days", "Days elapsed: ");
            expect("/genesis season query", "Season progress: ");
            expect("/genesis calendar query", "Set by: the server config");
            // After "calendar " only query is offered, so preset, set, fit and reset stay hidden
            // from the player.
            assertEquals("query\n", game.run("?/genesis calendar "));
        } finally {
            assertTrue(toggle("ToggleOperator"));
        }
    }

    @Test
    void completionOffersSeasonsPhasesUnitsFieldsPresetsAndClockTimes() {
        GameSession game = GameSession.get();
        // Suggestions come back sorted alphabetically, each ending in a newline.
        assertEquals("autumn\nspring\nsummer\nwinter\n", game.run("?/genesis season set "));
        assertEquals("early\nlate\nmid\n", game.run("?/genesis season set winter "));
        // A typed prefix filters the units, and both the singular and the plural form are offered.
        assertEquals("hour\nhours\n", game.run("?/genesis time add 3 h"));
        assertEquals("day\ndays\n", game.run("?/genesis time query d"));
        assertEquals("days_per_month\nhours_per_day\nminutes_per_hour\nmonths_per_year\nseconds_per_minute\nticks_per_day\n",
                game.run("?/genesis calendar set "));
        assertEquals("session\nshowcase\nsprint\n", game.run("?/genesis calendar preset s"));
        // Setting 10:00 puts the current clock time among the suggestions, between the fixed
        // quarters.
        expect("/genesis time set date 1 1 1 10:00", "Time set to Y1 M01 D01 10:00:00");
        // Quarters of the day, then the clock now; the day phases and the set forms beside them.
        String set = game.run("?/genesis time set ");
        // startsWith, since more set forms follow those listed.
        assertTrue(set.startsWith("00:00\n06:00\n10:00\n12:00\n18:00\nafternoon\ndate\ndawn\nday\n"), set);
        // After a full date only clock times are offered; the day phases and set forms are not.
        assertEquals("00:00\n06:00\n10:00\n12:00\n18:00\n", game.run("?/genesis time set date 1 2 3 "));
        try {
            // The quarters follow the calendar's hours: a 10-hour day, where the same tick reads 04:10.
            expect("/genesis calendar set hours_per_day 10", "10 hours of 60 minutes");
            // In a 10-hour day the quarters land on whole hours 0, 2, 5 and 7, and the tick that
            // read 10:00, 10/24 of the day, reads 10 × 10/24 = 4 h 10 min; the "0" prefix keeps
            // only these.
            assertEquals("00:00\n02:00\n04:10\n05:00\n07:00\n", game.run("?/genesis time set 0"));
        } finally {
            // Reset in finally brings back the 24-hour calendar for the tests after this one.
            expect("/genesis calendar reset", "Calendar reset to the config");
        }
    }

    @Test
    void vanillaTimeCommandsAreRefusedWhileGenesisDrivesTheClockAndPassOtherwise() {
        GameSession game = GameSession.get();
        // The daytime read before the blocked lines, compared after them to show the vanilla clock
        // did not move.
        String daytime = expect("/time query daytime", "The time (daytime) is ");
        for (String line : List.of("/time set 1000", "/time set noon", "/time add 100", "/time pause", "/time resume",
                "/time rate 2", "/neoforge day overworld set 3")) {
            // Each refusal repeats the typed line and points to /genesis time.
            expect(line, line + " is blocked while Genesis drives the world clock. Use /genesis time instead");
        }
        assertEquals(daytime, game.run("/time query daytime"));

        // With blocking off, vanilla changes pass even though world clock sync is still on.
        assertFalse(toggle("ToggleBlockVanillaTime"));
        try {
            expect("/time add 100", "Set the time to ");
            expect("/neoforge day overworld set 3", "Set the day of overworld to 3");
        } finally {
            assertTrue(toggle("ToggleBlockVanillaTime"));
        }
        // Blocking is back on here, yet with sync off the rate change passes: the refusal needs
        // both flags.
        assertFalse(toggle("ToggleSyncWorldClock"));
        try {
            expect("/time rate 1", "Set the clock's rate to 1.0");
        } finally {
            assertTrue(toggle("ToggleSyncWorldClock"));
        }
        // With both flags on again, the rate change is refused once more.
        expect("/time rate 1", "is blocked");
    }

    @Test
    void theGuardReadsTheActionAfterATimeOfTarget() {
        // changesClock looks at the word after "time of <clock>": pause changes the clock, query
        // only reads it.
        assertTrue(VanillaTimeCommandGuard.changesClock(List.of("time", "of", "clock", "pause")));
        assertFalse(VanillaTimeCommandGuard.changesClock(List.of("time", "of", "clock", "query")));
        // With no action after the target, the list counts as no change.
        assertFalse(VanillaTimeCommandGuard.changesClock(List.of("time", "of", "clock")));
        // A neoforge day line with no set action is not treated as a clock change either.
        assertFalse(VanillaTimeCommandGuard.changesClock(List.of("neoforge", "day", "clock")));
    }
}
