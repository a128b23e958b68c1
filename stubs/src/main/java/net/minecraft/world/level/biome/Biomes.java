// Stand-in for Minecraft's Biomes: a small set of biome keys, each registered with its climate in REGISTRY.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Minecraft's Biomes holds only resource keys, and the biome values come from the level's
 * data-driven registry; this stub builds each biome itself from a fixed climate and registers it
 * in its own REGISTRY.
 */
public final class Biomes {
    public static final MappedRegistry<Biome> REGISTRY = new MappedRegistry<>(Registries.BIOME);

    public static final ResourceKey<Biome> PLAINS = register("plains", true, 0.8F, 0.4F);
    public static final ResourceKey<Biome> FOREST = register("forest", true, 0.7F, 0.8F);
    public static final ResourceKey<Biome> TAIGA = register("taiga", true, 0.25F, 0.8F);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", true, 0.0F, 0.5F);
    public static final ResourceKey<Biome> DESERT = register("desert", false, 2.0F, 0.0F);
    public static final ResourceKey<Biome> SAVANNA = register("savanna", false, 2.0F, 0.0F);
    public static final ResourceKey<Biome> SWAMP = register("swamp", true, 0.8F, 0.9F);
    public static final ResourceKey<Biome> MANGROVE_SWAMP = register("mangrove_swamp", true, 0.8F, 0.9F);
    public static final ResourceKey<Biome> JUNGLE = register("jungle", true, 0.95F, 0.9F);
    public static final ResourceKey<Biome> SPARSE_JUNGLE = register("sparse_jungle", true, 0.95F, 0.8F);
    public static final ResourceKey<Biome> BAMBOO_JUNGLE = register("bamboo_jungle", true, 0.95F, 0.9F);
    public static final ResourceKey<Biome> OCEAN = register("ocean", true, 0.5F, 0.5F);

    private Biomes() {
    }

    private static ResourceKey<Biome> register(String name, boolean precipitation, float temperature, float downfall) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
        REGISTRY.register(key, new Biome(new Biome.ClimateSettings(precipitation, temperature, downfall)));
        return key;
    }

    /** The registered holder of a biome key. */
    public static Holder.Reference<Biome> holder(ResourceKey<Biome> key) {
        return REGISTRY.get(key).orElseThrow(() -> new IllegalArgumentException("No biome " + key));
    }
}
