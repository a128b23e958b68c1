package com.brarora.core.time;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

import org.jspecify.annotations.Nullable;

/**
 * Resolves the {@link DimensionTime} for the dimension a {@link Level} hosts.
 */
public final class DimensionTimes
{

	public static final ResourceKey<Registry<DimensionTime>> REGISTRY = ResourceKey.createRegistryKey(
		Identifier.fromNamespaceAndPath("genesis_core", "dimension_time"));

	private DimensionTimes() {}

	public static void register(IEventBus modEventBus)
	{
		// The codec passed a second time serves as the network codec, so entries are also sent to
		// clients.
		modEventBus.addListener(DataPackRegistryEvent.NewRegistry.class,
			event -> event.dataPackRegistry(REGISTRY, DimensionTime.CODEC, DimensionTime.CODEC));
	}

	private record Cached(ResourceKey<Level> dimension, DimensionTime entry) {}

	/**
	 * Holds only the last dimension looked up. The record is replaced whole, so its dimension and
	 * entry always belong together.
	 */
	private static volatile @Nullable Cached cached;

	/**
	 * Resolves the dimension time for {@code level}, or the no-op default.
	 *
	 * @param level the level in question, or {@code null}
	 * @return the registered entry, or {@link DimensionTime#IDENTITY} when no entry exists
	 *         (or {@code level} is {@code null})
	 */
	public static DimensionTime forLevel(@Nullable Level level)
	{
		if (level == null)
			return DimensionTime.IDENTITY;
		ResourceKey<Level> dimension = level.dimension();
		// Read once so that the check and the return use the same snapshot, even if another thread
		// replaces it.
		Cached snapshot = cached;
		if (snapshot != null && snapshot.dimension().equals(dimension))
			return snapshot.entry();
		DimensionTime entry = lookup(level.registryAccess(), dimension);
		cached = new Cached(dimension, entry);
		return entry;
	}

	/**
	 * Drops the resolved-entry cache.
	 */
	public static void invalidate()
	{
		// The cache is keyed by dimension only, so it must be dropped whenever the registry
		// contents change.
		cached = null;
	}

	private static DimensionTime lookup(RegistryAccess access, ResourceKey<Level> dimension)
	{
		return access.lookup(REGISTRY)
			.flatMap(registry -> registry.getOptional(ResourceKey.create(REGISTRY, dimension.identifier())))
			.orElse(DimensionTime.IDENTITY);
	}

}
