package com.brarora.core;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.thermal.ThermalSource;
import com.brarora.core.command.GenesisCoreCommands;
import com.brarora.core.command.VanillaTimeCommandGuard;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.internal.GenesisClockDriver;
import com.brarora.core.internal.GenesisMoonDriver;
import com.brarora.core.internal.GenesisWeatherDriver;
import com.brarora.core.moon.GenesisMoon;
import com.brarora.core.network.GenesisTimeSyncPayload;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.time.DimensionTimes;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.GenesisWeatherPayload;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * Genesis: Core — the framework every other Genesis module builds on.
 *
 * <p>Registers the server-side drivers (clock, weather, moon) and publishes the synchronized
 * time and weather to clients.
 */
@Mod(GenesisCore.MOD_ID)
public final class GenesisCore {

    public static final String MOD_ID = "genesis_core";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One driver of each kind per mod instance; each registers itself onto the NeoForge bus in the
     * constructor.
     */
    private final GenesisClockDriver clockDriver = new GenesisClockDriver();
    private final GenesisWeatherDriver weatherDriver = new GenesisWeatherDriver();
    private final GenesisMoonDriver moonDriver = new GenesisMoonDriver();

    public GenesisCore(IEventBus modEventBus, ModContainer modContainer) {
        // SERVER config, so these values come from the server rather than each client.
        modContainer.registerConfig(ModConfig.Type.SERVER, GenesisCoreConfig.SPEC);

        // Payloads must be registered during RegisterPayloadHandlersEvent.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, GenesisCore::registerPayloads);

        // Rolls the server profiler scope at the start of every server tick, before any tick work
        // runs.
        NeoForge.EVENT_BUS.addListener(
            ServerTickEvent.Pre.class,
            event -> GenesisProfiler.roll(GenesisProfiler.Scope.SERVER)
        );

        // Drivers self-register onto the NeoForge bus.
        clockDriver.register(NeoForge.EVENT_BUS);
        weatherDriver.register(NeoForge.EVENT_BUS);
        moonDriver.register(NeoForge.EVENT_BUS);

        GenesisMoon.register();

        // Per-dimension schedules.
        DimensionTimes.register(modEventBus);

        // Shared thermal-source conventions.
        ThermalSource.register(modEventBus);

        // Guard vanilla `/time` while Genesis Core owns the clock.
        VanillaTimeCommandGuard.register(NeoForge.EVENT_BUS);

        // Shared `/genesis` commands.
        GenesisCoreCommands.register(NeoForge.EVENT_BUS);

        // Refresh the biome climate zones whenever tags are rebound; the flag marks a
        // client-side tag push.
        NeoForge.EVENT_BUS.addListener(TagsUpdatedEvent.class, event ->
            GenesisClimate.refreshClimateZones(
                event.getLookupProvider(),
                event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));

        LOGGER.debug("Genesis: Core loaded");
    }

    /**
     * Every Genesis⇄client payload this module handles, registered against one protocol
     * version ({@code "2"}).
     *
     * <p>OPTIONAL: clients without this channel can still join; the feature simply stays
     * inactive for them.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides must agree on this version string, so a change to either payload's wire
        // format needs a new one. Because the channel is optional, clients without it still
        // connect but receive none of these payloads.
        PayloadRegistrar registrar = event.registrar(MOD_ID).versioned("2").optional();

        // Server → client: the synchronized game clock, season and climate values.
        registrar.playToClient(
            GenesisTimeSyncPayload.TYPE,
            GenesisTimeSyncPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() -> {
                // Runs inside enqueueWork, so the clock, season and climate state are written on
                // the client main thread, the same thread that advances the client ticks.
                ClientGenesisTime.accept(payload.toTime(), payload.season(), payload.paused());
                GenesisClimate.publishClient(
                    payload.temperatureOffset(), payload.seasonProgress());
            }));

        // Server → client: the current weather state.
        registrar.playToClient(
            GenesisWeatherPayload.TYPE,
            GenesisWeatherPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() ->
                GenesisWeather.acceptClient(
                    payload.intensity(), payload.wind(), payload.dryDays())));
    }
}
