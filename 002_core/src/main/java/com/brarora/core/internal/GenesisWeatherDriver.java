package com.brarora.core.internal;

import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.weather.GenesisWeatherPayload;
import com.brarora.core.world.GenesisTimeApi;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives Genesis's continuous weather from the server tick and keeps clients
 * informed. All weather math and mutation delegate to {@code GenesisWeather}.
 *
 * <ol>
 *   <li>Detect vanilla weather starting/stopping, set Genesis's intensity/wind
 *       targets from it, and fire precipitation started/stopped events.</li>
 *   <li>Ease the continuous intensity/wind state toward those targets,
 *       accumulate dry-days, and send the state to clients.</li>
 * </ol>
 */
public final class GenesisWeatherDriver {

    // Per-tick easing rates toward the targets.
    private static final float INTENSITY_EASE = 0.0025F;
    private static final float WIND_EASE = 0.005F;
    /** Any change at or above this in intensity or wind is worth a network packet. */
    private static final float SYNC_STEP = 0.02F;
    /** Any change at or above this in dry-days is worth a network packet. */
    private static final float DRY_SYNC_STEP = 0.25F;
    /** Ticks between sync checks. */
    private static final int SYNC_INTERVAL = 5;

    /** Was it raining at the last check? Seeded on the first tick. */
    private boolean wasRaining;
    /**
     * False until the first tick after a start, so a world loaded mid-rain does not report
     * precipitation starting.
     */
    private boolean initialised;
    /** The last values broadcast -- sync only fires on a change worth sending. */
    private float sentIntensity = Float.NaN;
    /**
     * NaN until the first send; a NaN sentIntensity alone forces that first send.
     */
    private float sentWind = Float.NaN;
    private float sentDryDays = Float.NaN;
    private int ticks;

    /** @param gameEventBus The game bus. */
    public void register(IEventBus gameEventBus) {
        gameEventBus.addListener(ServerTickEvent.Post.class, this::onServerTick);
        // Steady state only sends on change, so a joiner must be handed the live
        // state explicitly rather than waiting for the next burst.
        gameEventBus.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            // The level's server is checked for null before the weather data is read.
            if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() != null) {
                com.brarora.core.weather.GenesisWeather.Data data = com.brarora.core.weather.GenesisWeather.data(player.level().getServer());
                send(player, new GenesisWeatherPayload(data.intensity(), data.wind(), data.dryDays()));
            }
        });
        gameEventBus.addListener(ServerStoppingEvent.class, event -> {
            // Resetting this state makes the next server re-seed wasRaining and send its first
            // payload unconditionally.
            this.initialised = false;
            this.sentIntensity = Float.NaN;
            this.sentWind = Float.NaN;
            this.sentDryDays = Float.NaN;
        });
    }

    private static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("weather", GenesisProfiler.Scope.SERVER);

    private void onServerTick(ServerTickEvent.Post event) {
        final long started = GenesisProfiler.start();
        try {
            this.tickBody(event);
        } finally {
            GenesisProfiler.stop(TIMER, started);
        }
    }

    private void tickBody(ServerTickEvent.Post event) {
        final net.minecraft.server.MinecraftServer server = event.getServer();
        final net.minecraft.server.level.ServerLevel overworld = server.overworld();
        final com.brarora.core.weather.GenesisWeather.Data data = com.brarora.core.weather.GenesisWeather.data(server);
        final net.minecraft.util.RandomSource random = overworld.getRandom();
        final boolean raining = overworld.isRaining();

        if (!this.initialised) {
            this.wasRaining = raining;
            this.initialised = true;
        }

        // While the data is held, rain edges set no targets and fire no events. wasRaining is
        // still updated below, so releasing the hold does not replay an old edge.
        if (raining && !this.wasRaining && !data.isHeld()) {
            // Intensity falls in [0.25, 0.85). Wind is 0.2 + intensity / 2, plus 0.3 in thunder;
            // for example, intensity 0.5 with thunder gives 0.75.
            float intensity = 0.25F + random.nextFloat() * 0.6F;
            float wind = 0.2F + intensity * 0.5F + (overworld.isThundering() ? 0.3F : 0.0F);
            com.brarora.core.weather.GenesisWeather.setTarget(server, intensity, wind);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new com.brarora.core.weather.GenesisWeatherEvent.PrecipitationStarted(server, overworld.isThundering()));
        } else if (!raining && this.wasRaining && !data.isHeld()) {
            // Report the intensity that was falling when the precipitation stopped.
            float fell = data.intensity();
            // The intensity target is left as it was; only the wind target is lowered, into [0.1,
            // 0.25).
            com.brarora.core.weather.GenesisWeather.setTarget(server,
                    data.targetIntensity(), 0.1F + random.nextFloat() * 0.15F);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new com.brarora.core.weather.GenesisWeatherEvent.PrecipitationStopped(server, fell));
        }
        // Updated on every tick, including held ones.
        this.wasRaining = raining;

        final com.brarora.core.time.GenesisTime now = GenesisTimeApi.getTime(server);
        // Fall back to a vanilla day when no calendar is running.
        final long dayTicks = now == null ? 24000L
                : now.calendar().ticksPerDay();
        com.brarora.core.weather.GenesisWeather.advance(data, INTENSITY_EASE, WIND_EASE, raining, dayTicks);

        // Only stream visible changes (the smoothed values drift every tick, so an
        // unconditional send would ship a packet per tick to every player), and
        // check on the interval so a burst goes out as a handful of packets.
        if (++this.ticks % SYNC_INTERVAL == 0 && (Float.isNaN(this.sentIntensity)
                || Math.abs(data.intensity() - this.sentIntensity) >= SYNC_STEP
                || Math.abs(data.wind() - this.sentWind) >= SYNC_STEP
                || Math.abs(data.dryDays() - this.sentDryDays) >= DRY_SYNC_STEP)) {
            // Recorded even when no player is online or none has the channel.
            this.sentIntensity = data.intensity();
            this.sentWind = data.wind();
            this.sentDryDays = data.dryDays();
            GenesisWeatherPayload payload = new GenesisWeatherPayload(this.sentIntensity, this.sentWind, this.sentDryDays);
            // Each player only gets it if their client has the payload's channel.
            for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
                send(player, payload);
            }
        }
    }

    /** Sends the weather state to one player, if their client has the payload's channel. */
    private static void send(net.minecraft.server.level.ServerPlayer player, GenesisWeatherPayload payload) {
        if (net.neoforged.neoforge.network.registration.NetworkRegistry
                .hasChannel(player.connection, GenesisWeatherPayload.TYPE.id())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
