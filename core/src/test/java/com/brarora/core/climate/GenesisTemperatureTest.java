package com.brarora.core.climate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;
import com.brarora.core.climate.BodyTemperature.State;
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

    private static float f(Object list, int i) {
        return (Float) ((List<?>) list).get(i);
    }

    @Test
    void temperatureApiReadsTheWorldThroughItsCache() {
        GameSession game = GameSession.get();
        game.call("com.brarora.core.weather.WeatherScenes$SixDryDays");
        Map<?, ?> api = (Map<?, ?>) game.call(SCENES + "Api");
        // at() and total() sum the cached slot themselves, humidity() and humidityAt() read it: each agrees with the breakdown.
        float total = f(api.get("total"), 0);
        assertEquals(List.of(total, total, total), api.get("total"));
        assertEquals(List.of(f(api, "humidity"), f(api, "humidity")), api.get("humidityAt"));
        assertEquals(List.of(false, true), api.get("freezing"), "plains, then a snowy peak");
        // Same cell and minute: cached (the torch unseen); another dimension: its own; a clock jump: torch light 13
        // warms by 6 × (13/15)².
        assertEquals(f(api, "local"), f(api, "cachedLocal"));
        assertEquals(13F, f(api, "biomeBase"));
        assertEquals(17.5F, f(api, "netherBase"));
        assertEquals(17.5F, f(api, "netherLater"), "at a minute whose bits met the dimension tag's");
        assertEquals(f(api, "local") + 6F * 169F / 225F, f(api, "jumpedLocal"), 1e-4F);

        Object pressure = api.get("pressure");
        assertEquals(1013.25F - 0.12F + f(pressure, 2), f(pressure, 0), 1e-3F);
        assertEquals(12F, f(pressure, 0) - f(pressure, 1), 1e-3F);
        assertEquals(0.5F, f(api.get("drought"), 0));
        assertEquals(0.5F * GenesisDrought.bite(f(api, "humidity")), f(api.get("drought"), 1), 1e-6F);
        // In a closed room: full lid all round, walled in, the windward wall two blocks off.
        assertEquals(List.of(1F, 1F - 1F / 6F, 1F), api.get("cover"));
        assertEquals(List.of(1F, 1F - 0.8F, 1F - 1F / 12F, true), api.get("roomed"));
    }

    @Test
    void bodyTemperatureInTheOpenByAFireInARoomAndInWater() {
        Map<?, ?> body = (Map<?, ?>) GameSession.get().call(SCENES + "Body");
        Map<?, ?> open = (Map<?, ?>) body.get("open");
        assertEquals("OUTDOORS", open.get("shelter").toString());
        assertEquals(f(open, "ambient"), f(open, "air"));
        assertTrue(f(open, "windChill") > 0F, open.toString());

        Map<?, ?> fire = (Map<?, ?>) body.get("fire");
        double dy = 64.5 - (Double) body.get("eyeY");
        // Fire is listed at 12 degrees in the thermal_source data map; it burns two blocks east.
        assertEquals(ThermalMath.saturate(12F * ThermalMath.falloff(4 + dy * dy)), f(fire, "radiant"), 1e-5F);
        assertEquals(f(fire, "ambient") + f(fire, "radiant"), f(fire, "air"), 1e-5F);

        Map<?, ?> room = (Map<?, ?>) body.get("room");
        float mean = f(body, "roomMean");
        assertEquals("ENCLOSED", room.get("shelter").toString());
        assertEquals(List.of(0.8F, 0F, 0F), List.of(room.get("insulation"), room.get("draft"), room.get("windChill")));
        assertEquals(mean + (18F - mean) * 0.35F * 0.8F, f(room, "air"), 1e-4F);

        Map<?, ?> water = (Map<?, ?>) body.get("water");
        assertEquals(6F, f(water, "wet"));
        assertEquals(2.5F + 1F, f(water, "clothing"), "leather boots are insulating_armour, an iron helmet is not");
        // Wet through, the boots do not make up for the water: the body feels colder than the air.
        assertTrue(f(water, "apparent") < f(water, "air"), water.toString());
        assertEquals(BodyTemperature.stateAt(f(water, "apparent"), State.NEUTRAL).name(), body.get("waterState"));
    }

    // ---- rules, without the game ----

    @Test
    void bodyStatesStepWithHysteresisAndSeverityGrowsPastTheThresholds() {
        assertEquals(State.COLD, BodyTemperature.stateAt(-2F, State.NEUTRAL));
        assertEquals(State.COLD, BodyTemperature.stateAt(3.9F, State.COLD));
        assertEquals(State.NEUTRAL, BodyTemperature.stateAt(4F, State.COLD));
        assertEquals(State.HOT, BodyTemperature.stateAt(36F, State.COLD));
        assertEquals(State.HOT, BodyTemperature.stateAt(30.1F, State.HOT));
        assertEquals(State.COLD, BodyTemperature.stateAt(-5F, State.HOT));
        assertEquals(0F, BodyTemperature.severity(0F, State.COLD));
        assertEquals(0.5F, BodyTemperature.severity(-14.5F, State.COLD), 1e-6F);
        assertEquals(1F, BodyTemperature.severity(60F, State.HOT));
        assertEquals(0F, GenesisDrought.bite(0.25F));
        assertEquals(0.5F, GenesisDrought.bite(0.625F), 1e-6F);
    }
}
