// Stand-in for FML's ModContainer: one loaded mod (its manifest info), its configs and extension points.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final Map<Class<?>, Object> extensions = new ConcurrentHashMap<>();

    /** Built by the launcher; the container adds itself to ModList. */
    public ModContainer(IModInfo info, IEventBus modBus) {
        this.info = info;
        ModList.get().addContainer(this);
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** Registers a config stored as {@code <modid>-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, getModId() + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfigs.register(new ModConfig(type, spec, this, fileName));
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }

    @Override
    public String toString() {
        return "ModContainer[" + getModId() + "]";
    }
}
