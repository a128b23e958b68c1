/*
 * Checks the performance card through one game session that every test shares. The tests drive it
 * with text commands ("tick", "screen", "key") and with scenario classes called inside the game by
 * name. Screen dumps are matched as text lines of the form "hud text [x,y] words", with a label
 * line followed by its value line. The session outlives each test, so tests that change settings,
 * open the debug screen or start a benchmark undo that in a finally block. The next test then sees
 * the card on, in the top left, and hidden with the debug screen.
 */
package com.brarora.core.client.perf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The performance overlay on the HUD, the frame telemetry it shows and the frame sections fed by the game's profiler. */
class PerformanceOverlayTest {
    /**
     * One session for the whole class, so state left by one test is still there for the next.
     */
    private static final GameSession GAME = GameSession.get();

    @Test
    void overlayShowsTheFrameFiguresInItsCard() {
        // Ten ticks give the card figures to show before the screen is dumped.
        GAME.run("tick 10");
        String hud = GAME.run("screen");
        assertTrue(hud.contains("hud text [9,9] Performance\n"), hud);
        // Each pattern pairs a label with the value line drawn under it. The value rows sit 10
        // pixels apart, from y 21 down to y 71, below the title at y 9.
        for (String row : new String[] {"FPS\n  hud text \\[\\d+,21\\] \\d+", "1% / 0.1% low\n  hud text \\[\\d+,31\\] \\d+ / \\d+",
                "Frame\n  hud text \\[\\d+,41\\] \\d+\\.\\d ms \\(worst \\d+\\.\\d\\)",
                "CPU / GPU\n  hud text \\[\\d+,51\\] \\d+\\.\\d / – ms, no GPU timing",
                "GC\n  hud text \\[\\d+,61\\] \\d+/min, \\d+ ms/min, last \\d+ ms",
                "Memory\n  hud text \\[\\d+,71\\] \\d+ MB/s, \\d+\\.\\d / \\d+\\.\\d GiB"}) {
            // The "] " prefix ties the label to the end of its own line's coordinates, so the same
            // words elsewhere in the dump cannot match.
            assertTrue(Pattern.compile("\\] " + row).matcher(hud).find(), row + " in\n" + hud);
        }
    }

    @Test
    void overlayHidesWithTheGuiOrTheDebugScreenAndSitsInItsCorner() {
        // Pressing F1 twice turns the GUI off and back on before F3 opens the debug screen.
        GAME.run("key F1");
        assertFalse(GAME.run("screen").contains("Performance"), "hidden with the GUI");
        GAME.run("key F1");
        GAME.run("key F3");
        try {
            assertFalse(GAME.run("screen").contains("Performance"), "hidden with the debug screen");
            configure("hide_with_debug_screen=false;overlay_corner=BOTTOM_RIGHT");
            // The pattern below leaves x open from 100 to 299 and fixes only the y.
            String corner = GAME.run("screen");
            // 240 GUI pixels high: the 82 px card ends 4 px above the bottom, its title 5 px inside.
            assertTrue(Pattern.compile("hud text \\[(1\\d\\d|2\\d\\d),159\\] Performance").matcher(corner).find(), corner);
        } finally {
            // Closes the debug screen and restores both settings even when an assertion has
            // failed.
            GAME.run("key F3");
            configure("hide_with_debug_screen=true;overlay_corner=TOP_LEFT");
        }
    }

    @Test
    void benchmarkBannerShowsEvenWithTheReadoutOff() {
        // With the readout off, the stage banner must still be drawn while the card must not.
        configure("overlay=false");
        try {
            assertTrue(GAME.run("/genesis benchmark").contains("Benchmark starting"));
            GAME.run("tick 2");
            String hud = GAME.run("screen");
            assertTrue(hud.contains("] Stage 1 of "), hud);
            assertFalse(hud.contains("Performance"), hud);
        } finally {
            // Stops the run so later tests start without a benchmark.
            GAME.run("/genesis benchmark stop");
            configure("overlay=true");
        }
    }

    @Test
    void telemetryMeasuresEachPartOfTheFrameOnlyWhileWanted() {
        @SuppressWarnings("unchecked")
        Map<String, Float> seen = (Map<String, Float>) GAME.call("com.brarora.core.client.perf.TelemetryScenario");
        for (String part : new String[] {"tick", "chunks", "render", "server", "allocation", "fps", "demanded"}) {
            assertTrue(seen.get(part) > 0F, part + " in " + seen);
        }
        // The scenario's Genesis pass sleeps 3 ms, so at least 3 ms must be booked, and its forced
        // collection gives at least one GC per minute.
        assertTrue(seen.get("genesis") >= 3F, seen.toString());
        assertTrue(seen.get("gc") >= 1F, seen.toString());
        // With the overlay off and nothing requiring telemetry, no frame rate may be measured.
        assertEquals(0F, seen.get("unwanted"), seen.toString());
    }

    @Test
    void frameSectionsSeeTheGamesProfilerWhileWanted() {
        @SuppressWarnings("unchecked")
        Map<String, Object> seen = (Map<String, Object>) GAME.call("com.brarora.core.client.perf.FrameSectionsScenario");
        assertEquals(true, seen.get("active"), seen.toString());
        // Exactly two frames are expected, with time booked for both preparation and HUD, and the
        // timing inactive afterwards.
        assertEquals(2L, seen.get("frames"), seen.toString());
        assertTrue((Float) seen.get("prep") > 0F, seen.toString());
        assertTrue((Float) seen.get("hud") > 0F, seen.toString());
        assertEquals(false, seen.get("activeAfter"), seen.toString());
    }

    /**
     * Hands the settings over as the "genesis.test.config" system property, as semicolon-separated
     * key=value pairs, then calls the in-game scenario that applies them.
     */
    private static void configure(String settings) {
        System.setProperty("genesis.test.config", settings);
        GAME.call("com.brarora.core.client.perf.ClientConfigScenario");
    }
}
