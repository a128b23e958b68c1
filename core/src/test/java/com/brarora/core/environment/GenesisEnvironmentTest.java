/*
 * Runs scenes inside the shared game session and checks what `/genesis environment` prints and
 * which biomes count as tropical. The first test loads Setup, ticks once so the +0.2 offset is
 * published, then probes the origin, the jungle, the snowy plains, the contributors at x 40, an
 * underground spot, an unloaded spot and rain. The second compares the tropical strings that
 * TropicalSides records around zone rebuilds.
 */
package com.brarora.core.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import java.util.List;

import org.junit.jupiter.api.Test;

/** `/genesis environment [pos]`, the seasonal biome temperature mixin and the tropical climate zone. */
class GenesisEnvironmentTest {

    /**
     * Scene names are appended after the `$` so the session can load each nested class by its
     * binary name.
     */
    private static final String SCENES = "com.brarora.core.environment.EnvironmentScenes$";

    /**
     * Returns the text so a caller can check more of it, as the forge case does.
     */
    private static String assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), part + " in " + text);
        }
        return text;
    }

    @Test
    void environmentItemisesTheTermsAndTheSeasonMovesBiomeTemperatures() {
        GameSession game = GameSession.get();
        game.call(SCENES + "Setup");
        game.run("tick 1"); // the clock publishes the provider's offset
        assertHas(game.run("/genesis environment"), "0, 64, 0 in minecraft:plains, altitude +1", "Season: ", "climate 1.00",
                "biome +0.80  season +0.20  time_of_day ", "Open sky: yes, falling: nothing", "tropical: no", "Sky #78A7FF", "moon ");
        // A tropical biome shifts by a quarter; a frozen one is not warmed.
        assertHas(game.run("/genesis environment 24 64 0"), "minecraft:jungle", "biome +0.95  season +0.05", "tropical: yes");
        assertHas(game.run("/genesis environment 32 64 0"), "minecraft:snowy_plains", "biome +0.00  season +0.00");
        String forge = assertHas(game.run("/genesis environment 40 64 0"), "forge +0.50");
        // The contributor that throws and the one returning NaN must both be left out of the
        // itemised terms.
        assertFalse(forge.contains("broken") || forge.contains("nan"), forge);
        // Altitude is y minus 63 (64 gives +1, 40 gives -23), and 0.80 + 0.20 - 0.45 gives the
        // 0.55 shown.
        assertHas(game.run("/genesis environment 0 40 0"), "altitude -23", "biome +0.80  season +0.20  underground -0.45",
                "Temperature: 10.0 °C (0.55,", "Open sky: no");
        assertHas(game.run("/genesis environment 100000 64 0"), "That position is not loaded");

        game.run("/genesis weather set rain 1");
        game.run("tick 25");
        assertHas(game.run("/genesis environment"), "  weather -0.", "falling: rain");
    }

    /**
     * The four strings are taken before any rebuild, after the empty client rebuild, after the
     * empty server rebuild, and after both rebuilds from their levels.
     */
    @Test
    void theTropicalZoneIsKeptPerSide() {
        // The client's rebuild leaves the server's zone, and the reverse.
        assertEquals(List.of("TTTT-", "TTTT-", "-----", "TTTT-"), GameSession.get().call(SCENES + "TropicalSides"));
    }
}
