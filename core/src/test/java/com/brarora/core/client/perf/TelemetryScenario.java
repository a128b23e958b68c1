/*
 * Runs client ticks and frames by hand and reads FrameTelemetry's latest figures into an ordered
 * map for the overlay test. It first takes two refresh frames, then books a timed Genesis pass,
 * forces a collection and allocates before a third frame. It then measures the frame rate with the
 * overlay off, once with no demand and once with a "telemetry test" requirement. The finally block
 * drops that requirement and turns the overlay back on, since the game session outlives the call.
 */
package com.brarora.core.client.perf;

import com.brarora.core.config.GenesisCoreClientConfig;
import com.brarora.core.perf.GenesisProfiler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;

/**
 * Ticks and frames as the launcher runs them, with a client-side Genesis pass, a collection and an
 * allocation between two frames, then with nothing wanting telemetry and with a demand: what
 * FrameTelemetry made of each.
 */
public final class TelemetryScenario implements Callable<Map<String, Float>> {
    @Override
    public Map<String, Float> call() throws InterruptedException {
        Minecraft minecraft = Minecraft.getInstance();
        // Insertion order keeps the keys in the order they were measured, which is how they appear
        // in assertion messages.
        Map<String, Float> seen = new LinkedHashMap<>();
        // A refresh first, so the collector and allocation counters have their baselines.
        frame(minecraft);
        Thread.sleep(260);
        frame(minecraft);

        GenesisProfiler.Timer pass = GenesisProfiler.timer("telemetry test", GenesisProfiler.Scope.CLIENT);
        // About 3 ms pass between start and stop, which the test expects to find in lastGenesisMs.
        long started = GenesisProfiler.start();
        Thread.sleep(3);
        GenesisProfiler.stop(pass, started);
        System.gc();
        // 64 arrays of 128 KiB, 8 MiB in all, for the allocation rate to pick up.
        byte[][] garbage = new byte[64][];
        for (int i = 0; i < garbage.length; i++) {
            garbage[i] = new byte[128 * 1024];
        }
        Thread.sleep(260);
        frame(minecraft);
        seen.put("tick", FrameTelemetry.lastTickMs());
        seen.put("chunks", FrameTelemetry.lastChunkMs());
        seen.put("render", FrameTelemetry.lastRenderMs());
        seen.put("genesis", FrameTelemetry.lastGenesisMs());
        seen.put("server", FrameTelemetry.lastServerMs());
        seen.put("gc", (float) FrameTelemetry.gcPausesPerMinute());
        seen.put("allocation", FrameTelemetry.allocationMbPerSecond());
        seen.put("fps", FrameTelemetry.averageFps());

        GenesisCoreClientConfig.PERFORMANCE_OVERLAY.set(false);
        try {
            for (int i = 0; i < 8; i++) {
                frame(minecraft);
                Thread.sleep(40);
            }
            // Taken with the overlay off and no requirement; the test expects 0.
            seen.put("unwanted", FrameTelemetry.averageFps());
            // With a requirement added, the next eight frames are expected to give a rate above
            // zero.
            FrameTelemetry.require("telemetry test", true);
            for (int i = 0; i < 8; i++) {
                frame(minecraft);
                Thread.sleep(40);
            }
            seen.put("demanded", FrameTelemetry.averageFps());
        } finally {
            FrameTelemetry.require("telemetry test", false);
            GenesisCoreClientConfig.PERFORMANCE_OVERLAY.set(true);
        }
        return seen;
    }

    /**
     * A tick always comes before the rendered frame.
     */
    private static void frame(Minecraft minecraft) {
        minecraft.runTick();
        minecraft.renderFrame();
    }
}
