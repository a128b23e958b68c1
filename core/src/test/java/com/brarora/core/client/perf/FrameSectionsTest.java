package com.brarora.core.client.perf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.perf.GenesisProfiler;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

import org.junit.jupiter.api.Test;

/**
 * How FrameSections books one frame of the game's profiler marks and Genesis passes to sections: it only
 * sees the filler's calls, so no game is needed. Times are sleeps, so only lower bounds and untouched
 * sections are exact.
 */
class FrameSectionsTest {

    @Test
    void marksGoToTheirSectionsAndStickySectionsKeepWhatIsNestedInThem() throws InterruptedException {
        FrameSections.setGpuTiming(false);
        FrameSections.require("test", true);
        ProfilerFiller profiler = FrameSections.frameProfiler(InactiveProfiler.INSTANCE);
        profiler.push("gui");
        Thread.sleep(2);
        profiler.push("entities");
        Thread.sleep(2);
        profiler.pop();
        profiler.pop();
        profiler.push("particles");
        profiler.push("an unknown mark");
        Thread.sleep(2);
        profiler.pop();
        profiler.pop();
        profiler.push("neoforge_hooks");
        Thread.sleep(2);
        profiler.pop();
        profiler.push("levelRenderer");
        GenesisProfiler.Timer pass = GenesisProfiler.timer("sections test pass", GenesisProfiler.Scope.CLIENT);
        long started = GenesisProfiler.start();
        Thread.sleep(3);
        GenesisProfiler.stop(pass, started);
        profiler.pop();
        // A popPush with nothing open opens its section rather than replacing the frame's root.
        profiler.popPush("sky");
        Thread.sleep(2);
        FrameSections.require("test", false);
        assertTrue(FrameSections.frameProfiler(InactiveProfiler.INSTANCE) == InactiveProfiler.INSTANCE, "not wanted: the game's own");

        assertEquals(1L, FrameSections.totalFrames());
        assertTrue(FrameSections.totalCpuMs(FrameSections.Section.HUD) >= 4F, "gui and what it nests");
        assertEquals(0F, FrameSections.totalCpuMs(FrameSections.Section.ENTITIES), "entities inside gui");
        assertTrue(FrameSections.totalCpuMs(FrameSections.Section.PARTICLES) >= 2F, "an unknown mark stays in its parent");
        assertTrue(FrameSections.totalCpuMs(FrameSections.Section.MOD_HOOKS) >= 2F, "neoforge marks");
        assertTrue(FrameSections.totalCpuMs(FrameSections.Section.GENESIS) >= 3F, "the Genesis pass");
        assertTrue(FrameSections.totalCpuMs(FrameSections.Section.SKY) >= 2F, "popPush at the root");
        assertTrue(FrameSections.passes().stream().anyMatch(p -> p.name().equals("sections test pass") && p.cpuMs() >= 3F),
                FrameSections.passes().toString());
    }
}
