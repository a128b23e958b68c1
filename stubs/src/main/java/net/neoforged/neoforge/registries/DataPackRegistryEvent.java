// Stand-in for NeoForge's DataPackRegistryEvent: NewRegistry (mod bus) records each datapack registry a mod declares in
// NewRegistry.REGISTRIES; the server builds one JSON-loaded registry per entry.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jspecify.annotations.Nullable;

public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {
    protected DataPackRegistryEvent() {
    }

    /** One declared datapack registry: entries are read from data/<ns>/<registry path>/<path>.json with the codec. */
    public record RegistryData(ResourceKey<? extends Registry<?>> key, Codec<?> codec, @Nullable Codec<?> networkCodec) {
    }

    public static class NewRegistry extends DataPackRegistryEvent {
        /** Every registry declared so far, in declaration order (a key declared again replaces the earlier entry). */
        public static final List<RegistryData> REGISTRIES = new CopyOnWriteArrayList<>();

        public NewRegistry() {
        }

        /** A registry synced to clients with {@code networkCodec} (when non-null). */
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {
            synchronized (REGISTRIES) {
                REGISTRIES.removeIf(r -> r.key().equals(key));
                REGISTRIES.add(new RegistryData(key, codec, networkCodec));
            }
        }
    }
}
