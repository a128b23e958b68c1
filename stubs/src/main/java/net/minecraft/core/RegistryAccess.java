// Stand-in for Minecraft's RegistryAccess: a fixed set of registries, looked up by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Unlike the game's RegistryAccess, this stub offers only lookup by registry name over a fixed
 * list, with no registries() stream or frozen view.
 */
public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Registry " + key.identifier() + " not found"));
    }

    static RegistryAccess fromRegistries(List<Registry<?>> registries) {
        Map<Identifier, Registry<?>> byName = new LinkedHashMap<>();
        for (Registry<?> registry : registries) {
            byName.put(registry.key().identifier(), registry);
        }
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) byName.get(key.identifier()));
            }

            @Override
            public String toString() {
                return "RegistryAccess" + byName.keySet();
            }
        };
    }
}
