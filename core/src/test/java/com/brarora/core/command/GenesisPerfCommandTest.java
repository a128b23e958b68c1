/*
 * Checks the /genesis perf report by parsing its rows and total with regular expressions and
 * testing the arithmetic that ties them together. Each row gives a system's mean, p95 and worst
 * microseconds and its calls per tick; the sum of means, leaving out the "(floor)" row, must match
 * the total, which is also given as a share of a 300 µs budget and of a 50 ms tick. The second
 * test checks that reset empties every window.
 */
package com.brarora.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** {@code /genesis perf}: the server profiler's readings per Genesis system against the tick budget, and its reset. */
class GenesisPerfCommandTest {
    private static final GameSession GAME = GameSession.get();
    /**
     * Groups: system name, mean, p95 and worst microseconds.
     */
    private static final Pattern ROW = Pattern.compile("\n([a-z()]+): ([\\d.]+) / ([\\d.]+) / ([\\d.]+) µs, [\\d.]+ calls/tick");
    private static final Pattern TOTAL = Pattern.compile(
            "\nTotal: ([\\d.]+) µs of a 300 µs budget \\(([\\d.]+)%\\)\n([\\d.]+)% of a 50 ms tick\n");

    @Test
    void perfReportsEachSystemAgainstTheTickBudget() {
        // Twenty ticks fill the window before reading.
        GAME.run("tick 20");
        String report = GAME.run("/genesis perf");
        assertTrue(report.startsWith("Genesis on the server tick, last "), report);
        assertTrue(report.contains(" ticks, 1 players (mean / p95 / worst µs, calls per tick):\n"), report);
        double systems = 0;
        int rows = 0;
        for (Matcher row = ROW.matcher(report); row.find(); rows++) {
            double mean = Double.parseDouble(row.group(2));
            // The 0.05 margin allows for rounding in the printed values.
            assertTrue(mean <= Double.parseDouble(row.group(4)) + 0.05, "mean above worst: " + row.group());
            if (!row.group(1).equals("(floor)")) {
                systems += mean;
            }
        }
        assertEquals(4, rows, "clock, weather, moon and the floor: " + report);
        Matcher total = TOTAL.matcher(report);
        assertTrue(total.find(), report);
        double micros = Double.parseDouble(total.group(1));
        // The floor's timing overhead is left out of the total.
        assertEquals(systems, micros, 0.25, report);
        // A share of 300 µs: micros / 300 × 100 = micros / 3.
        assertEquals(micros / 3, Double.parseDouble(total.group(2)), 0.07, report);
        // A share of a 50 ms tick, 50000 µs: micros / 50000 × 100 = micros / 500.
        assertEquals(micros / 500, Double.parseDouble(total.group(3)), 0.006, report);
    }

    @Test
    void resetStartsEveryWindowAgain() {
        GAME.run("tick 3");
        assertTrue(GAME.run("/genesis perf reset").contains("Genesis profiler reset"));
        String cleared = GAME.run("/genesis perf");
        // Right after reset no ticks are counted, the total is zero and no system rows are
        // printed.
        assertTrue(cleared.contains("last 0 ticks") && cleared.contains("Total: 0.0 µs"), cleared);
        assertFalse(ROW.matcher(cleared).find(), cleared);
        GAME.run("tick 5");
        String again = GAME.run("/genesis perf");
        // The window then counts only the five ticks since reset.
        assertTrue(again.contains("last 5 ticks") && again.contains("\nclock: "), again);
    }
}
