package com.brarora.core.world;

import static com.brarora.core.OnServer.ticksOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.OnServer;
import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.calendar.GenesisCalendarPreset;
import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.season.SeasonProviders;
import com.brarora.core.time.DimensionTime;
import com.brarora.core.time.DimensionTimes;
import com.brarora.core.time.GenesisDateTime;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.time.GenesisTimeUnit;

import java.util.OptionalLong;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;

/** Scenarios of GenesisTimeApiTest, run inside the game on the server thread (or the client's, for the client side). */
public final class ApiScenarios {

    /** The session calendar the world runs on: 14400-tick days, 5-day months, 12 months. */
    private static final GenesisCalendar CALENDAR = GenesisCalendarPreset.SESSION.calendar();

    /** GenesisTimeApi answers for its server only, and moves the clock by tick, date or amount. */
    public static final class Api implements Callable<Object> {
        @Override
        public Object call() {
            OnServer.run(server -> {
                GenesisTimeManager manager = GenesisTimeApi.getManager();
                assertSame(manager, GenesisTimeApi.getManager(server));
                assertNull(GenesisTimeApi.getManager(null));
                assertFalse(GenesisTimeApi.setTime(null, 5L));
                assertEquals(CALENDAR, GenesisTimeApi.getCalendar(server));

                assertTrue(GenesisTimeApi.setTime(server, ticksOf(1, 4, 2)));
                assertEquals(GenesisTime.of(CALENDAR, ticksOf(1, 4, 2)), GenesisTimeApi.getTime(server));
                assertEquals(Season.SUMMER, GenesisTimeApi.getSeason(server));
                assertEquals(GenesisTimeApi.getTime(server), GenesisTimeApi.getTime(server.overworld()));

                assertTrue(GenesisTimeApi.setTime(server, GenesisDateTime.of(2, 3, 4, 6, 0, 0)));
                long set = ticksOf(2, 3, 4) + 3600;
                assertEquals(set, manager.getTime().totalTicks());
                assertFalse(GenesisTimeApi.setTime(server, GenesisDateTime.of(2, 13, 1)));
                assertEquals(set, manager.getTime().totalTicks());

                assertTrue(GenesisTimeApi.addTime(server, GenesisTimeUnit.DAY, 2));
                assertEquals(set + 2 * 14400, manager.getTime().totalTicks());
                assertTrue(GenesisTimeApi.addTime(server, GenesisTimeUnit.YEAR, -5));
                assertEquals(0L, manager.getTime().totalTicks());

                assertTrue(GenesisTimeApi.setSeasonProvider(server, time -> Season.AUTUMN));
                assertEquals(Season.AUTUMN, GenesisTimeApi.getSeason(server));
                GenesisTimeApi.setSeasonProvider(server, SeasonProviders.equalQuarters());
                assertEquals(Season.SPRING, GenesisTimeApi.getSeason(server));
                return null;
            });
            // Client levels have no manager.
            assertNull(GenesisTimeApi.getTime(Minecraft.getInstance().level));
            return null;
        }
    }

    /** The manager's season queries under equal quarters, a run wrapping the year end, and one season all year. */
    public static final class SeasonQueries implements Callable<Object> {
        @Override
        public Object call() {
            OnServer.run(server -> {
                GenesisTimeManager manager = GenesisTimeApi.getManager();
                manager.setTime(ticksOf(1, 3, 5) + 3000);
                assertEquals(Season.SPRING, manager.seasonAt(ticksOf(1, 4, 1) - 1));
                assertEquals(Season.SUMMER, manager.seasonAt(ticksOf(1, 4, 1)));
                assertEquals(0.5f, manager.seasonProgressAt(ticksOf(1, 2, 1) + 36000));
                assertEquals(0.9999f, manager.seasonProgressAt(ticksOf(2, 1, 1) - 1));
                assertEquals(14400 - 3000, manager.getTicksUntilNextSeason());
                // Summer's run starts in month 4; mid is a third of its 15 days in, at the current time of day.
                assertEquals(OptionalLong.of(ticksOf(1, 4, 1) + 5 * 14400 + 3000), manager.tickForSeason(Season.SUMMER, SeasonPhase.MID));

                // Winter 2-4, spring 5-7, summer 8-10, autumn 11-1: autumn's run starts in month 11, not month 1.
                manager.setSeasonProvider(SeasonProviders.byStartMonths(CALENDAR, 5, 8, 11, 2));
                assertEquals(OptionalLong.of(ticksOf(1, 11, 1) + 10 * 14400 + 3000), manager.tickForSeason(Season.AUTUMN, SeasonPhase.LATE));
                assertEquals(Season.WINTER, manager.getSeason());

                // One season all year: the span is the calendar year.
                manager.setSeasonProvider(time -> Season.SPRING);
                assertEquals(OptionalLong.of(20 * 14400 + 3000), manager.tickForSeason(Season.SPRING, SeasonPhase.MID));
                assertEquals(OptionalLong.empty(), manager.tickForSeason(Season.WINTER, SeasonPhase.EARLY));
                assertEquals(0.5f, manager.seasonProgressAt(ticksOf(1, 7, 1)));
                assertEquals(ticksOf(2, 1, 1) - ticksOf(1, 3, 5) - 3000, manager.getTicksUntilNextSeason());
                manager.setSeasonProvider(SeasonProviders.equalQuarters());
                return null;
            });
            return null;
        }
    }

    /** The dimension_time entry of the test datapack (overworld: twice the pace, a day ahead) shapes the display time. */
    public static final class DisplayTime implements Callable<Object> {
        @Override
        public Object call() {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.runTick();
            minecraft.runAllTasks();
            assertEquals(new DimensionTime(2.0, 1L), DimensionTimes.forLevel(minecraft.level));
            assertEquals(DimensionTime.IDENTITY, DimensionTimes.forLevel(null));
            GenesisTime time = ClientGenesisTime.getTime();
            assertEquals(GenesisTime.of(CALENDAR, 2 * time.totalTicks() + 14400), ClientGenesisTime.getDisplayTime(minecraft.level));
            assertEquals(time, ClientGenesisTime.getDisplayTime(null));
            return null;
        }
    }
}
