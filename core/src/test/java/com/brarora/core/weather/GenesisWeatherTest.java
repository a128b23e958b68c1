/*
 * Drives the weather system in a running game session that all game tests share, so their order
 * fixes the state each test inherits. Scenes from WeatherScenes are invoked by class name and
 * report server and client weather as a map, which the tests unpack with small helpers. The
 * ordered tests cover rain transitions, forced holds, the weather command and persistence across a
 * restart. The tests at the end exercise GenesisWeather.advance, the Data codec and
 * LocalWeather.kindFor directly, without the game.
 */
package com.brarora.core.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;

import net.minecraft.world.level.biome.Biome.Precipitation;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The weather driver, `/genesis weather` and the weather rules, on the launcher's world (tests share it, in order). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GenesisWeatherTest {

    /**
     * Prefixed onto a scene name, this forms the binary name of a nested class, such as
     * WeatherScenes$State.
     */
    private static final String SCENES = "com.brarora.core.weather.WeatherScenes$";

    private static Map<?, ?> state(GameSession game) {
        return (Map<?, ?>) game.call(SCENES + "State");
    }

    private static float f(Map<?, ?> state, String key) {
        // Values arrive boxed, so a missing key yields null and unboxing it throws
        // NullPointerException.
        return (Float) state.get(key);
    }

    @Test
    @Order(1)
    void rainStartingAndStoppingSetsTargetsPostsEventsAndDryDaysGrow() {
        GameSession game = GameSession.get();
        // Listen also clears events left over from earlier tests, so only this test's events are
        // counted.
        game.call(SCENES + "Listen");
        game.call(SCENES + "ToggleRain");
        game.run("tick 25"); // the rain level passes 0.2 on the 21st tick
        Map<?, ?> wet = state(game);
        // Exactly one start event is expected, and the flag shows it has no thunder.
        assertEquals(List.of("started thunder=false"), wet.get("events"));
        float target = f(wet, "targetIntensity");
        assertTrue(target >= 0.25F && target <= 0.85F);
        // The wind target follows intensity, for example a target of 0.6 gives 0.20 + 0.30 = 0.50.
        assertEquals(0.20F + target * 0.50F, f(wet, "targetWind"), 1e-5F);
        // A few ticks eased from the fresh world's 0.5 and 0.15.
        assertTrue(Math.abs(target - f(wet, "intensity")) < Math.abs(target - 0.5F) || target == f(wet, "intensity"));
        assertTrue(f(wet, "wind") > 0.15F && f(wet, "wind") < f(wet, "targetWind"));

        game.call(SCENES + "ToggleRain");
        game.run("tick 25");
        Map<?, ?> dry = state(game);
        List<?> events = (List<?>) dry.get("events");
        // The stop event carries the intensity at the moment it stopped, which is below 1.
        assertTrue(events.size() == 2 && events.get(1).toString().startsWith("stopped 0."));
        // Stopping rain leaves the intensity target where the rain set it.
        assertEquals(target, f(dry, "targetIntensity"));
        assertTrue(f(dry, "targetWind") >= 0.10F && f(dry, "targetWind") <= 0.25F);
        game.run("tick 20");
        // Dry days grow by one day's worth of ticks at a time, so 20 ticks add 20 / 14400.
        assertEquals(f(dry, "dryDays") + 20F / 14400F, f(state(game), "dryDays"), 2e-6F, "twenty dry ticks of a 14400-tick day");
    }

    @Test
    @Order(2)
    void aForcedHoldBlocksTheDriverThenExpiresAndTheClientGetsTheValues() {
        GameSession game = GameSession.get();
        game.call(SCENES + "Listen");
        game.call(SCENES + "HoldHeavyRain"); // 30 ticks
        game.run("tick 25");
        Map<?, ?> held = state(game);
        // Vanilla rain starting during a hold posts no start event.
        assertEquals(List.of(), held.get("events"), "rain that starts while held is no change");
        assertEquals(true, held.get("held"));
        // The client copy already shows heavy rain's 0.85 intensity, while its wind is still the
        // fresh-world 0.5.
        assertEquals(List.of(0.85F, 0.85F, 0.5F), List.of(held.get("targetIntensity"), held.get("clientIntensity"), held.get("clientWind")));
        // Twenty-five plus ten ticks passes the 30-tick hold, so the hold has expired by the next
        // read.
        game.run("tick 10");
        Map<?, ?> free = state(game);
        assertEquals(false, free.get("held"));
        assertEquals(List.of(), free.get("events"), "no late start once the hold is gone");
    }

    @Test
    @Order(3)
    void weatherCommandsSetEachKindQueryAndRelease() {
        GameSession game = GameSession.get();
        for (WeatherKind kind : WeatherKind.values()) {
            // The duration argument is read in minutes.
            assertTrue(game.run("/genesis weather set " + kind.getSerializedName() + " 2").contains(" for 2.0 minutes"));
            Map<?, ?> s = state(game);
            // Only storm and blizzard thunder, and every kind except CLEAR sets vanilla rain.
            boolean thunder = kind == WeatherKind.STORM || kind == WeatherKind.BLIZZARD;
            assertEquals(List.of(kind != WeatherKind.CLEAR, thunder, kind.typicalIntensity(), true),
                    List.of(s.get("raining"), s.get("thundering"), s.get("intensity"), s.get("held")), kind.name());
        }
        // Without a duration the force lasts 5 minutes.
        assertTrue(game.run("/genesis weather set rain").contains("Weather set to Rain for 5.0 minutes"));
        game.call(SCENES + "SixDryDays");
        game.run("tick 25");
        String query = game.run("/genesis weather query");
        for (String part : List.of("Weather: ", " at 0, 64, 0", "world intensity: 60% (heading for 60%)", "dryness 50% in the world",
                "Vanilla rain: yes, thunder: no, forced: yes")) {
            assertTrue(query.contains(part), query);
        }
        assertTrue(game.run("/genesis weather").contains("world intensity: 60%"));
        assertTrue(game.run("/genesis weather release").contains("free to change on its own again"));
        // A second release finds nothing forced and says so.
        assertTrue(game.run("/genesis weather release").contains("isn't being forced"));
    }

    @Test
    @Order(4)
    void weatherSurvivesARestartAndLogoutClearsTheClientCopy() {
        GameSession game = GameSession.get();
        game.call(SCENES + "Listen");
        game.run("/genesis weather set storm 10");
        game.call(SCENES + "SixDryDays");
        // Six ticks cover a check at the fifth tick and the client's read at the start of the
        // following one.
        game.run("tick 6"); // a check every fifth tick; the client reads its packets at the start of the next
        assertEquals(1.0F, f(state(game), "clientIntensity"));

        game.reopen();
        Map<?, ?> after = state(game);
        // Intensity, wind and the hold are all restored from saved data after the restart.
        assertEquals(List.of(1.0F, 0.8F, true), List.of(after.get("intensity"), after.get("wind"), after.get("held")));
        assertEquals(6F, f(after, "dryDays"), 0.01F);
        // At logout the client copy was back to the fresh-world values, before login sent the
        // saved weather again.
        assertEquals(Map.of("clientIntensity", 0.5F, "clientWind", 0.15F, "clientDryDays", 0F), after.get("atLogout"));
        assertEquals(1.0F, f(after, "clientIntensity"), "sent again on login");
    }

    // ---- rules, without the game ----

    private static GenesisWeather.Data data(String json) {
        // Gson parses the single-quoted JSON below leniently, and the codec clamps out-of-range
        // fields as it decodes.
        return GenesisWeather.Data.TYPE.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    @Test
    void advanceEasesAgesTheHoldAndKeepsTheDrySpell() {
        GenesisWeather.Data data = data("{'intensity': 0, 'target_intensity': 1, 'wind': 0.5, 'target_wind': 0.501, 'hold_ticks': 2, 'dry_days': 1}");
        // Arguments are the data, two easing rates, whether it is raining, and the ticks per day;
        // intensity moves 10% of the gap, from 0 to 0.1.
        GenesisWeather.advance(data, 0.1F, 0.1F, false, 100);
        assertEquals(0.1F, data.intensity(), 1e-6F);
        // Wind is only 0.001 from its target, within the 0.002 snap distance, so it lands on the
        // target exactly.
        assertEquals(0.501F, data.wind(), "snapped within 0.002");
        assertEquals(1.01F, data.dryDays(), 1e-6F);
        assertTrue(data.isHeld());
        GenesisWeather.advance(data, 0.1F, 0.1F, true, 100);
        // Easing again gives 0.1 + 0.9 × 0.1 = 0.19, and rain removes 8 / 100 dry days: 1.01 −
        // 0.08 = 0.93.
        assertEquals(0.19F, data.intensity(), 1e-6F);
        assertEquals(0.93F, data.dryDays(), 1e-6F, "rain takes eight times faster");
        // The hold of 2 ticks is used up after the second advance.
        assertTrue(!data.isHeld());
        GenesisWeather.advance(data, 0.1F, 0.1F, true, 1);
        // With 1 tick per day, rain would subtract 8 whole days, but dry days clamp at zero.
        assertEquals(0F, data.dryDays(), "never below zero");
        GenesisWeather.advance(data, 0.1F, 0.1F, false, 0);
        assertEquals(1F, data.dryDays(), "a day of no ticks counts as one tick");

        GenesisWeather.Data bad = data("{'intensity': 3, 'wind': -1, 'hold_ticks': -5, 'dry_days': -2}");
        // Decoding clamps intensity 3 to 1, wind −1 to 0 and dry days −2 to 0, and a negative hold
        // means not held.
        assertEquals(List.of(1F, 0F, false, 0F), List.of(bad.intensity(), bad.wind(), bad.isHeld(), bad.dryDays()));
    }

    @Test
    void kindForResolvesEachKindAtItsThresholds() {
        // precipitation, wind, thunder → kind: rain, then snow
        float[][] cases = {{0.02F, 0, 0}, {0.2F, 0, 0}, {0.45F, 0, 0}, {0.75F, 0, 0}, {0.76F, 0, 0}, {0.03F, 0, 0.51F},
                {0.55F, 1, 0}, {0.75F, 1, 0}, {0.76F, 0.61F, 0}, {0.1F, 0, 0.51F}};
        String kinds = "CLEAR DRIZZLE LIGHT_RAIN RAIN HEAVY_RAIN STORM SNOW HEAVY_SNOW BLIZZARD BLIZZARD";
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < cases.length; i++) {
            float[] c = cases[i];
            // The first six cases use rain and the rest snow; under snow, wind turns an intensity
            // of 0.76 into a blizzard, while thunder makes even 0.1 a blizzard.
            found.append(i == 0 ? "" : " ").append(LocalWeather.kindFor(i < 6 ? Precipitation.RAIN : Precipitation.SNOW, c[0], c[1], c[2]));
        }
        assertEquals(kinds, found.toString());
        // Without precipitation the result is CLEAR, however high the other inputs.
        assertEquals(WeatherKind.CLEAR, LocalWeather.kindFor(Precipitation.NONE, 1F, 1F, 1F));
    }
}
