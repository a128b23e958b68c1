package com.brarora.core.moon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.level.MoonPhase;

import org.junit.jupiter.api.Test;

/** The moon: `/genesis moon`, its layer in the level's environment attributes, and the driver's events. */
class GenesisMoonTest {

    private static final String SCENES = "com.brarora.core.moon.MoonScenes$";

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex + " in " + text);
        return m.group(1);
    }

    /** The given clock time on the given day (counted from the start: the session calendar has 5-day months). */
    private static void at(GameSession game, int day, String clock) {
        game.run("/genesis time set day " + day);
        game.run("/genesis time set " + clock);
    }

    @Test
    void moonCommandAndTheEnvironmentAgreeOverTheCycle() {
        GameSession game = GameSession.get();
        for (int day = 1; day <= 8; day++) {
            // Moon-day d - 1 from noon (full on day 1, new on day 5); in the morning, when vanilla's moon (turning at
            // sunrise) is already a day on, still d - 2.
            for (String clock : List.of("08:00", "23:00")) {
                at(game, day, clock);
                String moon = game.run("/genesis moon");
                String phase = find("Moon: ([A-Za-z ]+) \\(", moon).toLowerCase(Locale.ROOT).replace(' ', '_');
                int index = clock.equals("08:00") ? (day + 6) % 8 : day - 1;
                assertEquals(MoonPhase.values()[index].getSerializedName(), phase, clock + " on day " + day);
                assertEquals(phase, find("moon ([a-z_]+),", game.run("/genesis environment")), clock + " on day " + day);
                assertTrue(moon.contains("Sunrise ") && moon.contains("hours of daylight"), moon);
                if (clock.equals("23:00")) {
                    assertTrue(moon.contains(day == 1 ? "Full moon tonight" : "Next full moon in " + (9 - day) + " days"), moon);
                }
            }
        }
        // A 16-day cycle keeps each phase two moon-days: on the morning of day 3 it is still moon-day 1, full.
        assertEquals(16, game.call(SCENES + "ToggleLongCycle"));
        at(game, 3, "08:00");
        String longCycle = game.run("/genesis moon");
        game.call(SCENES + "ToggleLongCycle");
        assertTrue(longCycle.contains("Moon: Full Moon") && longCycle.contains("Next full moon in 0 days"), longCycle);
    }

    @Test
    void theMoonLayerSetsSlimesStarsAndNightLight() {
        GameSession game = GameSession.get();
        at(game, 1, "23:00");
        Map<?, ?> full = (Map<?, ?>) game.call(SCENES + "Attributes");
        at(game, 5, "23:00");
        Map<?, ?> dark = (Map<?, ?>) game.call(SCENES + "Attributes");
        assertEquals(List.of("full_moon", 0.5F), List.of(full.get("phase"), full.get("slimes")));
        assertEquals(List.of("new_moon", 0F), List.of(dark.get("phase"), dark.get("slimes")));
        // With the default effect 0.3, over the same vanilla night: stars × 0.82 under the full moon and × 1.18
        // under the new one, night light × 1.15 and × 0.85.
        assertEquals(1.18F / 0.82F, (Float) dark.get("stars") / (Float) full.get("stars"), 1e-4F);
        assertEquals(0.85F / 1.15F, (Float) dark.get("skyLight") / (Float) full.get("skyLight"), 1e-4F);

        // A layer provider that throws is skipped: a level is still built, with the moon's layer (seen in the
        // morning, when the Genesis phase is not vanilla's).
        game.run("/genesis time set 08:00");
        List<?> phases = (List<?>) game.call(SCENES + "LevelAfterABrokenLayer");
        assertEquals(phases.get(1), phases.get(0));
    }

    @Test
    void theDriverPostsPhaseChangesAndTheFullMoonRisingAndSetting() {
        GameSession game = GameSession.get();
        game.call(SCENES + "Heard");
        at(game, 9, "10:00");
        game.run("tick 20"); // the driver looks once a second
        game.call(SCENES + "Heard");
        at(game, 9, "23:00");
        game.run("tick 20");
        assertEquals(List.of("changed WAXING_GIBBOUS FULL_MOON", "rising"), game.call(SCENES + "Heard"));
        at(game, 10, "08:00");
        game.run("tick 20");
        assertEquals(List.of("setting"), game.call(SCENES + "Heard"));
        at(game, 10, "13:00");
        game.run("tick 20");
        assertEquals(List.of("changed FULL_MOON WANING_GIBBOUS"), game.call(SCENES + "Heard"));
    }
}
