/*
 * Opens the level loading screen from the title screen and steps the game tick by tick to check
 * the loading view drawn over it. It checks the header, the chunk and percent lines, the stage
 * list, the sounds and the reset when the screen is reused. Setup and readings that need game code
 * go through the nested LoadingScenarios classes, called by name. Tests that register stages stop
 * them and wait for the screen to close, so later tests join without them.
 */
package com.brarora.core.client.loading;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The Genesis loading view drawn over the level loading screen, opened from the title screen's Singleplayer button. */
class GenesisLoadingViewTest {
    /**
     * One game session is shared by every test, so a test that leaves stages registered or a
     * screen open affects the tests after it.
     */
    private static final GameSession GAME = GameSession.get();
    private static final String SCENARIOS = "com.brarora.core.client.loading.LoadingScenarios$";

    @Test
    void joiningTheWorldShowsTheGenesisViewUntilTheLevelIsReady() {
        // Reads the first frame only, before any tick has moved the displayed percentage off 0%.
        String view = join();
        assertTrue(view.startsWith("Screen LevelLoadingScreen: Joining world…\n"), view);
        for (String text : new String[] {"GENESIS", "Loading world", "Loading spawn chunks…", "Chunks: 25 / 25", "0%"}) {
            assertTrue(view.contains("] " + text + "\n"), text + " in\n" + view);
        }
        GAME.run("tick 1");
        // Each tick closes a fifth of the gap to the server's progress, which is complete.
        assertTrue(GAME.run("screen").contains("] 20%\n"));
        // Ticks until the loading screen closes, collecting every frame in between so that Ready
        // can be found in one of them.
        String seen = GAME.tickUntil("No screen open");
        assertTrue(seen.contains("] Ready\n"), seen);
        // The recorded sound shows the chime and the value it was played with.
        assertTrue(sounds().contains("minecraft:block.amethyst_block.chime 1.2"), sounds().toString());
    }

    @Test
    void registeredStagesListTheirProgressAndChimeOnEachStep() {
        // Registers stages for the join. The finally block stops them and waits for the screen to
        // close, even if an assertion fails.
        GAME.call(SCENARIOS + "Register");
        try {
            join();
            GAME.run("tick 1");
            String view = GAME.run("screen");
            // The current stage is marked ● with 2/4, and the waiting stage is marked ○ with 0/4.
            for (String text : new String[] {"Deep caves", "Working on Carving caves", "●", "Carving caves", "2/4", "○", "Lighting caves", "0/4"}) {
                assertTrue(view.contains("] " + text + "\n"), text + " in\n" + view);
            }
            // No chime plays for the stage that was already current when the screen opened.
            assertFalse(sounds().stream().anyMatch(sound -> sound.contains("note_block")), "no chime for the stage the screen opened on");
            GAME.call(SCENARIOS + "Step");
            GAME.run("tick 1");
            // Each step to a new stage plays a note block chime.
            assertTrue(sounds().contains("minecraft:block.note_block.chime 0.85"), sounds().toString());
            String next = GAME.run("screen");
            // The finished stage turns into ✔ at 4/4.
            assertTrue(next.contains("] ✔\n") && next.contains("] 4/4\n"), next);
        } finally {
            GAME.call(SCENARIOS + "Stop");
            GAME.tickUntil("No screen open");
        }
    }

    @Test
    void aScreenReusedForAPortalTripStartsTheViewAfresh() {
        join();
        // Waits for Ready so that the screen then reused for the portal trip has already finished
        // one load.
        GAME.tickUntil("] Ready\n");
        @SuppressWarnings("unchecked")
        List<String> texts = (List<String>) GAME.call(SCENARIOS + "Portal");
        assertTrue(texts.contains("Nether portal") && texts.contains("Travelling through the Nether portal…"), texts.toString());
        assertFalse(texts.contains("Ready"), texts.toString());
        // A portal trip shows its own title and message, with no chunk counter or percentage and
        // no Ready left over from the join.
        assertFalse(texts.stream().anyMatch(text -> text.startsWith("Chunks") || text.endsWith("%")), texts.toString());
    }

    /** Leaves the world for the title screen and clicks Singleplayer: the loading screen's first frame. */
    private static String join() {
        GAME.run("title");
        // Clicks the title screen's Singleplayer button at its drawn position.
        GAME.run("click 213 118");
        return GAME.run("screen");
    }

    @SuppressWarnings("unchecked")
    private static List<String> sounds() {
        // Sounds are returned as text in the form id followed by a number.
        return (List<String>) GAME.call(SCENARIOS + "Sounds");
    }
}
