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

    private static void contributor(String name, EnvironmentContributor contributor) {
        GenesisEnvironment.registerContributor(Identifier.fromNamespaceAndPath("genesis_test", name), contributor);
    }

    /** A provider warming by 0.2; a jungle at x 24 and snowy plains at x 32; at x 40 a forge (+0.5), a contributor that throws, one that says NaN. */
    public static final class Setup implements Callable<Object> {
        @Override
        public Object call() {
            return OnServer.run(server -> {
                GenesisClimate.setProvider((time, season, progress) -> 0.2F);
                server.overworld().setBiome(new BlockPos(24, 64, 0), Biomes.holder(Biomes.JUNGLE));
                server.overworld().setBiome(new BlockPos(32, 64, 0), Biomes.holder(Biomes.SNOWY_PLAINS));
                contributor("forge", (level, pos, context) -> pos.getX() == 40 ? 0.5F : 0F);
                contributor("broken", (level, pos, context) -> {
                    if (pos.getX() == 40) throw new IllegalStateException("broken on purpose");
                    return 0F;
                });
                contributor("nan", (level, pos, context) -> pos.getX() == 40 ? Float.NaN : 0F);
                return null;
            });
        }
    }

    /**
     * Which of jungle, sparse jungle, bamboo jungle, mangrove swamp and plains are tropical ("T"): now, after the
     * client's and then the server's zones are rebuilt from no biomes, and after both are rebuilt from their levels.
     */
    public static final class TropicalSides implements Callable<List<String>> {
        @Override
        public List<String> call() {
            return OnServer.run(server -> {
                RegistryAccess bare = RegistryAccess.fromRegistries(List.<Registry<?>>of(new MappedRegistry<Biome>(Registries.BIOME)));
                List<String> seen = new ArrayList<>(List.of(tropical()));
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
