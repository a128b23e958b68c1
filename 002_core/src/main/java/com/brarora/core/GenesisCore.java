package com.brarora.core;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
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

import org.slf4j.Logger;

/**
 * Mod entry point on both sides. The constructor only wires config, payloads and event listeners,
 * and keeps the three drivers alive for the mod's lifetime.
 */
@Mod(GenesisCore.MOD_ID)
public final class GenesisCore {

    public static final String MOD_ID = "genesis_core";

    public static final Logger LOGGER = LogUtils.getLogger();

    private final GenesisClockDriver clockDriver = new GenesisClockDriver();
    private final GenesisWeatherDriver weatherDriver = new GenesisWeatherDriver();
    private final GenesisMoonDriver moonDriver = new GenesisMoonDriver();

    public GenesisCore(IEventBus modEventBus, ModContainer modContainer) {
        // SERVER config, so the values are kept per world and the server's copy is the one that
        // applies.
        modContainer.registerConfig(ModConfig.Type.SERVER, GenesisCoreConfig.SPEC);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, GenesisCore::registerPayloads);
        // Rolls the server profiler window on the Pre phase, once at the start of every server
        // tick.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Pre.class, event -> GenesisProfiler.roll(GenesisProfiler.Scope.SERVER));
        clockDriver.register(NeoForge.EVENT_BUS);
        weatherDriver.register(NeoForge.EVENT_BUS);
        moonDriver.register(NeoForge.EVENT_BUS);
        GenesisMoon.register();
        DimensionTimes.register(modEventBus);
        VanillaTimeCommandGuard.register(NeoForge.EVENT_BUS);
        GenesisCoreCommands.register(NeoForge.EVENT_BUS);
        // The flag is true only when tags came from a server packet, so climate zones know whether
        // they are being rebuilt for the client side.
        NeoForge.EVENT_BUS.addListener(TagsUpdatedEvent.class, event -> GenesisClimate.refreshClimateZones(event.getLookupProvider(), event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
        LOGGER.debug("Genesis: Core loaded");
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Optional channel, so a peer without this mod can still connect. Changing either
        // payload's wire format needs a new version string.
        var registrar = event.registrar(MOD_ID).versioned("1").optional();
        // Payloads arrive on the network thread. enqueueWork moves client state updates onto the
        // main thread.
        registrar.playToClient(GenesisTimeSyncPayload.TYPE, GenesisTimeSyncPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
            ClientGenesisTime.accept(payload.toTime(), payload.season());
            GenesisClimate.publishClient(payload.temperatureOffset(), payload.seasonProgress());
        }));
        registrar.playToClient(GenesisWeatherPayload.TYPE, GenesisWeatherPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> GenesisWeather.acceptClient(payload.intensity(), payload.wind(), payload.dryDays())));
    }
}
