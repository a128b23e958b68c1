/*
 * Supplies callables that a temperature test runs inside the game to read climate values at chosen
 * blocks. Api and Body each build their scene on the server through OnServer.run. They change
 * blocks, biomes, time or equipment step by step and record readings into an ordered map, so every
 * later reading sees the changes made by earlier steps. The parts method flattens records returned
 * by the climate code into name-value entries. The room method builds the closed stone rooms that
 * both scenarios use.
 */
package com.brarora.core.climate;

import com.brarora.core.OnServer;
import com.brarora.core.climate.thermal.ThermalEnvironment;
import com.brarora.core.environment.WeatherShelter;
import com.brarora.core.world.GenesisTimeApi;

import java.lang.reflect.RecordComponent;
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
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

/** Scenarios of GenesisTemperatureTest, run in the game class loader. */
public final class ClimateScenes {

    /**
     * An overworld block that serves as open ground; Api later places a torch beside it.
     */
    private static final BlockPos OPEN = new BlockPos(64, 64, 64);

    private ClimateScenes() {
    }

    /** A record's components by name. */
    static Map<String, Object> parts(Record record) {
        // getRecordComponents lists components in declaration order and the LinkedHashMap keeps
        // that order, so the keys follow the record's own order.
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (RecordComponent c : record.getClass().getRecordComponents()) {
                out.put(c.getName(), c.getAccessor().invoke(record));
            }
        } catch (ReflectiveOperationException e) {
            // A failing accessor is rethrown unchecked, which ends the scenario.
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** A closed stone room whose 3×3×3 inside starts at {@code c}. */
    private static void room(ServerLevel level, BlockPos c) {
        // Covers a 5×5×5 cube from c−1 to c+3 on each axis. The 27 blocks with every offset in
        // 0..2 become air and the other 98 become stone, so the shell is one block thick on all
        // six sides, floor and ceiling included.
        for (int x = -1; x <= 3; x++) {
            for (int y = -1; y <= 3; y++) {
                for (int z = -1; z <= 3; z++) {
                    boolean inside = x >= 0 && x < 3 && y >= 0 && y < 3 && z >= 0 && z < 3;
                    level.setBlock(c.offset(x, y, z), (inside ? Blocks.AIR : Blocks.STONE).defaultBlockState(), Level.UPDATE_ALL);
                }
            }
        }
    }

    /** An open plains block: its breakdown; again after a torch beside it, in a nether level, after a clock jump. */
    public static final class Api implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            return OnServer.run(server -> {
                ServerLevel level = server.overworld();
                // The same block is read through several entry points so the test can compare
                // their results.
                Map<String, Object> out = parts(GenesisTemperature.breakdown(level, OPEN));
                out.put("total", List.of(GenesisTemperature.breakdown(level, OPEN).total(), GenesisTemperature.at(level, OPEN),
                        GenesisTemperature.total(level, OPEN)));
                out.put("humidityAt", List.of(GenesisTemperature.humidity(level, OPEN), GenesisTemperature.humidityAt(level, OPEN)));
                // The second value checks a high block that peak has set to snowy plains.
                out.put("freezing", List.of(GenesisTemperature.isFreezing(level, OPEN), GenesisTemperature.isFreezing(level, peak(level))));

                // Placed after the first readings, so cachedLocal shows whether the next breakdown
                // takes the new torch into account.
                level.setBlock(OPEN.offset(1, 0, 0), Blocks.TORCH.defaultBlockState(), Level.UPDATE_ALL);
                out.put("cachedLocal", GenesisTemperature.breakdown(level, OPEN).local());
                // A separate nether level that stores its data under the world's DIM-1 folder and
                // gets a desert biome at the same position.
                ServerLevel nether = new ServerLevel(server, Level.NETHER, new DimensionType(false, true, Optional.empty()),
                        new SavedDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("DIM-1")), 0L);
                nether.setBiome(OPEN, Biomes.holder(Biomes.DESERT));
                out.put("netherBase", GenesisTemperature.breakdown(nether, OPEN).biomeBase());
                // The current total is kept so the clock can be put back after the jump.
                long now = GenesisTimeApi.getTime(server).totalTicks();
                // Minute 8160 sets every bit a dimension tag can have in the key's top byte.
                GenesisTimeApi.setTime(server, 8160L * GenesisTimeApi.getTime(server).calendar().ticksPerMinute());
                // Reads the overworld at the jumped time before the nether is read again.
                GenesisTemperature.breakdown(level, OPEN);
                out.put("netherLater", GenesisTemperature.breakdown(nether, OPEN).biomeBase());
                // The clock is restored before jumpedLocal, which reads the block beside the torch
                // at the original time once more.
                GenesisTimeApi.setTime(server, now);
                out.put("jumpedLocal", GenesisTemperature.breakdown(level, OPEN).local());

                // Pressure at the block and 100 blocks above it, plus the level's weather value.
                out.put("pressure", List.of(GenesisPressure.at(level, OPEN), GenesisPressure.at(level, OPEN.offset(0, 100, 0)),
                        GenesisPressure.weather(level)));
                out.put("drought", List.of(GenesisDrought.worldDryness(level), GenesisDrought.at(level, OPEN)));

                BlockPos inside = new BlockPos(-100, 64, -100);
                // The room's inside starts one block west and north of inside, so inside sits at
                // the centre of the 3×3 air floor.
                room(level, inside.offset(-1, 0, -1));
                // Only the record's values are kept, in component order.
                out.put("cover", parts(WeatherShelter.at(level, inside, 1, 0)).values().stream().toList());
                out.put("roomed", List.of(WeatherShelter.lid(level, inside), WeatherShelter.exposure(level, inside),
                        WeatherShelter.openness(level, inside), WeatherShelter.covered(level, inside)));
                return out;
            });
        }

        private static BlockPos peak(ServerLevel level) {
            BlockPos peak = new BlockPos(-48, 250, 0);
            level.setBiome(peak, Biomes.holder(Biomes.SNOWY_PLAINS));
            return peak;
        }
    }

    /** The player's reading in the open, by a fire, in a closed room, and in water with boots and a helmet on. */
    public static final class Body implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            return OnServer.run(server -> {
                ServerLevel level = server.overworld();
                ServerPlayer player = OnServer.player(server);
                Map<String, Object> out = new LinkedHashMap<>();
                // Each sample teleports the player, and earlier block changes stay in place, so
                // the order of these steps matters.
                out.put("open", sample(player, 200));
                // Fire two blocks east of the spot sampled next, at 300.
                level.setBlock(new BlockPos(302, 64, 300), Blocks.FIRE.defaultBlockState(), Level.UPDATE_ALL);
                out.put("fire", sample(player, 300));
                // The air inside spans 400 to 402, so the player sampled at 401 stands at its
                // centre.
                room(level, new BlockPos(400, 64, 400));
                out.put("room", sample(player, 401));
                GenesisTemperature.Reading parts = GenesisTemperature.breakdown(level, new BlockPos(401, 64, 401));
                // The sum of the room's biome base, altitude and season parts, for comparison with
                // the body reading taken inside.
                out.put("roomMean", parts.biomeBase() + parts.altitude() + parts.season());
                level.setBlock(new BlockPos(500, 64, 500), Blocks.WATER.defaultBlockState(), Level.UPDATE_ALL);
                // The boots and helmet stay on for every remaining reading.
                player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
                player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                out.put("water", sample(player, 500));
                out.put("waterState", BodyTemperature.stateFor(player, BodyTemperature.State.NEUTRAL).name());
                out.put("eyeY", player.getEyeY());
                return out;
            });
        }

        private static Map<String, Object> sample(ServerPlayer player, int at) {
            // The centre of block (at, 64, at) on both horizontal axes.
            player.teleportTo(at + 0.5, 64, at + 0.5);
            // Cleared before each reading, so every sample starts from the same cleared state.
            ThermalEnvironment.clear();
            Map<String, Object> out = parts(BodyTemperature.reading(player));
            out.put("apparent", BodyTemperature.apparent(player));
            return out;
        }
    }
}
