// Stand-in for FML's ModConfigs: every config the mods registered, by type; the launcher loads and unloads them.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ModConfigs {
    private static final Map<ModConfig.Type, List<ModConfig>> CONFIGS = new EnumMap<>(ModConfig.Type.class);

    private ModConfigs() {
    }

    /** The configs of one type, in registration order. */
    public static synchronized Set<ModConfig> getConfigSet(ModConfig.Type type) {
        return new LinkedHashSet<>(CONFIGS.getOrDefault(type, List.of()));
    }

    /** Called by ModContainer.registerConfig; a config with the same mod and file name is replaced. */
    public static synchronized void register(ModConfig config) {
        List<ModConfig> list = CONFIGS.computeIfAbsent(config.getType(), t -> new ArrayList<>());
        list.removeIf(c -> c.getModId().equals(config.getModId()) && c.getFileName().equals(config.getFileName()));
        list.add(config);
    }

    /**
     * Loads every config of a type from {@code directory/<file name>}: COMMON, CLIENT and STARTUP
     * from {@code <gamedir>/config}, SERVER from {@code <world>/serverconfig} when a world opens.
     */
    public static void load(ModConfig.Type type, Path directory) {
        for (ModConfig config : getConfigSet(type)) {
            config.load(directory.resolve(config.getFileName()));
        }
    }

    /** Unloads every config of a type (SERVER ones when the world closes). */
    public static void unload(ModConfig.Type type) {
        for (ModConfig config : getConfigSet(type)) {
            config.unload();
        }
    }
}
