/*
 * Unit tests of the benchmark's arithmetic and file rules: per-stage and run-wide scores from
 * frame times and stage boundaries, the order of verdicts, spike detection and blame, charging
 * collector pauses to frames, the plan's timeline and poses, the world course's ground clearance,
 * keeping the stored profile, and the trace and cost breakdown. Most tests fill a FrameColumns by
 * hand, with frame end times in nanoseconds and per-part milliseconds, and then read the derived
 * figures back. BenchmarkProfile holds static state that locate points at a directory, so its test
 * locates again after each write to read back what was stored.
 */
package com.brarora.core.client.perf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the benchmark's runs, reports and profile rest on; pure logic, no game. */
class BenchmarkRulesTest {

    @Test
    void aRunScoresEachStageFromItsFramesAndSplitsCpuFromGpuStages() {
        // Boundaries {0, 10, 20, 20} make stage a frames 0 to 9, stage b frames 10 to 19 and stage
        // c an empty range, and the per-stage flags mark only b as a GPU stage.
        float[] frames = new float[20];
        Arrays.fill(frames, 0, 9, 10F);
        frames[9] = 30F;                               // a CPU stage with one stutter
        Arrays.fill(frames, 10, 20, 25F);    // a steady GPU stage at 40 FPS
        // The third stage was never measured: an empty range at the end.
        BenchmarkResult result = BenchmarkResult.of(frames, 20, new int[] {0, 10, 20, 20}, List.of("a", "b", "c"),
                new boolean[] {false, true, false}, 1.0, 2.0, 0.0, 0, 0, 0, "Vanilla");

        // Stage a: 83.3 FPS, 1% low 33.3, blended 68.3; stage b: 40. Geometric mean 52.3, times ten.
        assertEquals(523, result.score());
        // Stage a's ten frames take 9 × 10 + 30 = 120 ms, giving 83.3 FPS, and stage b's take 10 ×
        // 25 = 250 ms, giving 40 FPS; only a feeds cpuScore and only b feeds gpuScore.
        assertEquals(683, result.cpuScore());
        assertEquals(400, result.gpuScore());
        // The unmeasured stage c still has an entry, at 0 FPS, so the array keeps one value per
        // stage name.
        assertArrayEquals(new float[] {83.333336F, 40F, 0F}, result.sceneFps());
        // The 30 ms frame is over twice its stage's median: 340 of 370 ms came smooth.
        assertEquals(92, result.smoothness());
        // Run-wide figures cover all 20 frames in 370 ms, about 54.05 FPS, and the single 30 ms
        // frame sets both the 1% low and the worst frame.
        assertEquals(20 * 1000F / 370F, result.averageFps(), 1e-3);
        assertEquals(1000F / 30F, result.low1(), 1e-3);
        assertEquals(30F, result.worstMs());
        // Of the four sorted values, the 0.75 percentile lands on the third, 25.
        assertEquals(25F, BenchmarkResult.percentile(new float[] {10F, 25F, 25F, 30F}, 4, 0.75));
        // A score of 523 falls in the bronze band, 600 in silver and 2000 in titanium.
        assertEquals(ScoreBadge.BRONZE, ScoreBadge.of(result.score()));
        assertEquals(ScoreBadge.SILVER, ScoreBadge.of(600));
        assertEquals(ScoreBadge.TITANIUM, ScoreBadge.of(2000));
    }

    @Test
    void theVerdictNamesTheFirstLimitThatHolds() {
        // Neighbouring calls differ in one or two arguments, 150 then 100 then 50 in the second,
        // or 30 instead of 0 in the fifth, so each case pins where one verdict's limits stop
        // holding and the next verdict's begin.
        assertEquals(BenchmarkResult.Rating.EXCELLENT, BenchmarkResult.rate(200, 150, 2, 1, 0, 10));
        assertEquals(BenchmarkResult.Rating.SMOOTH_144, BenchmarkResult.rate(200, 100, 2, 1, 0, 10));
        assertEquals(BenchmarkResult.Rating.CPU_MEMORY_BOUND, BenchmarkResult.rate(200, 50, 2, 1, 30, 10));
        assertEquals(BenchmarkResult.Rating.STUTTER, BenchmarkResult.rate(100, 30, 5, 1, 0, 10));
        assertEquals(BenchmarkResult.Rating.SMOOTH_60, BenchmarkResult.rate(100, 50, 5, 1, 0, 10));
        // Only the fourth argument differs, 12 against 11 with the last at 10, and that alone
        // moves the verdict from GPU-bound to CPU/memory-bound.
        assertEquals(BenchmarkResult.Rating.GPU_BOUND, BenchmarkResult.rate(40, 30, 10, 12, 0, 10));
        assertEquals(BenchmarkResult.Rating.CPU_MEMORY_BOUND, BenchmarkResult.rate(40, 30, 10, 11, 0, 10));
    }

    @Test
    void spikesAreFramesPastTheFactorBlamedOnTheirLargestPart() {
        FrameColumns columns = new FrameColumns(16);
        // Ten 10 ms frames, 10 ms apart in stage 0, set the baseline; each later 40 ms frame is
        // four times that, past the factor of 2 passed to find.
        for (int i = 0; i < 10; i++) {
            columns.add(i * 10_000_000L, 0, 10F, 1F, 0F, 0F, 0F, 0F, 0F, 0F);
        }
        columns.add(140_000_000L, 1, 40F, 1F, 0F, 0F, 0F, 20F, 0F, 0F);   // chunk uploads
        columns.add(180_000_000L, 1, 40F, 1F, 0F, 0F, 0F, 0F, 30F, 25F);  // render, mostly Genesis's own
        columns.add(220_000_000L, 1, 40F, 1F, 0F, 10F, 0F, 0F, 0F, 0F);   // no part a third of the frame
        columns.add(260_000_000L, 1, 40F, 1F, 0F, 15F, 15F, 0F, 0F, 0F);  // a tie: the earlier suspect
        // The 219 ms pause falls inside the frame that ends at 220 ms and spans 180 to 220, yet 12
        // ms is under a third of 40 ms, so that spike stays unknown and only carries the
        // collector's name.
        columns.chargePause(219_000_000L, 12F, "G1 Young");

        List<SpikeReport.Spike> spikes = SpikeReport.find(columns, 2F);
        assertEquals(List.of(SpikeReport.Suspect.CHUNKS, SpikeReport.Suspect.GENESIS, SpikeReport.Suspect.UNKNOWN,
                SpikeReport.Suspect.SERVER), spikes.stream().map(SpikeReport.Spike::suspect).toList());
        // The second spike's render column is 30 and Genesis's own is 25, and the report keeps the
        // 5 ms difference as render time.
        assertEquals(5F, spikes.get(1).renderMs());
        assertEquals("G1 Young", spikes.get(2).gcName());
        // Timestamps go in as nanoseconds and come back as milliseconds: 140_000_000 becomes
        // 140.0.
        assertEquals(140.0, spikes.get(0).atMillis(), 1e-9);
        // With every suspect counted once, the leading suspect here is the earliest spike's, and
        // an empty list gives null.
        assertEquals(SpikeReport.Suspect.CHUNKS, SpikeReport.leading(spikes));
        assertEquals(Map.of(SpikeReport.Suspect.CHUNKS, 1, SpikeReport.Suspect.GENESIS, 1, SpikeReport.Suspect.UNKNOWN, 1,
                SpikeReport.Suspect.SERVER, 1), SpikeReport.tally(spikes));
        assertNull(SpikeReport.leading(List.of()));

        // The saved report reads back into the comparison's entry; the CSV keeps a stage name's comma and quotes.
        float[] frames = Arrays.copyOf(columns.frame, columns.count);
        // This overload takes no per-stage GPU flags; boundaries {0, 10, 14} put all four spikes
        // in the second stage, whose name holds a comma and quotes.
        BenchmarkResult result = BenchmarkResult.of(frames, columns.count, new int[] {0, 10, 14}, List.of("Valley", "Storm, \"east\""),
                1.0, 1.0, 0.0, 0, 0, 0, "Vanilla");
        RunTrace trace = RunTrace.of(columns, result.sceneNames());
        String json = SpikeReport.json(result, spikes, 2F, "2026-01-02T03:04:05", "1.21", List.of("genesis_core 1.0.0"), "world",
                trace.series(4), trace.breakdown(), "{\"hud\": {\"cpu\": 0.500, \"gpu\": 0.000}}");
        // The JSON written by SpikeReport.json has to parse back to the same score, average, mode,
        // start time, stage names, four-bucket series and per-stage FPS; a top-level array parses
        // to null instead.
        BenchmarkHistory.Entry entry = BenchmarkHistory.parse("benchmark_x.json", json);
        assertEquals(result.score(), entry.score());
        assertEquals(result.averageFps(), entry.averageFps());
        assertEquals("world", entry.mode());
        assertEquals("2026-01-02T03:04:05", entry.started());
        assertEquals(result.sceneNames(), entry.sceneNames());
        assertArrayEquals(trace.series(4), entry.series());
        assertArrayEquals(result.sceneFps(), entry.sceneFps());
        assertNull(BenchmarkHistory.parse("list.json", "[1, 2]"));
        String csv = SpikeReport.csv(spikes, result.sceneNames());
        // The row for frame 10 at 140.0 ms quotes the stage field and doubles its inner quotes, as
        // CSV requires.
        assertTrue(csv.contains("\n10,140.0,\"Storm, \"\"east\"\"\",40.000,20.000,"), csv);
        assertTrue(csv.contains(",\"G1 Young\",unknown\n"), csv);
    }

    @Test
    void aCollectorPauseIsChargedToTheFrameItEndedIn() {
        FrameColumns columns = new FrameColumns(4);
        // Each add stamps a frame's end, so with 16 ms frames the first spans 34 to 50 ms and the
        // second 50 to 66 ms.
        columns.add(50_000_000L, 0, 16F, 0F, 0F, 0F, 0F, 0F, 0F, 0F);
        columns.add(66_000_000L, 0, 16F, 0F, 0F, 0F, 0F, 0F, 0F, 0F);
        columns.chargePause(60_000_000L, 3F, "young");
        // The pauses at 60 and 66 ms both land in the second frame and add up to 8 ms; the end
        // instant counts as inside the frame, and the later name replaces the earlier one.
        columns.chargePause(66_000_000L, 5F, "old");
        columns.chargePause(40_000_000L, 2F, "first");   // inside the first frame's own 16 ms
        // Pauses before 34 ms or after 66 ms are dropped, and the unused slots 2 and 3 stay 0.
        columns.chargePause(30_000_000L, 9F, "before");  // before the first frame began
        columns.chargePause(70_000_000L, 9F, "after");   // after the last frame
        assertArrayEquals(new float[] {2F, 8F, 0F, 0F}, columns.gc);
        assertEquals("old", columns.gcName[1]);
        assertEquals("first", columns.gcName[0]);
    }

    @Test
    void theFlightRecordsOnlyAfterEachStagesLeadIn() {
        CameraPath still = CameraPath.builder().at(0, 1, 2, 3, 0, 0).at(10, 11, 2, 3, 0, 0).build();
        BenchmarkPlan plan = new BenchmarkPlan(false, List.of(
                new BenchmarkPlan.Segment(BenchmarkStage.VALLEY, 2, 10, still),
                new BenchmarkPlan.Segment(BenchmarkStage.STORM, 3, 15, still)));
        // Each segment runs its lead-in plus its measured time, valley 2 + 10 = 12 s and storm 3 +
        // 15 = 18 s, so 30 s in all, and any time from 30 on is past the last segment.
        assertEquals(0, plan.segmentAt(11.9));
        assertEquals(1, plan.segmentAt(12.0));
        assertEquals(2, plan.segmentAt(30.0));
        // 600 ticks is 30 s at the game's 20 ticks a second.
        assertEquals(600, plan.ticks());
        // Measuring starts at 2.0 s in the valley and at 12 + 3 = 15 s in the storm, so 14.9 is
        // still lead-in.
        assertFalse(plan.measuring(1.95));
        assertTrue(plan.measuring(2.0));
        assertFalse(plan.measuring(14.9));
        assertFalse(plan.measuring(30.0));
        // The cover is full at 12.5 s, half at 14.7 s of the storm's lead-in, and gone at 16 s
        // once measuring has begun.
        assertEquals(1F, plan.cover(12.5));
        assertEquals(0.5F, plan.cover(14.7), 1e-5);
        assertEquals(0F, plan.cover(16));
        double[] pose = new double[5];
        assertEquals(1.0, plan.pose(13, pose)[0]);     // settling: the stage's first key
        assertEquals(11.0, plan.pose(31, pose)[0]);    // past the end: the last key
        // At 7 s the valley has measured 5 of its 10 s, halfway between keys at x 1 and 11, so x
        // is 6.
        assertEquals(6.0, plan.pose(7, pose)[0], 1e-9);
    }

    @Test
    void theWorldCourseClearsTheGroundOrRefusesToFly() {
        // Flat ground at 64 with a ridge to 120 the valley arc crosses.
        IntBinaryOperator ridge = (x, z) -> x >= 35 && x <= 45 ? 120 : 64;
        // Starting at 0.5, 0.5 facing 0, with ground at 64 and a height limit of 320, the plan
        // flies its three stages in 37 s.
        BenchmarkPlan plan = BenchmarkCourse.world(0.5, 0.5, 0F, 64, 320, ridge);
        assertEquals(List.of(BenchmarkStage.VALLEY, BenchmarkStage.STORM, BenchmarkStage.COSMOS),
                plan.segments().stream().map(BenchmarkPlan.Segment::stage).toList());
        assertEquals(37.0, plan.length());
        // The valley path keeps at least MIN_CLEARANCE over the ridge, and near the end the
        // camera's height, index 1 of the pose, is at least 15 above the ridge's 120.
        assertTrue(BenchmarkCourse.shortfall(plan.segments().get(0).path(), ridge, BenchmarkCourse.MIN_CLEARANCE) <= 0);
        assertTrue(plan.pose(36.9, new double[5])[1] >= 120 + 15);
        // With a limit of 140 there is too little room above the 120 ridge, and building the
        // course throws.
        IllegalStateException roof = assertThrows(IllegalStateException.class,
                () -> BenchmarkCourse.world(0.5, 0.5, 0F, 64, 140, ridge));
        assertTrue(roof.getMessage().contains("no room"), roof.getMessage());
    }

    @Test
    void aWorldRunNeverReplacesTheStandardProfile(@TempDir Path config) throws IOException {
        // locate points the static profile store at this temp directory; an empty directory yields
        // no profile.
        BenchmarkProfile.locate(config);
        assertNull(BenchmarkProfile.get());
        BenchmarkResult result = BenchmarkResult.of(new float[] {10F, 10F}, 2, new int[] {0, 2}, 1.0, 1.0, 0.0, 0, 0, 0, "Vanilla");
        // The standard run, flagged true, is kept; a later run flagged false does not replace it,
        // and re-reading the file returns the standard run's date.
        assertTrue(BenchmarkProfile.offer(BenchmarkProfile.of(result, CostBreakdown.NONE, "2026-01-01T00:00", true)));
        assertFalse(BenchmarkProfile.offer(BenchmarkProfile.of(result, CostBreakdown.NONE, "2026-02-01T00:00", false)));
        Path file = config.resolve(BenchmarkProfile.FILE);
        BenchmarkProfile.locate(config);
        assertEquals("2026-01-01T00:00", BenchmarkProfile.get().measuredAt());
        assertTrue(BenchmarkProfile.get().standard());

        // A profile of an older course is not handed out, and any run may replace it.
        Properties old = BenchmarkProfile.get().toProperties();
        // Rewriting the stored file with version 1 makes get return null, and then the next
        // non-standard run is kept and written with course=world.
        old.setProperty("version", "1");
        try (var out = Files.newBufferedWriter(file)) {
            old.store(out, null);
        }
        BenchmarkProfile.locate(config);
        assertNull(BenchmarkProfile.get());
        assertTrue(BenchmarkProfile.offer(BenchmarkProfile.of(result, CostBreakdown.NONE, "2026-03-01T00:00", false)));
        assertTrue(Files.readString(file).contains("course=world"));
        // A property set without its score does not load into a profile.
        old.remove("score");
        assertNull(BenchmarkProfile.fromProperties(old));
    }

    @Test
    void theTraceAndTheCostBarOfTheDiagnostics() {
        FrameColumns columns = new FrameColumns(3);
        // Frames end at 5, 22 and 38 ms, which is 0, 17 and 33 ms from the first, so the trace is
        // 33 ms long and 24 ms is nearest the frame at 17.
        columns.add(5_000_000L, 0, 10F, 8F, 0F, 1F, 2F, 1F, 6F, 1F);
        columns.add(22_000_000L, 0, 10F, 8F, 12F, 1F, 2F, 1F, 3F, 5F);   // Genesis more than the render around it
        columns.add(38_000_000L, 1, 40F, 8F, 0F, 1F, 2F, 1F, 6F, 1F);
        RunTrace trace = RunTrace.of(columns, List.of("a", "b"));
        assertEquals(33F, trace.lengthMs());
        assertEquals(1, trace.frameNear(24F));
        // A time past the end clamps to the last frame.
        assertEquals(2, trace.frameNear(1000F));
        // In two buckets over 33 ms, the first holds frame 0 (10 ms) and the second holds frames 1
        // and 2, averaging 25 and peaking at 40.
        assertArrayEquals(new float[] {10F, 25F}, trace.series(2));
        assertArrayEquals(new float[] {10F, 40F}, trace.peaks(2));

        CostBreakdown cost = trace.breakdown();
        assertEquals(12F, cost.gpu());                      // averaged over the one frame with a reading
        assertTrue(cost.gpuBound());
        // Render net of Genesis is 6 − 1 = 5, then 3 − 5 floored at 0, then 6 − 1 = 5, averaged
        // over three frames.
        assertEquals((5F + 0F + 5F) / 3F, cost.render(), 1e-6);
        float[] shares = cost.shares();
        // The six shares divide the whole cost, so they sum to 1.
        assertEquals(1F, shares[0] + shares[1] + shares[2] + shares[3] + shares[4] + shares[5], 1e-6);
    }
}
