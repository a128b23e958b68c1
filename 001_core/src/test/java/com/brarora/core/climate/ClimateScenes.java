package com.brarora.core.climate;

import com.brarora.core.OnServer;
import com.brarora.core.climate.thermal.ThermalEnvironment;
import com.brarora.core.climate.thermal.ThermalReading;
import com.brarora.core.environment.WeatherShelter;
import com.brarora.core.season.Season;
import com.brarora.core.world.GenesisTimeApi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

/** Scenarios of GenesisTemperatureTest, run in the game class loader. */
public final class ClimateScenes {

    private ClimateScenes() {
    }

    private static final BlockPos OPEN = new BlockPos(64, 64, 64);

    private static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        for (int x = from.getX(); x <= to.getX(); x++) {
            for (int y = from.getY(); y <= to.getY(); y++) {
                for (int z = from.getZ(); z <= to.getZ(); z++) {
                    level.setBlock(new BlockPos(x, y, z), state, Level.UPDATE_ALL);
                }
            }
        }
    }

    /** A closed stone room with a 3×3×3 inside whose floor corner is {@code corner}. */
    private static void room(ServerLevel level, BlockPos corner) {
        fill(level, corner.offset(-1, -1, -1), corner.offset(3, 3, 3), Blocks.STONE.defaultBlockState());
        fill(level, corner, corner.offset(2, 2, 2), Blocks.AIR.defaultBlockState());
    }

    /**
     * The temperature API at an open plains block: the breakdown against the totals; the cached sample of a cell
     * after a torch is set beside it, the same cell in the nether (made desert), and the cell after a clock jump;
     * a frozen snowy peak; pressure, drought and shelter.
     */
    public static final class Api implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            return OnServer.run(server -> {
                ServerLevel level = server.overworld();
                Map<String, Object> out = new LinkedHashMap<>();
                GenesisTemperature.Reading reading = GenesisTemperature.breakdown(level, OPEN);
                out.put("reading", reading.total());
                out.put("at", GenesisTemperature.at(level, OPEN));
                out.put("total", GenesisTemperature.total(level, OPEN));
                out.put("humidityPart", reading.humidity());
                out.put("humidity", GenesisTemperature.humidity(level, OPEN));
                out.put("freezing", GenesisTemperature.isFreezing(level, OPEN));
                out.put("local", reading.local());

                level.setBlock(OPEN.offset(1, 0, 0), Blocks.TORCH.defaultBlockState(), Level.UPDATE_ALL);
                out.put("cachedLocal", GenesisTemperature.breakdown(level, OPEN).local());
                // This world has no nether of its own: one made for the sample.
                ServerLevel nether = new ServerLevel(server, Level.NETHER, new DimensionType(false, true, Optional.empty()),
                        new SavedDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("DIM-1")), 0L);
                nether.setBiome(OPEN, Biomes.holder(Biomes.DESERT));
                out.put("netherBase", GenesisTemperature.breakdown(nether, OPEN).biomeBase());
                out.put("overworldBase", reading.biomeBase());
                GenesisTimeApi.setTime(server, GenesisTimeApi.getTime(server).totalTicks());
                out.put("jumpedLocal", GenesisTemperature.breakdown(level, OPEN).local());

                BlockPos peak = new BlockPos(-48, 250, 0);
                level.setBiome(peak, Biomes.holder(Biomes.SNOWY_PLAINS));
                out.put("peakFreezing", GenesisTemperature.isFreezing(level, peak));

                out.put("pressure", GenesisPressure.at(level, OPEN));
                out.put("pressureHigh", GenesisPressure.at(level, OPEN.offset(0, 100, 0)));
                out.put("pressureWeather", GenesisPressure.weather(level));
                out.put("dryness", GenesisDrought.worldDryness(level));
                out.put("drought", GenesisDrought.at(level, OPEN));

                BlockPos inside = new BlockPos(-100, 64, -100);
                room(level, inside.offset(-1, 0, -1));
                WeatherShelter.Cover cover = WeatherShelter.at(level, inside, 1, 0);
                out.put("cover", List.of(cover.overhead(), cover.windward(), cover.enclosure(),
                        cover.against(WeatherShelter.Arrival.UPWIND)));
                out.put("roomed", List.of(WeatherShelter.lid(level, inside), WeatherShelter.exposure(level, inside),
                        WeatherShelter.openness(level, inside), WeatherShelter.covered(level, inside) ? 1F : 0F));
                out.put("open", List.of(WeatherShelter.lid(level, OPEN), WeatherShelter.exposure(level, OPEN),
                        WeatherShelter.openness(level, OPEN), WeatherShelter.covered(level, OPEN) ? 1F : 0F));
                return out;
            });
        }
    }

    /** A provider warming spring by 0.3 and cooling the other seasons by 0.1, so spring sits 0.3 above the mean. */
    public static final class WarmSpring implements Callable<String> {
        @Override
        public String call() {
            GenesisClimate.setProvider((time, season, progress) -> season == Season.SPRING ? 0.3F : -0.1F);
            return "";
        }
    }

    /** The season term of a plains and of a jungle cell not sampled before. */
    public static final class SeasonTerms implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            return OnServer.run(server -> {
                ServerLevel level = server.overworld();
                BlockPos jungle = new BlockPos(160, 64, 0);
                level.setBiome(jungle, Biomes.holder(Biomes.JUNGLE));
                return Map.of("plains", GenesisTemperature.breakdown(level, new BlockPos(128, 64, 0)).season(),
                        "jungle", GenesisTemperature.breakdown(level, jungle).season());
            });
        }
    }

    /** The player's thermal reading standing in the open, by a fire, in a closed room and in water with armour on. */
    public static final class Body implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            return OnServer.run(server -> {
                ServerLevel level = server.overworld();
                ServerPlayer player = OnServer.player(server);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("open", sample(player, 200, 200));

                level.setBlock(new BlockPos(302, 64, 300), Blocks.FIRE.defaultBlockState(), Level.UPDATE_ALL);
                out.put("fire", sample(player, 300, 300));

                room(level, new BlockPos(400, 64, 400));
                out.put("room", sample(player, 401, 401));
                GenesisTemperature.Reading parts = GenesisTemperature.breakdown(level, new BlockPos(401, 64, 401));
                out.put("roomMean", parts.biomeBase() + parts.altitude() + parts.season());

                level.setBlock(new BlockPos(500, 64, 500), Blocks.WATER.defaultBlockState(), Level.UPDATE_ALL);
                player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
                player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                out.put("water", sample(player, 500, 500));
                out.put("waterState", BodyTemperature.stateFor(player, BodyTemperature.State.NEUTRAL).name());
                player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
                player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
                return out;
            });
        }

        private static Map<String, Object> sample(ServerPlayer player, int x, int z) {
            player.teleportTo(x + 0.5, 64, z + 0.5);
            ThermalEnvironment.clear();
            ThermalReading r = BodyTemperature.reading(player);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("shelter", r.shelter().name());
            out.put("apparent", BodyTemperature.apparent(player));
            out.put("sum", r.air() - r.windChill() + r.clothing() - r.wet());
            out.put("ambient", r.ambient());
            out.put("air", r.air());
            out.put("radiant", r.radiant());
            out.put("indoor", r.indoor());
            out.put("insulation", r.insulation());
            out.put("draft", r.draft());
            out.put("windChill", r.windChill());
            out.put("clothing", r.clothing());
            out.put("wet", r.wet());
            out.put("eyeY", player.getEyeY());
            return out;
        }
    }
}
