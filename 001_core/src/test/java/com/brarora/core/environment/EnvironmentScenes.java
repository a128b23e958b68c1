package com.brarora.core.environment;

import com.brarora.core.OnServer;
import com.brarora.core.climate.GenesisClimate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/** Scenarios of GenesisEnvironmentTest, run in the game class loader. */
public final class EnvironmentScenes {

    private EnvironmentScenes() {
    }

    /**
     * A climate provider warming everything by 0.2; a jungle at x 24 and snowy plains at x 32 (around y 64, z 0);
     * at x 40 three contributors: a forge (+0.5), one that throws and one that answers NaN.
     */
    public static final class Setup implements Callable<String> {
        @Override
        public String call() {
            return OnServer.run(server -> {
                GenesisClimate.setProvider((time, season, progress) -> 0.2F);
                server.overworld().setBiome(new BlockPos(24, 64, 0), Biomes.holder(Biomes.JUNGLE));
                server.overworld().setBiome(new BlockPos(32, 64, 0), Biomes.holder(Biomes.SNOWY_PLAINS));
                GenesisEnvironment.registerContributor(Identifier.fromNamespaceAndPath("genesis_test", "forge"),
                        (level, pos, context) -> pos.getX() == 40 ? 0.5F : 0F);
                GenesisEnvironment.registerContributor(Identifier.fromNamespaceAndPath("genesis_test", "broken"),
                        (level, pos, context) -> {
                            if (pos.getX() == 40) throw new IllegalStateException("broken on purpose");
                            return 0F;
                        });
                GenesisEnvironment.registerContributor(Identifier.fromNamespaceAndPath("genesis_test", "nan"),
                        (level, pos, context) -> pos.getX() == 40 ? Float.NaN : 0F);
                return "";
            });
        }
    }

    /**
     * Whether each tropical-tagged biome and plains count as tropical; then the same after the client's and then
     * the server's tags are rebuilt without the tag, and after both are rebuilt from their levels again.
     */
    public static final class TropicalSides implements Callable<List<String>> {
        @Override
        public List<String> call() {
            return OnServer.run(server -> {
                MappedRegistry<Biome> untagged = new MappedRegistry<>(Registries.BIOME);
                Biomes.REGISTRY.listElements().forEach(holder -> untagged.register(holder.key(), holder.value()));
                RegistryAccess bare = RegistryAccess.fromRegistries(List.<Registry<?>>of(untagged));
                List<String> seen = new ArrayList<>();
                seen.add(tropical());
                GenesisClimate.refreshClimateZones(bare, true);
                seen.add(tropical());
                GenesisClimate.refreshClimateZones(bare, false);
                seen.add(tropical());
                GenesisClimate.refreshClimateZones(server.registryAccess(), false);
                GenesisClimate.refreshClimateZones(Minecraft.getInstance().level.registryAccess(), true);
                seen.add(tropical());
                return seen;
            });
        }

        private static String tropical() {
            StringBuilder out = new StringBuilder();
            for (var key : List.of(Biomes.JUNGLE, Biomes.SPARSE_JUNGLE, Biomes.BAMBOO_JUNGLE, Biomes.MANGROVE_SWAMP, Biomes.PLAINS)) {
                out.append(GenesisClimate.isTropical(Biomes.holder(key).value()) ? 'T' : '-');
            }
            return out.toString();
        }
    }
}
