package com.brarora.core.internal;

import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.GenesisWeatherEvent;
import com.brarora.core.weather.GenesisWeatherPayload;
import com.brarora.core.world.GenesisTimeApi;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Holds one server's weather transition and sync state at a time. It is reset when a server stops.
 */
public final class GenesisWeatherDriver {

    /* Per-tick easing rates for intensity and wind. */
    private static final float INTENSITY_EASE = 1f / 400f;
    private static final float WIND_EASE = 1f / 200f;
    /**
     * Changes in intensity or wind smaller than 0.02 since the last packet do not trigger a new
     * one.
     */
    private static final float SYNC_STEP = 0.02f;
    /* Measured in days of dryness. */
    private static final float DRY_SYNC_STEP = 0.25f;
    /**
     * Changes are only checked every fifth tick, so players get at most four weather packets a
     * second.
     */
    private static final int SYNC_INTERVAL = 5;

    private boolean wasRaining;
    private boolean initialised;
    /* NaN until the first packet goes out, so the opening state always differs and always lands. */
    private float sentIntensity = Float.NaN;
    private float sentWind = Float.NaN;
    private float sentDryDays = Float.NaN;
    private int ticks;

    public void register(IEventBus bus) {
        bus.addListener(ServerTickEvent.Post.class, this::onServerTick);

        // Weather is server-wide, so every player gets the same state on login.
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            if (!(e.getEntity() instanceof ServerPlayer player)) return;
            if (player.level().getServer() == null) return;
            GenesisWeather.Data d = GenesisWeather.data(player.level().getServer());
            send(player, new GenesisWeatherPayload(d.intensity(), d.wind(), d.dryDays()));
        });

        bus.addListener(ServerStoppingEvent.class, e -> {
            GenesisWeather.forgetServer(); // one save's weather does not carry into the next
            // Clearing this makes the next world's opening rain state a baseline rather than a
            // start or stop.
            initialised = false;
            sentIntensity = Float.NaN;
            sentWind = Float.NaN;
            sentDryDays = Float.NaN; // the next world's packet must be accepted on sight
        });
    }

    private static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("weather", GenesisProfiler.Scope.SERVER);

    private void onServerTick(ServerTickEvent.Post event) {
        long t = GenesisProfiler.start();
        try { tickBody(event); }
        finally { GenesisProfiler.stop(TIMER, t); }
    }

    private void tickBody(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.overworld();
        GenesisWeather.Data data = GenesisWeather.data(server);
        RandomSource random = overworld.getRandom();

        boolean raining = overworld.isRaining();
        if (!initialised) {
            wasRaining = raining; // do not treat the server's opening state as a change
            initialised = true;
        }

        /*
         * Fire exactly once per transition, and not while the weather is held.
         */
        if (raining && !wasRaining && !data.isHeld()) {
            // The new intensity lies between 0.25 and 0.85.
            float intensity = 0.25f + random.nextFloat() * 0.60f;
            // Example: intensity 0.5 gives wind 0.45, or 0.75 in a thunderstorm. The highest
            // possible wind is 0.925.
            float wind = 0.20f + intensity * 0.50f + (overworld.isThundering() ? 0.30f : 0f);
            GenesisWeather.setTarget(server, intensity, wind);
            // The targets are already set; the event only announces them.
            NeoForge.EVENT_BUS.post(
                    new GenesisWeatherEvent.PrecipitationStarted(server, overworld.isThundering()));
        } else if (!raining && wasRaining && !data.isHeld()) {
            float fell = data.intensity(); // the intensity at the moment the rain stopped
            // The wind drops once the rain has gone.
            GenesisWeather.setTarget(server, data.targetIntensity(), 0.10f + random.nextFloat() * 0.15f);
            NeoForge.EVENT_BUS.post(new GenesisWeatherEvent.PrecipitationStopped(server, fell));
        }
        // This is updated even while the weather is held, so lifting the hold during rain does not
        // fire a late start.
        wasRaining = raining;

        // Dryness accrues in units of days; without a calendar a vanilla day is used.
        GenesisTime now = GenesisTimeApi.getTime(server);
        // 24000 ticks is the length of a vanilla day.
        long dayTicks = now == null ? 24000L : now.calendar().ticksPerDay();
        GenesisWeather.advance(data, INTENSITY_EASE, WIND_EASE, raining, dayTicks);

        // The three sent values are only ever written together, so a NaN in sentIntensity alone
        // means nothing has been sent yet.
        if (++ticks % SYNC_INTERVAL == 0
                && (Float.isNaN(sentIntensity) || Math.abs(data.intensity() - sentIntensity) >= SYNC_STEP
                || Math.abs(data.wind() - sentWind) >= SYNC_STEP
                || Math.abs(data.dryDays() - sentDryDays) >= DRY_SYNC_STEP)) {
            sentIntensity = data.intensity();
            sentWind = data.wind();
            sentDryDays = data.dryDays();
            GenesisWeatherPayload payload = new GenesisWeatherPayload(sentIntensity, sentWind, sentDryDays);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                send(player, payload);
            }
        }
    }

    private static void send(ServerPlayer player, GenesisWeatherPayload payload) {
        if (NetworkRegistry.hasChannel(player.connection, GenesisWeatherPayload.TYPE.id())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
