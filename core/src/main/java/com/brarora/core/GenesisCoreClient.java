/*
 * Sets up the mod's client side once the client dist loads it. It adds the settings buttons, the
 * config screen and command, the client config, and the telemetry, benchmark and overlay hooks. It
 * then enters both config specs into the shared Genesis config registry: a category function
 * splits the server spec by its top-level key and sends every client key to Performance, and
 * `section` files keys under fixed sections by prefix. Two bus listeners tie the client clock to
 * the game: one advances it each client tick and one clears the client clock, dimension, climate
 * and weather caches on logout.
 */
package com.brarora.core;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.client.config.GenesisConfigCategory;
import com.brarora.core.client.config.GenesisConfigCommand;
import com.brarora.core.client.config.GenesisConfigRegistry;
import com.brarora.core.client.config.GenesisConfigScreen;
import com.brarora.core.client.config.GenesisConfigSection;
import com.brarora.core.client.perf.BenchmarkHub;
import com.brarora.core.client.perf.BenchmarkProfile;
import com.brarora.core.client.perf.BenchmarkWorld;
import com.brarora.core.client.perf.FrameTelemetry;
import com.brarora.core.client.perf.GenesisBenchmark;
import com.brarora.core.client.perf.GenesisBenchmarkCommand;
import com.brarora.core.client.perf.PerformanceOverlay;
import com.brarora.core.client.settings.GenesisSettingsButtons;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.config.GenesisCoreClientConfig;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.time.DimensionTimes;
import com.brarora.core.weather.GenesisWeather;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

@Mod(value = GenesisCore.MOD_ID, dist = Dist.CLIENT)
public final class GenesisCoreClient {

    public GenesisCoreClient(IEventBus modEventBus, ModContainer modContainer) {
        // Settings-screen buttons and the config screen factory.
        GenesisSettingsButtons.register(NeoForge.EVENT_BUS);
        // Each call builds a new config screen for the given parent screen, scoped to this mod's
        // id.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
            (container, parent) -> new GenesisConfigScreen(parent, GenesisCore.MOD_ID));
        GenesisConfigCommand.register(NeoForge.EVENT_BUS);

        modContainer.registerConfig(ModConfig.Type.CLIENT, GenesisCoreClientConfig.SPEC);

        // Frame telemetry, benchmark tooling and the performance overlay.
        FrameTelemetry.register(NeoForge.EVENT_BUS);
        GenesisBenchmark.register(NeoForge.EVENT_BUS);
        GenesisBenchmarkCommand.register(NeoForge.EVENT_BUS);
        BenchmarkWorld.register(NeoForge.EVENT_BUS);
        BenchmarkProfile.locate(FMLPaths.CONFIGDIR.get());
        // `registerAboveAll` puts the overlay above every other GUI layer, so it draws on top of
        // the rest of the HUD.
        modEventBus.addListener(RegisterGuiLayersEvent.class,
            event -> event.registerAboveAll(PerformanceOverlay.layerId(), new PerformanceOverlay()));
        // Every Genesis mod registers its config through the shared Core registry.
        GenesisConfigRegistry.mod(GenesisCore.MOD_ID)
            .accent(-9452577) // #6FC3DF
            .spec(ModConfig.Type.SERVER, GenesisCoreConfig.SPEC, path -> switch (path.get(0)) {
                // Only the first segment of the key path is checked: any key under `environment`
                // lands in Climate, and every other top-level key lands in General.
                case "environment" -> GenesisConfigCategory.CLIMATE;
                default -> GenesisConfigCategory.GENERAL;
            })
            .spec(ModConfig.Type.CLIENT, GenesisCoreClientConfig.SPEC,
                path -> GenesisConfigCategory.PERFORMANCE)
            // Sections are derived from the dotted key path.
            .sections(GenesisCoreClient::section)
            .notices(category -> category.equals(GenesisConfigCategory.PERFORMANCE)
                ? BenchmarkHub.notices() : List.of())
            .register();

        // Advance the client clock once per client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> ClientGenesisTime.tick());

        // Reset client caches on disconnect so no state leaks into the next session.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> {
            // After this, `ClientGenesisTime.getTime()` returns null and `isAvailable()` returns
            // false until the next server sync arrives.
            ClientGenesisTime.clear();
            DimensionTimes.invalidate();
            // Flush climate and weather state so a reconnect can't carry over the previous
            // server's values.
            GenesisClimate.clearClient();
            GenesisWeather.clearClient();
        });
    }

    /**
     * The config sections of the Genesis Core hub.
     */
    private static final GenesisConfigSection CALENDAR = new GenesisConfigSection("calendar",
        "genesis_core.config.section.calendar", "\ud83d\udcc5", 0);
    private static final GenesisConfigSection WORLD_CLOCK = new GenesisConfigSection("world_clock",
        "genesis_core.config.section.world_clock", "\u23F0", 10);
    private static final GenesisConfigSection MOON = new GenesisConfigSection("moon",
        "genesis_core.config.section.moon", "\uD83C\uDF19", 20);
    private static final GenesisConfigSection TEMPERATURE = new GenesisConfigSection("temperature",
        "genesis_core.config.section.temperature", "\uD83C\uDF21", 0);
    private static final GenesisConfigSection PRECIPITATION = new GenesisConfigSection("precipitation",
        "genesis_core.config.section.precipitation", "\uD83C\uDF27", 10);
    private static final GenesisConfigSection TELEMETRY = new GenesisConfigSection("telemetry",
        "genesis_core.config.section.telemetry", "\uD83D\uDCCA", 0);

    /** Maps a config path to its section, or {@code null} when it belongs to none. */
    private static @Nullable GenesisConfigSection section(String id) {
        // The checks run in order and the first match wins, so a key matching more than one rule
        // takes the earliest.
        if (id.startsWith("calendar.")) return CALENDAR;
        if (id.startsWith("performance.")) return TELEMETRY;
        // Network keys share the World Clock section with the clock's own keys.
        if (id.startsWith("world_clock.") || id.startsWith("network.")) return WORLD_CLOCK;
        if (id.startsWith("moon.")) return MOON;
        // Cooling rates go to Precipitation.
        if (id.endsWith("_cooling")) return PRECIPITATION;
        // By this point any key ending in `_cooling` has already returned Precipitation, even one
        // under `environment.`; so a key such as `environment.rain_cooling` goes to Precipitation,
        // while `environment.base` lands here in Temperature.
        if (id.startsWith("environment.")) return TEMPERATURE;
        // This covers any key that matches none of the prefixes above and does not end in
        // `_cooling`.
        return null;
    }
}
