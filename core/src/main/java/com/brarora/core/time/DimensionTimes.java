/*
 * Registers a datapack registry of DimensionTime entries and resolves the entry for a level's
 * dimension. The result is kept in a single-entry cache. A null level, a missing registry or a
 * missing entry all yield DimensionTime.IDENTITY.
 */
package com.brarora.core.time;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

import org.jspecify.annotations.Nullable;

public final class DimensionTimes {

    public static final ResourceKey<Registry<DimensionTime>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("genesis_core", "dimension_time"));

    private record Cached(ResourceKey<Level> dimension, DimensionTime entry) {}

    private static volatile @Nullable Cached cached;

    private DimensionTimes() {}

    public static void register(final IEventBus modEventBus) {
        modEventBus.addListener(
            DataPackRegistryEvent.NewRegistry.class,
            event -> event.dataPackRegistry(REGISTRY, DimensionTime.CODEC, DimensionTime.CODEC)
        );
    }

    public static DimensionTime forLevel(final @Nullable Level level) {
        if (level == null) {
            return DimensionTime.IDENTITY;
        }

        final ResourceKey<Level> dimension = level.dimension();

        // One snapshot is read so the dimension and entry compared and returned belong together.
        // Switching between dimensions repeats the lookup each time.
        final @Nullable Cached snapshot = cached;

        if (snapshot != null && (snapshot.dimension() == dimension || snapshot.dimension().equals(dimension))) {
            return snapshot.entry();
        }

        final DimensionTime entry = lookup(level.registryAccess(), dimension);

        // The IDENTITY fallback is cached too, so a later registry change is not seen for this
        // dimension until invalidate() clears the cache.
        cached = new Cached(dimension, entry);

        return entry;
    }

    public static void invalidate() {
        cached = null;
    }

    private static DimensionTime lookup(final RegistryAccess access, final ResourceKey<Level> dimension) {
        // The entry key reuses the dimension's identifier, e.g. the dimension minecraft:the_nether
        // looks up the entry minecraft:the_nether.
        return access
            .lookup(REGISTRY)
            .flatMap(registry -> registry.getOptional(ResourceKey.create(REGISTRY, dimension.identifier())))
            .orElse(DimensionTime.IDENTITY);
    }
}
