package com.brarora.core.moon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.GameSession;
import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.time.GenesisTime;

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

    /** 23:00 on the given day (the session calendar has 5-day months, so days count from the start). */
    private static void night(GameSession game, int day) {
        game.run("/genesis time set day " + day);
        game.run("/genesis time set 23:00");
    }

    /** The phase `/genesis moon` names, and the one `/genesis environment` reads from the level's attributes. */
    private static String[] phases(GameSession game) {
        String moon = game.run("/genesis moon");
        String phase = find("Moon: ([A-Za-z ]+) \\(", moon).toLowerCase(Locale.ROOT).replace(' ', '_');
        return new String[] {phase, find("moon ([a-z_]+),", game.run("/genesis environment")), moon};
    }

    @Test
    void moonCommandAndTheEnvironmentAgreeOverTheCycle() {
        GameSession game = GameSession.get();
        for (int day = 1; day <= 8; day++) {
            // In the morning the Genesis moon-day (turning at noon) and vanilla's (at sunrise) differ.
            game.run("/genesis time set day " + day);
            game.run("/genesis time set 08:00");
            String[] morning = phases(game);
            assertEquals(MoonPhase.values()[(day + 6) % 8].getSerializedName(), morning[0], "day " + day);
            assertEquals(morning[0], morning[1], "morning of day " + day);

            night(game, day);
            String[] night = phases(game);
            // Moon-day d - 1 after noon: full on day 1, new on day 5.
            assertEquals(MoonPhase.values()[day - 1].getSerializedName(), night[0]);
            assertEquals(night[0], night[1], "night of day " + day);
            assertTrue(night[2].contains(day == 1 ? "Full moon tonight" : "Next full moon in " + (9 - day) + " days"), night[2]);
            assertTrue(night[2].contains("Sunrise ") && night[2].contains("hours of daylight"), night[2]);
        }
    }

    @Test
    void theMoonLayerSetsSlimesStarsAndNightLight() {
        GameSession game = GameSession.get();
        night(game, 1);
        Map<?, ?> full = (Map<?, ?>) game.call(SCENES + "Attributes");
        night(game, 5);
        Map<?, ?> dark = (Map<?, ?>) game.call(SCENES + "Attributes");
        assertEquals("full_moon", full.get("phase"));
        assertEquals("new_moon", dark.get("phase"));
        assertEquals(0.5F, full.get("slimes"));
        assertEquals(0F, dark.get("slimes"));
        // With the default effect of 0.3: stars × 0.82 under the full moon and × 1.18 under the new one,
        // night light × 1.15 and × 0.85, over the same vanilla night.
        assertEquals(1.18F / 0.82F, (Float) dark.get("stars") / (Float) full.get("stars"), 1e-4F);
        assertEquals(0.85F / 1.15F, (Float) dark.get("skyLight") / (Float) full.get("skyLight"), 1e-4F);

        // A layer provider that throws is skipped: the level is still built, with the moon's layer (in the
        // morning, when the Genesis phase is not vanilla's).
        game.run("/genesis time set 08:00");
        List<?> phases = (List<?>) game.call(SCENES + "LevelAfterABrokenLayer");
        assertEquals(phases.get(1), phases.get(0));
    }

    @Test
    void theDriverPostsPhaseChangesAndTheFullMoonRisingAndSetting() {
        GameSession game = GameSession.get();
        game.call(SCENES + "Heard");
        game.run("/genesis time set day 9");
        game.run("/genesis time set 10:00");
        game.run("tick 20");
        game.call(SCENES + "Heard");

        game.run("/genesis time set 23:00");
        game.run("tick 20");
        assertEquals(List.of("changed WAXING_GIBBOUS FULL_MOON", "rising"), game.call(SCENES + "Heard"));
        game.run("/genesis time set day 10");
        game.run("/genesis time set 08:00");
        game.run("tick 20");
        assertEquals(List.of("setting"), game.call(SCENES + "Heard"));
        game.run("/genesis time set 13:00");
        game.run("tick 20");
        assertEquals(List.of("changed FULL_MOON WANING_GIBBOUS"), game.call(SCENES + "Heard"));
    }

    // ---- rules, without the game (the config is not loaded: the cycle is vanilla's eight days) ----

    @Test
    void theMoonDayTurnsAtNoonOverAnEightDayCycle() {
        long day = GenesisCalendar.DEFAULT.ticksPerDay();
        GenesisTime morning = GenesisTime.of(GenesisCalendar.DEFAULT, day / 2 - 1);
        GenesisTime noon = GenesisTime.of(GenesisCalendar.DEFAULT, day / 2);
        assertEquals(MoonPhase.WAXING_GIBBOUS, GenesisMoon.phaseAt(morning));
        assertEquals(1, GenesisMoon.daysUntilFullMoon(morning));
        assertEquals(MoonPhase.FULL_MOON, GenesisMoon.phaseAt(noon));
        assertEquals(0, GenesisMoon.daysUntilFullMoon(noon));
        assertFalse(GenesisMoon.isFullMoonNight(noon));
        assertTrue(GenesisMoon.isFullMoonNight(GenesisTime.of(GenesisCalendar.DEFAULT, day - 1)));
        assertEquals(MoonPhase.NEW_MOON, GenesisMoon.phaseAt(GenesisTime.of(GenesisCalendar.DEFAULT, 4 * day + day / 2)));
        assertEquals(1F, GenesisMoon.brightness(MoonPhase.FULL_MOON));
        assertEquals(0.5F, GenesisMoon.brightness(MoonPhase.FIRST_QUARTER));
        assertEquals(0F, GenesisMoon.brightness(MoonPhase.NEW_MOON));
    }
}
