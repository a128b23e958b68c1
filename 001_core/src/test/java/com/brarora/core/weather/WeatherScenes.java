package com.brarora.core.weather;

import com.brarora.core.OnServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Scenarios of GenesisWeatherTest, run in the game class loader. */
public final class WeatherScenes {

    /** The precipitation events heard since the last Listen. */
    static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    /** The client's weather copy as the last logout left it. */
    static final Map<String, Object> AT_LOGOUT = new LinkedHashMap<>();
    private static boolean listening;

    private WeatherScenes() {
    }

    /** Starts listening (once) to the weather events and to logouts, and forgets what was heard. */
    public static final class Listen implements Callable<String> {
        @Override
        public String call() {
            if (!listening) {
                listening = true;
                NeoForge.EVENT_BUS.addListener(GenesisWeatherEvent.PrecipitationStarted.class,
                        e -> EVENTS.add("started thunder=" + e.isThundering()));
                NeoForge.EVENT_BUS.addListener(GenesisWeatherEvent.PrecipitationStopped.class,
                        e -> EVENTS.add("stopped " + e.getIntensity()));
                // After the mod's own logout listener, which should have cleared the client copy.
                NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ClientPlayerNetworkEvent.LoggingOut.class,
                        e -> AT_LOGOUT.putAll(client()));
            }
            EVENTS.clear();
            return "";
        }
    }

    /** Vanilla rain starts on its own (nothing held). */
    public static final class StartRain implements Callable<String> {
        @Override
        public String call() {
            return OnServer.run(server -> {
                server.setWeatherParameters(0, 6000, true, false);
                return "";
            });
        }
    }

    /** Vanilla rain stops on its own. */
    public static final class StopRain implements Callable<String> {
        @Override
        public String call() {
            return OnServer.run(server -> {
                server.setWeatherParameters(6000, 0, false, false);
                return "";
            });
        }
    }

    /** Heavy rain forced for 30 ticks. */
    public static final class HoldHeavyRain implements Callable<String> {
        @Override
        public String call() {
            return OnServer.run(server -> {
                GenesisWeather.force(server, WeatherKind.HEAVY_RAIN, 30);
                return "";
            });
        }
    }

    /** A dry spell of six days. */
    public static final class SixDryDays implements Callable<String> {
        @Override
        public String call() {
            return OnServer.run(server -> {
                GenesisWeather.data(server).dryDays = 6F;
                return "";
            });
        }
    }

    /** The stored weather, vanilla's flags, the events heard and the client's copy. */
    public static final class State implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            Map<String, Object> state = OnServer.run(WeatherScenes::server);
            state.putAll(client());
            return state;
        }
    }

    private static Map<String, Object> server(MinecraftServer server) {
        GenesisWeather.Data data = GenesisWeather.data(server);
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("events", List.copyOf(EVENTS));
        state.put("intensity", data.intensity());
        state.put("targetIntensity", data.targetIntensity());
        state.put("wind", data.wind());
        state.put("targetWind", data.targetWind());
        state.put("held", data.isHeld());
        state.put("dryDays", data.dryDays());
        state.put("raining", server.weatherData().isRaining());
        state.put("thundering", server.weatherData().isThundering());
        return state;
    }

    private static Map<String, Object> client() {
        var level = Minecraft.getInstance().level;
        return Map.of("clientIntensity", GenesisWeather.intensity(level), "clientWind", GenesisWeather.wind(level),
                "clientDryDays", GenesisWeather.dryDays(level));
    }

    /** What the last logout left of the client's copy. */
    public static final class AtLogout implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            return Map.copyOf(AT_LOGOUT);
        }
    }
}
