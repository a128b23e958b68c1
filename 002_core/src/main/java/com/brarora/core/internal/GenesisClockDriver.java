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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Runs the {@link GenesisTimeManager} on the server and keeps clients informed.
 * The manager exists while a server is running and is discarded on shutdown.
 */
public final class GenesisClockDriver {

    /**
     * Null whenever no server is running; every handler also checks that the event's server is the
     * one this manager was built for.
     */
    private @Nullable GenesisTimeManager manager;

    /** Paces the vanilla world clocks against the calendar. */
    private final WorldClockSync worldClock = new WorldClockSync();

    /**
     * Null means nothing has been broadcast yet, so needsSync forces a broadcast on the next tick.
     */
    private @Nullable GenesisTime lastSyncedTime;
    private @Nullable Season lastSyncedSeason;

    /**
     * The temperature offset as of the last sync, used as a dead band so small
     * drift does not re-broadcast a payload -- NaN until the first sync.
     */
    private float lastSyncedTemperatureOffset = Float.NaN;

    /** Any climate change at or above this is worth a network packet. */
    private static final float CLIMATE_RESYNC_THRESHOLD = 0.05F;

    /** Maximum ticks between broadcasts while nothing else triggers a sync. */
    private static final int HEARTBEAT_TICKS = 100;

    /**
     * Server tick count at the last broadcast; the heartbeat is measured from here. It is not
     * cleared on reset because a null lastSyncedTime already forces the first sync.
     */
    private int lastSyncTick;

    /**
     * @param gameEventBus The game bus.
     */
    public void register(IEventBus gameEventBus) {
        gameEventBus.addListener(ServerStartedEvent.class, this::onServerStarted);
        gameEventBus.addListener(ServerStoppingEvent.class, this::onServerStopping);
        gameEventBus.addListener(ServerTickEvent.Post.class, this::onServerTick);
        gameEventBus.addListener(PlayerEvent.PlayerLoggedInEvent.class, this::onPlayerLoggedIn);
        // Keep the world clocks in step when the calendar time is set.
        gameEventBus.addListener(GenesisTimeSetEvent.class, event -> {
            GenesisTimeManager current = this.manager;
            // Ignore time-set events raised for some other server instance.
            if (current != null && current.getServer() == event.getServer()) {
                this.worldClock.onTimeSet(current);
            }
        });
    }

    private void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // A fresh manager per server start, reading the calendar through the config.
        GenesisTimeManager started = new GenesisTimeManager(server, GenesisCoreConfig::readCalendar);
        this.manager = started;
        // Clears the last-synced state so the first tick on this server broadcasts
        // unconditionally.
        this.resetSyncState();
        this.worldClock.reset();
        // Published only after this driver's own state is ready for the new manager.
        GenesisTimeApi.setActiveManager(started);
        GenesisCore.LOGGER.info("Genesis clock resumed at {} ({}), one day every {} ticks",
                started.getTime().dateTime(), started.getSeason().getSerializedName(),
                started.getCalendar().ticksPerDay());
    }

    private void onServerStopping(ServerStoppingEvent event) {
        GenesisTimeManager current = this.manager;
        // A stopping event for a server this manager was not built for leaves everything in place.
        if (current != null && current.getServer() == event.getServer()) {
            GenesisCore.LOGGER.info("Genesis clock stopped at {}", current.getTime().dateTime());
            this.manager = null;
            this.resetSyncState();
            this.worldClock.reset();
            GenesisTimeApi.clearActiveManager();
            GenesisClimate.clearServer();
        }
    }

    private static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("clock", GenesisProfiler.Scope.SERVER);

    private void onServerTick(ServerTickEvent.Post event) {
        final long started = GenesisProfiler.start();
        try {
            this.tickBody(event);
        } finally {
            GenesisProfiler.stop(TIMER, started);
        }
    }

    private void tickBody(ServerTickEvent.Post event) {
        GenesisTimeManager current = this.manager;
        // Without a running manager, or with a tick from another server, the whole tick does
        // nothing.
        if (current == null || current.getServer() != event.getServer()) {
            return;
        }
        // Advance time and climate first, so the world clocks, scheduled work and the broadcast
        // all see this tick's state.
        current.advance();
        current.refreshClimate();
        GenesisTemperature.tick(current.getTime(), false);
        // Pace the world clocks against the calendar.
        this.worldClock.tick(current, 1.0);
        // Run scheduled work after advancing and before broadcasting.
        GenesisSchedule.runDue(current.getServer(), current.getTime().totalTicks());
        if (this.needsSync(current)) {
            this.broadcast(current);
        }
    }

    /** @return Whether the state worth sharing has changed since the last sync. */
    private boolean needsSync(GenesisTimeManager current) {
        GenesisTime previous = this.lastSyncedTime;
        // Written as a negated "less than" so a NaN last offset (no sync yet) compares false and
        // forces a sync. For example, going from 0.27 to 0.30 is a 0.03 change and does not force
        // a sync.
        if (previous == null || current.getSeason() != this.lastSyncedSeason
                || !(Math.abs(GenesisClimate.temperatureOffset() - this.lastSyncedTemperatureOffset)
                        < CLIMATE_RESYNC_THRESHOLD)) {
            return true;
        }
        GenesisTime now = current.getTime();
        // A calendar change the crossing check cannot see.
        if (!previous.calendar().equals(now.calendar())) {
            return true;
        }
        // Heartbeat: resync at least every HEARTBEAT_TICKS ticks.
        if (current.getServer().getTickCount() - this.lastSyncTick >= HEARTBEAT_TICKS) {
            return true;
        }
        // Otherwise sync only when time crosses a boundary of the configured sync unit.
        return previous.crosses(now, GenesisCoreConfig.SYNC_UNIT.get());
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only the joiner gets the state; everyone else is already current.
        GenesisTimeManager current = this.manager;
        if (current != null && event.getEntity() instanceof ServerPlayer player) {
            // This does not touch the last-synced state, so the regular broadcast cadence is
            // unaffected.
            sendTo(player, payloadFor(current));
        }
    }

    private void broadcast(GenesisTimeManager current) {
        // Sync state is recorded even with nobody online, so the dead band and heartbeat keep
        // running from this tick.
        this.lastSyncedTime = current.getTime();
        this.lastSyncedSeason = current.getSeason();
        this.lastSyncedTemperatureOffset = GenesisClimate.temperatureOffset();
        this.lastSyncTick = current.getServer().getTickCount();
        List<ServerPlayer> players = current.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) {
            return;
        }
        // Built once and shared by every recipient.
        GenesisTimeSyncPayload payload = payloadFor(current);
        for (int i = 0; i < players.size(); i++) {
            sendTo(players.get(i), payload);
        }
    }

    private static GenesisTimeSyncPayload payloadFor(GenesisTimeManager current) {
        return GenesisTimeSyncPayload.of(
                current.getTime(),
                current.getSeason(),
                GenesisClimate.temperatureOffset(),
                current.getSeasonProgress());
    }

    /** Sends only to players whose client has the payload's channel. */
    private static void sendTo(ServerPlayer player, GenesisTimeSyncPayload payload) {
        if (NetworkRegistry.hasChannel(player.connection, GenesisTimeSyncPayload.TYPE.id())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    private void resetSyncState() {
        // This also resets the schedule, and it runs on both server start and stop.
        GenesisSchedule.forget();
        this.lastSyncedTime = null;
        this.lastSyncedSeason = null;
        this.lastSyncedTemperatureOffset = Float.NaN;
    }
}
