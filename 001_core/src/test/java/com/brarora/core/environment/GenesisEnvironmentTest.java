package com.brarora.core.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;
import com.brarora.core.climate.GenesisClimate;

import java.util.List;

import org.junit.jupiter.api.Test;

/** `/genesis environment [pos]`, the seasonal biome temperature mixin and the tropical climate zone. */
class GenesisEnvironmentTest {

    private static final String SCENES = "com.brarora.core.environment.EnvironmentScenes$";

    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), part + " in " + text);
        }
    }

    @Test
    void environmentItemisesTheTermsAndTheSeasonMovesBiomeTemperatures() {
        GameSession game = GameSession.get();
        game.call(SCENES + "Setup");
        game.run("tick 1"); // the clock publishes the provider's offset

        String plains = game.run("/genesis environment");
        assertHas(plains, "0, 64, 0 in minecraft:plains, altitude +1", "Season: ", "climate 1.00",
                "biome +0.80  season +0.20  time_of_day ", "Open sky: yes, falling: nothing", "tropical: no",
                "Sky #78A7FF", "moon ");
        // A tropical biome shifts by a quarter; a frozen one is not warmed.
        assertHas(game.run("/genesis environment 24 64 0"), "in minecraft:jungle", "biome +0.95  season +0.05",
                "climate 1.00", "tropical: yes");
        assertHas(game.run("/genesis environment 32 64 0"), "in minecraft:snowy_plains", "biome +0.00  season +0.00");

        String forge = game.run("/genesis environment 40 64 0");
        assertHas(forge, "forge +0.50");
        assertFalse(forge.contains("broken") || forge.contains("nan"), forge);

        String cave = game.run("/genesis environment 0 40 0");
        assertHas(cave, "altitude -23", "biome +0.80  season +0.20  underground -0.45", "Temperature: 10.0 °C (0.55,",
                "Open sky: no");

        assertHas(game.run("/genesis environment 100000 64 0"), "That position is not loaded");

        game.run("/genesis weather set rain 1");
        game.run("tick 25");
        assertHas(game.run("/genesis environment"), "  weather -0.", "falling: rain");
        game.run("/genesis weather release");
    }

    @Test
    void theTropicalZoneIsKeptPerSide() {
        // TTTT- : the four tagged biomes, not plains. The client's rebuild leaves the server's set, and the reverse.
        assertEquals(List.of("TTTT-", "TTTT-", "-----", "TTTT-"), GameSession.get().call(SCENES + "TropicalSides"));
    }

    // ---- rules, without the game ----

    @Test
    void theOffsetWarmsOnlyAboveFreezingCoolsEverythingAndTheServerWins() {
        try {
            GenesisClimate.publishServer(0.3F, 0.5F);
            assertEquals(0.1F, GenesisClimate.adjustBiomeTemperature(0.1F), "frozen biomes are not warmed");
            assertEquals(0.45F, GenesisClimate.adjustBiomeTemperature(0.15F), 1e-6F);
            GenesisClimate.publishClient(-0.3F, 0.5F);
            assertEquals(0.45F, GenesisClimate.adjustBiomeTemperature(0.15F), 1e-6F, "the server's snapshot wins");
            GenesisClimate.clearServer();
            assertEquals(-0.2F, GenesisClimate.adjustBiomeTemperature(0.1F), 1e-6F, "cooling reaches frozen biomes");
        } finally {
            GenesisClimate.clearServer();
            GenesisClimate.clearClient();
        }
        assertEquals(0.1F, GenesisClimate.adjustBiomeTemperature(0.1F));
    }
}
