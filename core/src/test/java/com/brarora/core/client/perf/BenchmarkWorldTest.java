/*
 * Drives the title screen's standard benchmark end to end through one shared GameSession. The
 * tests run in a fixed order because each one leaves the game where the next begins: the first
 * quits to the title, the second starts from there, and the third flies the whole course. Helpers
 * are nested classes in StandardCourseScenarios, reached by name through game.call. Each test
 * checks afterwards that no genesis_benchmark world is left in the saves folder.
 */
package com.brarora.core.client.perf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The standard course from the title screen's ⏱ button: confirm, a fresh world, its preparation, the flight, the report, back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BenchmarkWorldTest {
    /**
     * Prefix for the nested scenario classes; each call appends a class name to it.
     */
    private static final String SCENARIOS = "com.brarora.core.client.perf.StandardCourseScenarios$";

    private final GameSession game = GameSession.get();
    /**
     * The saves folder under the game directory that the running client reports.
     */
    private final Path saves = Path.of(game.call("com.brarora.core.client.perf.WorldCourseScenarios$GameDir").toString(), "saves");

    @Test
    @Order(1)
    void theConfirmAndTheStepScreenEachLeadBackToTheTitle() {
        // Leaves the world the launcher joined, so the ⏱ button can be clicked on the title
        // screen.
        game.run("pause");
        game.click("Save and Quit to Title");
        game.click("⏱");
        String confirm = game.run("screen");
        assertTrue(confirm.contains("Screen ConfirmScreen: Run the standard benchmark?"), confirm);
        game.click("Cancel");
        assertTrue(game.run("screen").startsWith("Screen TitleScreen"));
        game.click("⏱");
        game.click("Start");
        // The prepare screen shows one of six numbered steps, each beginning with a capital
        // letter.
        String steps = game.tickUntil("Screen BenchmarkPrepareScreen");
        assertTrue(Pattern.compile("] Step [1-6] of 6: [A-Z]").matcher(steps).find(), steps);
        assertTrue(steps.contains("Preparing the benchmark world") && steps.contains("starts by itself"), steps);
        game.click("Cancel");
        assertTrue(game.run("screen").startsWith("Screen TitleScreen"));
        // Cancelling during preparation leaves no world folder, and all three running flags read
        // false.
        assertFalse(Files.exists(saves.resolve("genesis_benchmark")));
        assertEquals("false false false", game.call(SCENARIOS + "Running"));
    }

    @Test
    @Order(2)
    void aCourseThatCannotBeFlownShowsItsToastAndLeaves() {
        game.click("⏱");
        game.click("Start");
        // Called right after Start so that the course check fails; the run must end at the title
        // with the reason shown in a toast.
        game.call(SCENARIOS + "Pillar");
        String failed = game.tickUntil("Screen TitleScreen");
        assertTrue(failed.contains("[toast] The benchmark world couldn't be prepared — The course could not be checked clear of the ground"),
                failed);
        assertFalse(Files.exists(saves.resolve("genesis_benchmark")));
    }

    @Test
    @Order(3)
    void theStandardCourseFliesItsSixStagesAndReports() throws IOException {
        game.call(SCENARIOS + "Recorder");
        game.click("⏱");
        game.click("Start");
        StringBuilder steps = new StringBuilder();
        // Ticks one at a time until all three flags read true, gathering each tick's screen so the
        // step texts can be checked; needing 600 ticks or more fails the test.
        for (int ticks = 0; !game.call(SCENARIOS + "Running").equals("true true true"); ticks++) {
            assertTrue(ticks < 600, "the course never started");
            steps.append(game.run("tick 1")).append(game.run("screen"));
        }
        assertTrue(steps.toString().contains("] Step 6 of 6: Sending chunks to the game\n"), steps.toString());
        assertTrue(steps.toString().contains("] Step 6 of 6: Ready\n"), steps.toString());
        // The prepared world's fixed seed, rules and held weather, with all 120 lamps lit at the
        // start.
        assertEquals("genesis_benchmark, seed 2026092600812, PEACEFUL, SPECTATOR, time false, weather false, random ticks 0, SUMMER,"
                + " weather held true at 0.0, thunder false, entities true, lamps 120 of 120", game.call(SCENARIOS + "Site"));
        // The check after 690 ticks and the one after a further 550 catch the course midway, first
        // with half the lamps lit and then with the storm's weather held at full; 470 more ticks
        // end the flight and save the report.
        game.run("tick 690");
        assertTrue(game.call(SCENARIOS + "Site").toString().endsWith("lamps 60 of 120"));
        game.run("tick 550");
        String storm = game.call(SCENARIOS + "Site").toString();
        assertTrue(storm.contains("weather held true at 1.0"), storm);
        String flight = game.run("tick 470");
        Matcher saved = Pattern.compile("Benchmark report saved: (benchmark_[\\d_-]+)\\.\\{json,csv}").matcher(flight);
        assertTrue(saved.find(), flight);
        String recorded = game.call(SCENARIOS + "Recorded").toString();
        // 48 explosions, a nonzero block count and 6 to 9 bolts.
        assertTrue(recorded.matches("48 explosions destroying [1-9]\\d* blocks, none farther than true, 0 entities; [6-9] bolts"), recorded);

        // Reports go in genesis/benchmarks beside the saves folder, and this run also writes the
        // profile with course=standard.
        Path reports = saves.resolveSibling("genesis/benchmarks");
        JsonObject json = JsonParser.parseString(Files.readString(reports.resolve(saved.group(1) + ".json"))).getAsJsonObject();
        assertEquals("standard", json.get("mode").getAsString());
        assertEquals(6, json.getAsJsonArray("scenes").size());
        assertTrue(Files.readString(saves.resolveSibling("config/genesis-benchmark-profile.properties")).contains("course=standard"));
        String report = game.run("screen");
        for (String text : List.of("Screen BenchmarkReportScreen: Standard Benchmark", "Valley", "Crowd", "Lights", "Blast", "Storm",
                "Cosmos", "Kept as this computer's benchmark profile", "\"Save scorecard\"", "\"Diagnostics\"", "\"Back to menu\"")) {
            assertTrue(report.contains(text), text + " in\n" + report);
        }
        // The standard report offers no Run again, and Back to menu returns to the title with the
        // world removed.
        assertFalse(report.contains("Run again"), report);
        game.click("Back to menu");
        assertTrue(game.run("screen").startsWith("Screen TitleScreen"));
        assertFalse(Files.exists(saves.resolve("genesis_benchmark")));
        assertEquals("false false false", game.call(SCENARIOS + "Running"));
    }
}
