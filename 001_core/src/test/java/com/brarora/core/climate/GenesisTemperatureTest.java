package com.brarora.core.climate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;
import com.brarora.core.climate.thermal.ThermalMath;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The temperature API and body temperature for other mods, on the launcher's world. */
class GenesisTemperatureTest {

    private static final String SCENES = "com.brarora.core.climate.ClimateScenes$";

    private static float f(Map<?, ?> map, String key) {
        return (Float) map.get(key);
    }

    @Test
    void temperatureApiReadsTheWorldThroughItsCache() {
        GameSession game = GameSession.get();
        game.call("com.brarora.core.weather.WeatherScenes$SixDryDays");
        Map<?, ?> api = (Map<?, ?>) game.call(SCENES + "Api");

        assertEquals(f(api, "reading"), f(api, "at"));
        assertEquals(f(api, "reading"), f(api, "total"));
        assertEquals(f(api, "humidityPart"), f(api, "humidity"));
        assertEquals(false, api.get("freezing"));
        assertEquals(true, api.get("peakFreezing"));
        // The same cell in the same minute is served from the cache (the new torch is not seen yet), another
        // dimension is sampled on its own, and a clock jump drops the cache: torch light 13 warms by 6 × (13/15)².
        assertEquals(f(api, "local"), f(api, "cachedLocal"));
        assertEquals(13F, f(api, "overworldBase"));
        assertEquals(17.5F, f(api, "netherBase"));
        assertEquals(f(api, "local") + 6F * 13F * 13F / 225F, f(api, "jumpedLocal"), 1e-4F);

        assertEquals(12F, f(api, "pressure") - f(api, "pressureHigh"), 1e-3F);
        assertEquals(1013.25F - 0.12F + f(api, "pressureWeather"), f(api, "pressure"), 1e-3F);
        assertEquals(0.5F, f(api, "dryness"));
        assertEquals(0.5F * GenesisDrought.bite(f(api, "humidity")), f(api, "drought"), 1e-6F);

        // Inside a closed room: a full lid all round, walled in, the wall to windward two blocks off.
        assertEquals(List.of(1F, 1F - 1F / 6F, 1F, 1F), api.get("cover"));
        assertEquals(List.of(1F, 1F - 0.8F, 1F - 1F / 12F, 1F), api.get("roomed"));
        assertEquals(List.of(0F, 1F, 1F, 0F), api.get("open"));
    }

    @Test
    void theSeasonMovesBiomesByTheirSensitivityAndTropicalOnesByAQuarter() {
        GameSession game = GameSession.get();
        game.call(SCENES + "WarmSpring");
        game.run("tick 1");
        Map<?, ?> terms = (Map<?, ?>) game.call(SCENES + "SeasonTerms");
        assertEquals(0.3F * 26F * GenesisTemperature.seasonSensitivity(0.8F), f(terms, "plains"), 1e-4F);
        assertEquals(0.3F * 26F * GenesisTemperature.seasonSensitivity(0.95F) / 4F, f(terms, "jungle"), 1e-4F);
    }

    @Test
    void bodyTemperatureInTheOpenByAFireInARoomAndInWater() {
        Map<?, ?> body = (Map<?, ?>) GameSession.get().call(SCENES + "Body");
        for (String scene : List.of("open", "fire", "room", "water")) {
            Map<?, ?> r = (Map<?, ?>) body.get(scene);
            assertEquals(f(r, "sum"), f(r, "apparent"), 1e-5F, scene);
        }
        Map<?, ?> open = (Map<?, ?>) body.get("open");
        assertEquals("OUTDOORS", open.get("shelter"));
        assertEquals(0F, f(open, "radiant"));
        assertEquals(f(open, "ambient"), f(open, "air"));
        assertTrue(f(open, "windChill") > 0F, open.toString());
        assertEquals(0F, f(open, "clothing") + f(open, "wet"));

        Map<?, ?> fire = (Map<?, ?>) body.get("fire");
        double dy = 64.5 - (Double) fire.get("eyeY");
        // Fire is listed at 12 degrees in the thermal_source data map; it burns two blocks east.
        assertEquals(ThermalMath.saturate(12F * ThermalMath.falloff(4 + dy * dy)), f(fire, "radiant"), 1e-5F);
        assertEquals(f(fire, "ambient") + f(fire, "radiant"), f(fire, "air"), 1e-5F);

        Map<?, ?> room = (Map<?, ?>) body.get("room");
        float mean = f(body, "roomMean");
        assertEquals("ENCLOSED", room.get("shelter"));
        assertEquals(0.8F, f(room, "insulation"));
        assertEquals(0F, f(room, "draft"));
        assertEquals(mean + (18F - mean) * 0.35F * 0.8F, f(room, "indoor"), 1e-4F);
        assertEquals(f(room, "indoor"), f(room, "air"));
        assertEquals(0F, f(room, "windChill"));

        Map<?, ?> water = (Map<?, ?>) body.get("water");
        assertEquals(6F, f(water, "wet"));
        assertEquals(2.5F + 1F, f(water, "clothing"), "leather boots are insulating_armour, an iron helmet is not");
        assertEquals(BodyTemperature.stateAt(f(water, "apparent"), BodyTemperature.State.NEUTRAL).name(), body.get("waterState"));
    }

    // ---- rules, without the game ----

    @Test
    void baseDegreesMapsVanillaTemperaturesBothWays() {
        float[][] points = {{-0.5F, -28F}, {0F, -16.15F}, {0.15F, 0F}, {0.5F, 8F}, {0.65F, 10.5F}, {0.8F, 13F}, {0.95F, 17F}, {2F, 17.5F}};
        for (float[] point : points) {
            assertEquals(point[1], GenesisTemperature.baseDegrees(point[0]), 1e-4F, "vanilla " + point[0]);
            assertEquals(point[0], GenesisTemperature.vanillaForDegrees(point[1]), 1e-4F, "degrees " + point[1]);
        }
        assertEquals(-28F, GenesisTemperature.baseDegrees(-3F));
        assertEquals(-4F, GenesisTemperature.altitudeDegrees(163, 63), 1e-5F);
        assertEquals(1F, GenesisTemperature.altitudeDegrees(13, 63), 1e-5F);
        assertEquals(6F, GenesisTemperature.altitudeDegrees(-300, 63));
        assertEquals(1F, GenesisTemperature.seasonSensitivity(0.2F));
        assertEquals(0.2F, GenesisTemperature.seasonSensitivity(3F));
        assertEquals(22.5F, GenesisTemperature.diurnalAmplitude(2F, 0F), 1e-5F);
    }

    @Test
    void bodyStatesStepWithHysteresisAndSeverityGrowsPastTheThresholds() {
        BodyTemperature.State neutral = BodyTemperature.State.NEUTRAL;
        BodyTemperature.State cold = BodyTemperature.State.COLD;
        BodyTemperature.State hot = BodyTemperature.State.HOT;
        assertEquals(cold, BodyTemperature.stateAt(-2F, neutral));
        assertEquals(neutral, BodyTemperature.stateAt(-1.9F, neutral));
        assertEquals(cold, BodyTemperature.stateAt(3.9F, cold));
        assertEquals(neutral, BodyTemperature.stateAt(4F, cold));
        assertEquals(hot, BodyTemperature.stateAt(36F, cold));
        assertEquals(hot, BodyTemperature.stateAt(30.1F, hot));
        assertEquals(neutral, BodyTemperature.stateAt(30F, hot));
        assertEquals(cold, BodyTemperature.stateAt(-5F, hot));
        assertEquals(0F, BodyTemperature.severity(-40F, neutral));
        assertEquals(0F, BodyTemperature.severity(0F, cold));
        assertEquals(0.5F, BodyTemperature.severity(-14.5F, cold), 1e-6F);
        assertEquals(1F, BodyTemperature.severity(-40F, cold));
        assertEquals(0.5F, BodyTemperature.severity(42F, hot), 1e-6F);
        assertEquals(0F, GenesisDrought.bite(0.25F));
        assertEquals(0.5F, GenesisDrought.bite(0.625F), 1e-6F);
        assertEquals(1F, GenesisDrought.bite(1.2F));
    }
}
