package com.brarora.core.internal;

import com.brarora.core.GenesisCore;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.event.GenesisTimeSetEvent;
import com.brarora.core.network.GenesisTimeSyncPayload;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Runs one server's Genesis clock at a time. All sync state lives in this instance and is cleared
 * on start and on stop.
 */
public final class GenesisClockDriver {

    private @Nullable GenesisTimeManager manager;

    /** This world's smoothed clock. Feeds on the manager. */
    private final WorldClockSync worldClock = new WorldClockSync();

    /* Snapshot of the last broadcast so "changed" is measured against what clients were told. */
    private @Nullable GenesisTime lastSyncedTime;
    private @Nullable Season lastSyncedSeason;
    /**
     * NaN makes the first offset check in needsSync fail its "< threshold" test, so a sync is
     * forced.
     */
    private float lastSyncedTemperatureOffset = Float.NaN;
    private boolean lastSyncedPaused;
    private static final float CLIMATE_RESYNC_THRESHOLD = 0.05f;

    /** The longest clients go without a sync, in ticks, even when nothing else calls for one. */
    private static final int HEARTBEAT_TICKS = 100;
    /**
     * resetSyncState does not reset this tick, but the null lastSyncedTime it leaves forces the
     * next sync anyway.
     */
    private int lastSyncTick;

    public void register(IEventBus bus) {
        bus.addListener(ServerStartedEvent.class, this::onServerStarted);
        bus.addListener(ServerStoppingEvent.class, this::onServerStopping);
        bus.addListener(ServerTickEvent.Post.class, this::onServerTick);
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, this::onPlayerLoggedIn);
        bus.addListener(GenesisTimeSetEvent.class, e -> {
            // Ignore time changes for a server this driver is not running.
            GenesisTimeManager m = manager;
            if (m != null && m.getServer() == e.getServer()) {
                // The smoothed clock cannot guess past a jump in time.
                worldClock.onTimeSet(m);
                // Nor can the clients: with no snapshot, the next tick sends them the new time.
                lastSyncedTime = null;
            }
        });
    }

    private void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        GenesisTimeManager m = new GenesisTimeManager(server, GenesisCoreConfig::readCalendar);
        manager = m;
        // The sync state and the schedule are cleared before the new manager becomes active, so no
        // tick of the new world sees the old world's dates.
        resetSyncState();
        worldClock.reset();
        GenesisTimeApi.setActiveManager(m);
        GenesisCore.LOGGER.info("Genesis clock resumed at {} ({}), one day every {} ticks",
                m.getTime().dateTime(), m.getSeason().getSerializedName(),
                m.getCalendar().ticksPerDay());
    }

    private void onServerStopping(ServerStoppingEvent event) {
        GenesisTimeManager m = manager;
        // A stop event for some other server leaves this driver's manager and state untouched.
        if (m != null && m.getServer() == event.getServer()) {
            GenesisCore.LOGGER.info("Genesis clock stopped at {}", m.getTime().dateTime());
            manager = null;
            GenesisTemperature.tick(null, false);
            resetSyncState();
            worldClock.reset();
            GenesisTimeApi.clearActiveManager();
            GenesisClimate.clearServer();
        }
    }

    private static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("clock", GenesisProfiler.Scope.SERVER);

    private void onServerTick(ServerTickEvent.Post event) {
        long t = GenesisProfiler.start();
        try { tickBody(event); }
        finally { GenesisProfiler.stop(TIMER, t); }
    }

    private void tickBody(ServerTickEvent.Post event) {
        // Only tick the manager that belongs to this server.
        GenesisTimeManager m = manager;
        if (m == null || m.getServer() != event.getServer()) return;

        // Order matters. Time advances first, then climate and temperature follow the new time,
        // due tasks run at the new tick, and only then is the sync check made, so a broadcast
        // carries this tick's state.
        // The advance_time game rule pauses both clocks: the calendar stands still and a
        // non-positive rate pauses the world clock.
        boolean advancing = !paused(m);
        if (advancing) m.advance();
        m.refreshClimate();
        GenesisTemperature.tick(m.getTime(), false);
        worldClock.tick(m, advancing ? 1.0 : 0.0);   // one call per server tick
        GenesisSchedule.runDue(m.getServer(), m.getTime().totalTicks());
        if (needsSync(m)) broadcast(m);
    }

    /**
     * Sync when there is nothing to compare against, when the season, the climate
     * offset, the pause or the calendar has changed, when the heartbeat is due, or when the
     * clock crosses the configured sync unit.
     */
    private boolean needsSync(GenesisTimeManager m) {
        GenesisTime last = lastSyncedTime;
        // This is written as !(diff < threshold) rather than diff >= threshold so that a NaN
        // offset counts as a change.
        if (last == null || m.getSeason() != lastSyncedSeason || paused(m) != lastSyncedPaused
                || !(Math.abs(GenesisClimate.temperatureOffset() - lastSyncedTemperatureOffset)
                        < CLIMATE_RESYNC_THRESHOLD)) {
            return true;
        }

        GenesisTime now = m.getTime();
        // A different calendar invalidates anything the client has extrapolated.
        if (!last.calendar().equals(now.calendar())) return true;

        // The unconditional floor.
        if (m.getServer().getTickCount() - lastSyncTick >= HEARTBEAT_TICKS) return true;

        return last.crosses(now, GenesisCoreConfig.SYNC_UNIT.get());
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        GenesisTimeManager m = manager;
        if (m != null && event.getEntity() instanceof ServerPlayer player) {
            // A login is answered on its own and leaves the broadcast snapshot and heartbeat
            // untouched.
            sendTo(player, payloadFor(m));
        }
    }

    private void broadcast(GenesisTimeManager m) {
        // The snapshot is updated even when no one is online, so an empty server does not resend
        // every tick.
        lastSyncedTime = m.getTime();
        lastSyncedSeason = m.getSeason();
        lastSyncedTemperatureOffset = GenesisClimate.temperatureOffset();
        lastSyncedPaused = paused(m);
        lastSyncTick = m.getServer().getTickCount();

        List<ServerPlayer> players = m.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) return;

        // One payload shared by every recipient — building it per player is wasted work.
        GenesisTimeSyncPayload payload = payloadFor(m);
        for (int i = 0; i < players.size(); i++) sendTo(players.get(i), payload);
    }

    private static GenesisTimeSyncPayload payloadFor(GenesisTimeManager m) {
        return GenesisTimeSyncPayload.of(m.getTime(), m.getSeason(),
                GenesisClimate.temperatureOffset(), m.getSeasonProgress(), paused(m));
    }

    /** The advance_time game rule is off: the calendar stands still. */
    private static boolean paused(GenesisTimeManager m) {
        return !m.getServer().overworld().getGameRules().get(GameRules.ADVANCE_TIME);
    }

    private static void sendTo(ServerPlayer player, GenesisTimeSyncPayload payload) {
        // Never send custom payloads to a channel they cannot read.
        if (NetworkRegistry.hasChannel(player.connection, GenesisTimeSyncPayload.TYPE.id())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    private void resetSyncState() {
        // The previous world's dates have no meaning once it is gone, so nothing
        // may hold them for this one.
        GenesisSchedule.forget();
        lastSyncedTime = null;
        lastSyncedSeason = null;
        lastSyncedTemperatureOffset = Float.NaN;
    }
}
