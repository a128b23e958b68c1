package com.brarora.core.internal;

import static com.brarora.core.OnServer.ticksOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.OnServer;
import com.brarora.core.calendar.GenesisCalendarPreset;
import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.ClimateProvider;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.event.GenesisSeasonEvent;
import com.brarora.core.event.GenesisTimeEvent;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonProviders;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.time.GenesisTimeUnit;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.neoforge.common.NeoForge;

/** Scenarios of GenesisClockDriverTest, run inside the game: each nested class is one Callable. */
public final class ClockScenarios {

    private static final Identifier PING = Identifier.fromNamespaceAndPath("genesis_test", "ping");
    private static final Identifier LATER = Identifier.fromNamespaceAndPath("genesis_test", "later");
    private static final Identifier BROKEN = Identifier.fromNamespaceAndPath("genesis_test", "broken");

    /** What the event listeners saw, and what the scheduled handlers ran; null while nobody records. */
    private static volatile List<String> seen;
    private static final List<String> ran = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        for (Class<? extends GenesisTimeEvent> type : List.of(GenesisTimeEvent.SecondChanged.class, GenesisTimeEvent.MinuteChanged.class,
                GenesisTimeEvent.HourChanged.class, GenesisTimeEvent.DayChanged.class, GenesisTimeEvent.MonthChanged.class,
                GenesisTimeEvent.YearChanged.class)) {
            NeoForge.EVENT_BUS.addListener(type, e -> record(e.getUnit().getSerializedName()));
        }
        NeoForge.EVENT_BUS.addListener(GenesisSeasonEvent.Changed.class,
                e -> record(e.getPreviousSeason().getSerializedName() + ">" + e.getSeason().getSerializedName()));
        GenesisSchedule.handle(PING, (level, data) -> ran.add("ping" + data.get("n")));
        GenesisSchedule.handle(LATER, (level, data) -> ran.add("later"));
        GenesisSchedule.handle(BROKEN, (level, data) -> { throw new IllegalStateException("handler fails"); });
    }

    private static void record(String what) {
        List<String> list = seen;
        if (list != null) list.add(what);
    }

    static IntegratedServer server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }

    static GenesisTimeManager manager() {
        return GenesisTimeApi.getManager(server());
    }

    static long now() {
        return OnServer.run(server -> manager().getTime().totalTicks());
    }

    static void setTime(long ticks) {
        OnServer.run(server -> GenesisTimeApi.setTime(server, ticks));
    }

    /** Game ticks (server then client), then the payloads the client was sent are handled. */
    static void tick(int n) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < n; i++) minecraft.runTick();
        minecraft.runAllTasks();
    }

    static long clock() {
        return OnServer.run(server -> server.clockManager().getTotalTicks(WorldClocks.OVERWORLD));
    }

    /** Moves the overworld's clock from outside, as /time add or sleeping would. */
    static void moveClock(long by) {
        OnServer.run(server -> {
            ServerClockManager clocks = server.clockManager();
            clocks.setTotalTicks(WorldClocks.OVERWORLD, clocks.getTotalTicks(WorldClocks.OVERWORLD) + by);
            return null;
        });
    }

    static Path data() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("saves/world/data");
    }

    static void write(String file, String json) throws Exception {
        Path path = data().resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    static String read(String file) throws Exception {
        return Files.readString(data().resolve(file));
    }

    /**
     * Leaves the world: the driver lets go of the server, the client copies are cleared and the clock is saved;
     * then the legacy record (under its old field) replaces the canonical one for the next open.
     */
    public static final class LeaveWithLegacyRecord implements Callable<Object> {
        @Override
        public Object call() throws Exception {
            IntegratedServer server = server();
            tick(1);
            assertTrue(ClientGenesisTime.isAvailable());
            long last = now();
            Minecraft.getInstance().disconnectFromWorld(Component.literal("test"));
            assertNull(GenesisTimeApi.getManager());
            assertNull(GenesisTimeApi.getTime(server));
            assertFalse(ClientGenesisTime.isAvailable());
            assertNull(ClientGenesisTime.getSeason());
            assertEquals(0f, GenesisClimate.seasonProgress());
            assertTrue(read("genesis_core/world_time.json").contains("\"absolute_genesis_tick\": " + last));
            Files.delete(data().resolve("genesis_core/world_time.json"));
            write("apocalypse_api/world_time.json", "{\"total_ticks\": 500000}");
            return null;
        }
    }

    /** The clock now; checked after the migration, then moved, to be found again after the next open. */
    public static final class MovedClock implements Callable<Object> {
        @Override
        public Object call() {
            long migrated = now();
            setTime(900_000);
            return migrated;
        }
    }

    public static final class Now implements Callable<Object> {
        @Override
        public Object call() {
            return now();
        }
    }

    /** Leaves the world with neither record, the vanilla clock at midnight, and joins it again without a tick. */
    public static final class RejoinAtVanillaMidnight implements Callable<Object> {
        @Override
        public Object call() throws Exception {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.disconnectFromWorld(Component.literal("test"));
            Files.delete(data().resolve("genesis_core/world_time.json"));
            Files.delete(data().resolve("apocalypse_api/world_time.json"));
            write("minecraft/world_clocks.json", "{\"minecraft:overworld\": {\"total_ticks\": 42000}}");
            minecraft.createWorldOpenFlows().openOrCreateWorld("world", minecraft.screen);
            minecraft.runAllTasks();
            // Before any tick: the calendar starts at the vanilla clock's time of day, and the login payload arrived.
            GenesisTime seeded = OnServer.run(server -> manager().getTime());
            String result = seeded + " " + seeded.equals(ClientGenesisTime.getTime());
            for (int i = 0; i < 600 && minecraft.screen != null; i++) tick(1);
            return result;
        }
    }

    /** One tick across the new year: every unit's event, smallest first, and the season change before the year. */
    public static final class AcrossTheNewYear implements Callable<Object> {
        @Override
        public Object call() {
            ClimateProvider bySeason = (time, season, progress) -> season.ordinal();
            GenesisClimate.setProvider(bySeason);
            try {
                long newYear = ticksOf(2, 1, 1);
                setTime(newYear - 1);
                float winter = GenesisClimate.temperatureOffset();
                seen = new ArrayList<>();
                tick(1);
                List<String> events = seen;
                seen = null;
                return winter + " " + events + " " + (now() - newYear) + " " + GenesisClimate.temperatureOffset();
            } finally {
                GenesisClimate.setProvider(ClimateProvider.NEUTRAL);
            }
        }
    }

    /** Scheduled events: unique, cancel, run when due with their data, in order, a failing one not stopping the rest. */
    public static final class Schedule implements Callable<Object> {
        @Override
        public Object call() {
            List<String> log = ran;
            long start = now();
            CompoundTag data = new CompoundTag();
            data.put("n", new IntTag(7));
            OnServer.run(server -> {
                GenesisSchedule.schedule(server, start + 3, BROKEN, null);
                GenesisSchedule.schedule(server, start + 3, PING, data);
                log.add("unique " + GenesisSchedule.scheduleUnique(server, start + 1, PING, null));
                GenesisSchedule.schedule(server, start + 1, LATER, null);
                GenesisSchedule.schedule(server, start + 2, LATER, null);
                log.add("cancelled " + GenesisSchedule.cancel(server, LATER));
                GenesisSchedule.schedule(server, start + 2, Identifier.fromNamespaceAndPath("genesis_test", "nobody"), null);
                return null;
            });
            tick(2);
            log.add("|");
            tick(3);
            // One that waits across a restart.
            OnServer.run(server -> { GenesisSchedule.schedule(server, start + 80, LATER, null); return null; });
            return String.join(" ", log);
        }
    }

    /** After the restart: the saved queue still holds the event, which runs when due. */
    public static final class ScheduleAfterRestart implements Callable<Object> {
        @Override
        public Object call() throws Exception {
            ran.clear();
            String saved = read("genesis_core/event_queue.json");
            int waiting = OnServer.run(server -> GenesisSchedule.queue(server).size());
            tick(80);
            return saved.contains("genesis_test:later") + " " + waiting + " " + ran + " " + OnServer.run(server -> GenesisSchedule.queue(server).size());
        }
    }

    /**
     * The world clock: set by a calendar move, paced at the calendar's rate, re-seeded after a backward move,
     * followed by the calendar after a forward jump (as sleeping makes), released while sync is off.
     */
    public static final class WorldClock implements Callable<Object> {
        @Override
        public Object call() {
            List<String> out = new ArrayList<>();
            setTime(ticksOf(1, 2, 3) + 7200); // noon
            out.add("noon " + clock());
            out.add("paced " + paced());

            moveClock(-5000);
            tick(1);
            out.add("reseeded " + (Math.abs(clock() - GenesisDaylight.vanillaClockTicks(OnServer.run(server -> manager().getTime()))) <= 3));

            long calendar = now();
            moveClock(12_000);
            tick(1);
            // Half a vanilla day is half a calendar day (7200 ticks), plus the tick itself.
            out.add("followed " + (Math.abs(now() - calendar - 7201) <= 1));

            GenesisCoreConfig.SYNC_WORLD_CLOCK.set(false);
            try {
                tick(1);
                long before = clock();
                calendar = now();
                tick(20);
                out.add("released " + (clock() - before) + " " + (now() - calendar));
            } finally {
                GenesisCoreConfig.SYNC_WORLD_CLOCK.set(true);
            }
            tick(1);
            out.add("bound " + paced());
            return String.join(", ", out);
        }
    }

    /** Whether the world clock runs at the calendar's rate over the next 20 ticks (after one to settle). */
    static boolean paced() {
        tick(1);
        long before = clock();
        double rate = GenesisDaylight.clockRate(OnServer.run(server -> manager().getTime()), 1.0);
        tick(20);
        return Math.abs(clock() - before - 20 * rate) <= 1.0;
    }

    /** advance_time off: the calendar stands still and the world clock is paused; on again, both run. */
    public static final class AdvanceTimeOff implements Callable<Object> {
        @Override
        public Object call() throws Exception {
            GameRules rules = OnServer.run(server -> server.getGameRules());
            OnServer.run(server -> { rules.set(GameRules.ADVANCE_TIME, false, server); return null; });
            String off;
            try {
                tick(1);
                long calendar = now();
                long clock = clock();
                tick(5);
                OnServer.run(server -> server.saveEverything());
                off = (now() - calendar) + " " + (clock() - clock) + " " + read("minecraft/world_clocks.json").contains("\"paused\": true");
            } finally {
                OnServer.run(server -> { rules.set(GameRules.ADVANCE_TIME, true, server); return null; });
            }
            tick(1);
            long calendar = now();
            long clock = clock();
            tick(5);
            OnServer.run(server -> server.saveEverything());
            return off + " | " + (now() - calendar) + " " + (clock() > clock) + " " + read("minecraft/world_clocks.json").contains("paused");
        }
    }

    /** Whether the client's clock agrees with the server's after one more tick. */
    static boolean synced() {
        tick(1);
        return ClientGenesisTime.getTime().totalTicks() == now();
    }

    /** Puts the client's copy well behind the server's clock (past the backward latch), so only a sync brings it back. */
    static void nudge() {
        Minecraft.getInstance().execute(() -> ClientGenesisTime.accept(ClientGenesisTime.getTime().plusTicks(-1000), ClientGenesisTime.getSeason(), false));
        Minecraft.getInstance().runAllTasks();
    }

    /** The world clock runs at the calendar's pace (after a restart with advance_time back on). */
    public static final class Paced implements Callable<Object> {
        @Override
        public Object call() {
            return paced();
        }
    }

    /** The conditions of needsSync: unit crossing, heartbeat, season, calendar, climate offset and the pause. */
    public static final class SyncTriggers implements Callable<Object> {
        @Override
        public Object call() {
            List<String> out = new ArrayList<>();
            setTime(ticksOf(1, 2, 2));
            try {
                GenesisCoreConfig.SYNC_UNIT.set(GenesisTimeUnit.TICK);
                nudge();
                out.add("tick " + synced());
                GenesisCoreConfig.SYNC_UNIT.set(GenesisTimeUnit.YEAR);
                nudge();
                int heartbeat = 1;
                while (!synced() && heartbeat < 200) heartbeat++;
                out.add("heartbeat " + heartbeat);

                nudge();
                OnServer.run(server -> GenesisTimeApi.setSeasonProvider(server, time -> Season.WINTER));
                out.add("season " + synced() + " " + ClientGenesisTime.getSeason());
                nudge();
                OnServer.run(server -> GenesisTimeApi.setSeasonProvider(server, SeasonProviders.equalQuarters()));
                out.add(synced() + " " + ClientGenesisTime.getSeason());

                nudge();
                OnServer.run(server -> { manager().applyPreset(GenesisCalendarPreset.CLASSIC); return null; });
                out.add("calendar " + synced() + " " + ClientGenesisTime.getTime().calendar().equals(GenesisCalendarPreset.CLASSIC.calendar()));
                nudge();
                OnServer.run(server -> { manager().clearOverrides(); return null; });
                out.add(String.valueOf(synced()));

                nudge();
                GenesisClimate.setProvider((time, season, progress) -> 0.5f);
                out.add("offset " + synced());
                nudge();
                out.add(String.valueOf(synced()));

                // advance_time off: the clients are told at once, and their copy stands with the calendar.
                nudge();
                OnServer.run(server -> { server.getGameRules().set(GameRules.ADVANCE_TIME, false, server); return null; });
                tick(10);
                out.add("paused " + synced());
            } finally {
                OnServer.run(server -> { server.getGameRules().set(GameRules.ADVANCE_TIME, true, server); return null; });
                GenesisClimate.setProvider(ClimateProvider.NEUTRAL);
                GenesisCoreConfig.SYNC_UNIT.set(GenesisTimeUnit.HOUR);
            }
            return String.join(", ", out);
        }
    }
}
