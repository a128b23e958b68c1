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

    static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    /** The client's weather copy as the last logout left it. */
    static final Map<String, Object> AT_LOGOUT = new LinkedHashMap<>();
    private static boolean listening;

    private WeatherScenes() {
    }

    /** Starts listening (once) to the weather events and to logouts, and forgets the events heard. */
    public static final class Listen implements Callable<String> {
        @Override
        public String call() {
            if (!listening) {
                listening = true;
                NeoForge.EVENT_BUS.addListener(GenesisWeatherEvent.PrecipitationStarted.class,
                        e -> EVENTS.add("started thunder=" + e.isThundering()));
                NeoForge.EVENT_BUS.addListener(GenesisWeatherEvent.PrecipitationStopped.class, e -> EVENTS.add("stopped " + e.getIntensity()));
                // After the mod's own listener, which should have cleared the copy.
                NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ClientPlayerNetworkEvent.LoggingOut.class, e -> AT_LOGOUT.putAll(client()));
            }
            EVENTS.clear();
            return "";
        }
    }

    /** Vanilla rain starts, or stops, on its own. */
    public static final class ToggleRain implements Callable<Object> {
        @Override
        public Object call() {
            return OnServer.run(server -> {
                boolean rain = !server.weatherData().isRaining();
                server.setWeatherParameters(rain ? 0 : 6000, rain ? 6000 : 0, rain, false);
                return null;
            });
        }
    }

    /** Heavy rain forced for 30 ticks. */
    public static final class HoldHeavyRain implements Callable<Object> {
        @Override
        public Object call() {
            return OnServer.run(server -> {
                GenesisWeather.force(server, WeatherKind.HEAVY_RAIN, 30);
                return null;
            });
        }
    }

    /** A dry spell of six days. */
    public static final class SixDryDays implements Callable<Object> {
        @Override
        public Object call() {
            return OnServer.run(server -> GenesisWeather.data(server).dryDays = 6F);
        }
    }

    /** The stored weather, vanilla's flags, the events heard, the client's copy now and at the last logout. */
    public static final class State implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            Map<String, Object> state = OnServer.run(WeatherScenes::server);
            state.putAll(client());
            state.put("atLogout", Map.copyOf(AT_LOGOUT));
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
}
