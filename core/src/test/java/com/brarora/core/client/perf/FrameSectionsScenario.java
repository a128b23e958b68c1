/*
 * Requires frame sections under one name, runs three ticks with a frame each, and records the
 * active flag, the frame count and the prep and HUD CPU totals. It then releases the requirement
 * and records whether sections are still active after one more frame.
 */
package com.brarora.core.client.perf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;

/** Frames with the frame sections wanted, then without: what the sections took from the game's profiler. */
public final class FrameSectionsScenario implements Callable<Map<String, Object>> {
    @Override
    public Map<String, Object> call() {
        Minecraft minecraft = Minecraft.getInstance();
        Map<String, Object> seen = new LinkedHashMap<>();
        // Clearing the totals first makes the counts cover only these three frames.
        FrameSections.resetTotals();
        FrameSections.require("sections test", true);
        try {
            for (int i = 0; i < 3; i++) {
                minecraft.runTick();
                minecraft.renderFrame();
            }
            seen.put("active", FrameSections.active());
            seen.put("frames", FrameSections.totalFrames());
            seen.put("prep", FrameSections.totalCpuMs(FrameSections.Section.PREP));
            seen.put("hud", FrameSections.totalCpuMs(FrameSections.Section.HUD));
        } finally {
            // Released in finally so a failing frame does not leave the sections wanted.
            FrameSections.require("sections test", false);
        }
        minecraft.renderFrame();
        seen.put("activeAfter", FrameSections.active());
        return seen;
    }
}
