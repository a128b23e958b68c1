/*
 * Tests /genesis benchmark inside the world the launcher joined, in a fixed order over one shared
 * GameSession, since each test depends on the state the previous one left. The tests cover the
 * command's replies, runs ended early without a report, the refusal where the course has no room,
 * and a whole world-course run with its saved JSON, CSV, scorecard and profile and the screens
 * that show them. They also cover section timing that another mod requires and runs that save no
 * files or make no report. Helpers are WorldCourseScenarios nested classes, called by name.
 */
package com.brarora.core.client.perf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** /genesis benchmark in the world the launcher joined: its lines, its refusals and one whole run of the world course. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GenesisBenchmarkTest {
    private static final String SCENARIOS = "com.brarora.core.client.perf.WorldCourseScenarios$";

    private final GameSession game = GameSession.get();

    @Test
    @Order(1)
    void stopLastAndASecondStartAnswerWithTheirLines() {
        // Before any run, both stop and last report that there is nothing.
        assertTrue(game.run("/genesis benchmark stop").contains("No benchmark is running"));
        assertTrue(game.run("/genesis benchmark last").contains("No benchmark has been run yet"));
        assertTrue(game.run("/genesis benchmark").contains("Benchmark starting. Opening a screen or pausing stops it"));
        // Still queued for the next tick: a second start is told a run is going.
        assertTrue(game.run("/genesis benchmark").contains("A benchmark is already running"));
        // Two ticks let the queued run start, so stop finds it; a second stop then finds nothing.
        game.run("tick 2");
        assertTrue(game.run("/genesis benchmark stop").contains("Benchmark stopped"));
        assertTrue(game.run("/genesis benchmark stop").contains("No benchmark is running"));
    }

    @Test
    @Order(2)
    void aScreenOrLeavingTheWorldEndsTheRunWithoutAReport() {
        game.run("/genesis benchmark");
        // Pausing 70 ticks in ends the run on the next tick with the stopped message.
        game.run("tick 70");
        game.run("pause");
        assertTrue(game.run("tick 1").contains("Benchmark stopped: a screen opened, the game paused or the world closed"));
        // ESCAPE closes the pause menu so a second run can start; that run ends when the world is
        // reopened, the camera returns to the player, and neither run leaves a report for last to
        // show.
        game.run("key ESCAPE");
        game.run("/genesis benchmark");
        game.run("tick 70");
        game.reopen();
        assertTrue(game.call(SCENARIOS + "View").toString().matches("camera LocalPlayer, .*, running false, .*"));
        assertTrue(game.run("/genesis benchmark last").contains("No benchmark has been run yet"));
    }

    @Test
    @Order(3)
    void aRoofedDimensionIsRefused() {
        // The first Nether call answers the_nether and the call after the refused start answers
        // the overworld, and no run is left going after the refusal message.
        assertEquals("minecraft:the_nether", game.call(SCENARIOS + "Nether"));
        game.run("/genesis benchmark");
        String refused = game.run("tick 1");
        assertEquals("minecraft:overworld", game.call(SCENARIOS + "Nether"));
        assertTrue(refused.contains("There's no room for the benchmark course here"), refused);
        assertTrue(game.call(SCENARIOS + "View").toString().contains("running false"));
    }

    @Test
    @Order(4)
    void theWorldCourseFliesMeasuresSavesAndReports() throws IOException {
        // The game directory, which holds genesis/benchmarks and the config folder read below.
        Path dir = Path.of(game.call(SCENARIOS + "GameDir").toString());
        game.call(SCENARIOS + "Contribute");
        game.run("/genesis benchmark");
        game.run("tick 30");
        // At 30 ticks the stage banner shows together with its lead-in text; by 80 ticks only the
        // banner remains.
        String leadIn = game.call(SCENARIOS + "Hud").toString();
        assertTrue(leadIn.contains("] Stage 1 of 3: Valley") && leadIn.contains("] Flying over open land: terrain and chunk rendering"),
                leadIn);
        game.run("tick 50");
        String banner = game.call(SCENARIOS + "Hud").toString();
        assertTrue(banner.contains("] Stage 1 of 3: Valley") && !banner.contains("Flying over"), banner);
        // Mid-flight the camera is a Marker at distance 12 with fov 70, and the seen list holds
        // the course events so far.
        assertEquals("camera Marker, distance 12, fov 70, running true, seen [course begins, valley begins]",
                game.call(SCENARIOS + "View"));
        // 665 more ticks, 745 from the start, end the flight; the saved message gives the report's
        // base name and its spike count.
        String flight = game.run("tick 665");
        Matcher saved = Pattern.compile("Benchmark report saved: (benchmark_[\\d_-]+)\\.\\{json,csv} \\((\\d+) spikes\\)").matcher(flight);
        assertTrue(saved.find(), flight);
        // After the run the camera is back on the LocalPlayer at distance 6 and fov 90, and the
        // seen list includes the valley stall.
        assertEquals("camera LocalPlayer, distance 6, fov 90, running false, seen [course begins, valley begins, valley stalled,"
                + " valley ends, storm begins, storm ends, course ends]", game.call(SCENARIOS + "View"));

        // The saved report: what the frames really took, with the stalled frame among the spikes.
        Path reports = dir.resolve("genesis/benchmarks");
        JsonObject json = JsonParser.parseString(Files.readString(reports.resolve(saved.group(1) + ".json"))).getAsJsonObject();
        JsonObject summary = json.getAsJsonObject("summary");
        assertEquals("world", json.get("mode").getAsString());
        assertTrue(json.getAsJsonObject("sections").has("hud"), json.toString());
        int frames = summary.get("frames").getAsInt();
        assertTrue(frames > 400 && frames <= 605, "frames " + frames);
        // The launcher paces a tick and a frame to 50 ms at least: never above 20 fps.
        assertTrue(summary.get("average_fps").getAsFloat() > 0 && summary.get("average_fps").getAsFloat() < 21, summary.toString());
        // The stalled frame is the one over 350 ms, so the worst frame is too.
        assertTrue(summary.get("worst_ms").getAsFloat() > 350, summary.toString());
        JsonArray scenes = json.getAsJsonArray("scenes");
        assertEquals(List.of("Valley", "Storm", "Cosmos"), scenes.asList().stream()
                .map(scene -> scene.getAsJsonObject().get("name").getAsString()).toList());
        JsonArray spikes = json.getAsJsonArray("spikes");
        assertEquals(Integer.parseInt(saved.group(2)), spikes.size());
        // The stall is the first spike over 350 ms; its at_ms and frame_ms are used again for the
        // diagnostics click below.
        JsonObject stall = spikes.asList().stream().map(spike -> spike.getAsJsonObject())
                .filter(spike -> spike.get("frame_ms").getAsFloat() > 350).findFirst().orElseThrow();
        assertEquals("Valley", stall.get("stage").getAsString());
        // The collection is charged to the stalled frame by name; it may last under a millisecond.
        assertTrue(stall.has("gc_name") && summary.get("gc_pauses").getAsInt() > 0, stall.toString());
        List<String> csv = Files.readAllLines(reports.resolve(saved.group(1) + ".csv"));
        // The CSV is one header line plus one row per spike.
        assertEquals(spikes.size() + 1, csv.size());
        assertTrue(csv.get(0).startsWith("frame,at_ms,stage,frame_ms"));
        Properties profile = new Properties();
        try (var in = Files.newBufferedReader(dir.resolve("config/genesis-benchmark-profile.properties"))) {
            profile.load(in);
        }
        assertEquals("world", profile.getProperty("course"));
        // The profile records this world run with the summary's score.
        assertEquals(summary.get("score").getAsString(), profile.getProperty("score"));

        // The report screen right after the run.
        String report = game.run("screen");
        // The report screen has to show the score on its own line, the badge, the smoothness, the
        // stage names and the frame count, and offer Run again and Close.
        for (String text : List.of("Screen BenchmarkReportScreen: World Benchmark", "] " + summary.get("score").getAsInt() + "\n",
                "Genesis Score", " badge", "smoothness " + summary.get("smoothness").getAsInt(), "Valley", "Storm", "Cosmos", frames + " frames over", "spikes, most often",
                "Kept as this computer's benchmark profile", "\"Run again\"", "\"Close\"")) {
            assertTrue(report.contains(text), text + " in\n" + report);
        }
        // Three ticks after the click the scorecard is saved in the reports folder, titled World
        // Benchmark and carrying the same score.
        game.click("Save scorecard");
        String card = game.run("tick 3") + game.run("screen");
        Matcher cardFile = Pattern.compile("Scorecard saved as (scorecard_[\\d_-]+\\.txt)").matcher(card);
        assertTrue(cardFile.find(), card);
        String cardText = Files.readString(reports.resolve(cardFile.group(1)));
        assertTrue(cardText.startsWith("World Benchmark\n") && cardText.contains("Genesis Score: " + summary.get("score").getAsInt()), cardText);

        // Diagnostics: the graph with its stage bands, a clicked spike, a clicked frame, the cost bar.
        game.click("Diagnostics");
        String diagnostics = game.run("screen");
        for (String text : List.of("Benchmark Diagnostics", "] Valley", "] Storm", "] Cosmos", spikes.size() + " spikes marked",
                "Where the frame time went", "Rendering", "Other", "No saved runs to compare with")) {
            assertTrue(diagnostics.contains(text), text + " in\n" + diagnostics);
        }
        // The graph spans 367 pixels from x 42 over the whole run, so a time of t ms maps to 42 +
        // t / runMs × 367; a stall at half the run lands at 42 + 183.5 = 225.5, with y 60 inside
        // the graph.
        double runMs = summary.get("seconds").getAsDouble() * 1000;
        int graphX = 42;
        int graphW = 367;
        game.run("click " + (graphX + stall.get("at_ms").getAsDouble() / runMs * graphW) + " 60");
        assertTrue(game.run("screen").contains(String.format(java.util.Locale.ROOT, "Spike at %.1f s: %.1f ms, likely",
                stall.get("at_ms").getAsDouble() / 1000, stall.get("frame_ms").getAsFloat())));
        // A click at the graph's left edge picks the frame at 0.0 s.
        game.run("click " + graphX + " 60");
        assertTrue(game.run("screen").contains("] Frame at 0.0 s:"));

        // Another saved report is the newest to compare with.
        Files.copy(reports.resolve(saved.group(1) + ".json"), reports.resolve("benchmark_2000-01-01_00-00-00.json"));
        // The copy, under an older-dated name, is the saved run to compare with; the two Close
        // clicks leave diagnostics and then the report.
        game.click("Close");
        game.click("Close");
        game.run("/genesis benchmark last");
        String reopened = game.run("tick 1") + game.run("screen");
        assertTrue(reopened.contains("Screen BenchmarkReportScreen: World Benchmark"), reopened);
        // Reopened with last, the report lacks the profile line that was shown right after the
        // run.
        assertFalse(reopened.contains("benchmark profile"), reopened);
        game.click("Diagnostics");
        assertTrue(game.run("screen").contains("world run, score " + summary.get("score").getAsInt()));
        game.click("Close");

        // Run again starts the next run at once.
        game.click("Run again");
        // One tick after Run again the run is going; it is stopped so that the later steps start
        // idle.
        game.run("tick 1");
        assertTrue(game.call(SCENARIOS + "View").toString().contains("running true"));
        assertTrue(game.run("/genesis benchmark stop").contains("Benchmark stopped"));

        // The hub's report row.
        game.run("/genesis config");
        // The Performance page of /genesis config shows the last run's score, and its Report
        // button reopens the report.
        game.run("tick 1");
        game.click("Performance");
        game.run("tick 1");
        String hub = game.run("screen");
        assertTrue(hub.contains("Last run: " + summary.get("score").getAsInt() + " points"), hub);
        game.click("Report");
        assertTrue(game.run("screen").contains("Screen BenchmarkReportScreen: World Benchmark"));
        try (Stream<Path> files = Files.list(reports)) {
            // Four files: the report's JSON and CSV, the scorecard and the copied JSON.
            assertEquals(4, files.count());
        }
    }

    @Test
    @Order(5)
    void theSectionTimingAnotherModRequiresBooksItsOwnSpans() {
        // Each Sections call reports the current phase: required first, spent two ticks later, and
        // after 25 more ticks the booked milliseconds with two flags.
        assertEquals("required", game.call(SCENARIOS + "Sections"));
        game.run("tick 2");
        assertEquals("spent", game.call(SCENARIOS + "Sections"));
        game.run("tick 25");
        String booked = game.call(SCENARIOS + "Sections").toString();
        // The span slept 30 ms: at least that is booked, however busy the machine.
        Matcher spent = Pattern.compile("(\\d+) ms booked, true, true").matcher(booked);
        assertTrue(spent.matches() && Integer.parseInt(spent.group(1)) >= 30, booked);
    }

    @Test
    @Order(6)
    void withReportsOffARunSavesNothingAndTooFewFramesMakeNoReport() throws IOException {
        // Two ESCAPEs close the screens left open, then the reports folder is listed to compare
        // against after the short runs.
        game.run("key ESCAPE");
        game.run("key ESCAPE");
        Path reports = Path.of(game.call(SCENARIOS + "GameDir").toString(), "genesis/benchmarks");
        List<Path> saved;
        try (Stream<Path> files = Files.list(reports)) {
            saved = files.toList();
        }
        // With genesis.test.measure at 1.0, ShortRun returns true and within 25 ticks the run
        // shows its report screen, but no saved-report message appears and no new file is written.
        System.setProperty("genesis.test.measure", "1.0");
        assertEquals(true, game.call(SCENARIOS + "ShortRun"));
        assertFalse(game.run("tick 25").contains("Benchmark report saved"));
        assertEquals("true", game.call(SCENARIOS + "Reported"));
        assertTrue(game.run("screen").startsWith("Screen BenchmarkReportScreen: World Benchmark"));
        try (Stream<Path> files = Files.list(reports)) {
            assertEquals(saved, files.toList());
        }
        game.run("key ESCAPE");
        // At 0.3 the run is too short to make a report: Reported is false and no screen opens.
        System.setProperty("genesis.test.measure", "0.3");
        game.call(SCENARIOS + "ShortRun");
        game.run("tick 12");
        assertEquals("false", game.call(SCENARIOS + "Reported"));
        assertTrue(game.run("screen").startsWith("No screen open\n"));
    }
}
