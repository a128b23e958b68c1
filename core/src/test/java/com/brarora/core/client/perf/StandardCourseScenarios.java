/*
 * Provides callables that a benchmark test invokes inside the running game to probe the standard
 * course. Recorder hooks explosion and server tick events into static counters and a set of bolts,
 * which Recorded later formats. Recorder must therefore be called before the events of interest
 * and Recorded after them. Pillar edits the overworld near spawn, and Site reads the prepared
 * world, including a private lamp list reached by reflection. Each call returns a string that the
 * test compares as text.
 */
package com.brarora.core.client.perf;

import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.world.GenesisTimeApi;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Scenarios of BenchmarkWorldTest, run inside the game. */
public final class StandardCourseScenarios {
    /**
     * Counters filled by Recorder's listeners and read by Recorded; being static, they accumulate
     * over the whole session.
     */
    private static int explosions;
    private static int blown;
    private static int struck;
    /**
     * The largest distance, in blocks, from an explosion's centre to the centre of any block it
     * was left to destroy.
     */
    private static double farthest;
    /**
     * A set, so a bolt that is present over several ticks is counted once.
     */
    private static final Set<Object> BOLTS = new HashSet<>();

    private StandardCourseScenarios() {
    }

    /** Whether a run is flying, on the standard course, and the course's world is open. */
    public static final class Running implements Callable<Object> {
        @Override
        public Object call() {
            // Joins the three flags with spaces, e.g. "true true true" while a course is flying in
            // its world.
            return GenesisBenchmark.running() + " " + GenesisBenchmark.flyingCourse() + " " + BenchmarkWorld.active();
        }
    }

    /** A stone pillar to the roof of the world on the valley flight's first key, before the preparation starts. */
    public static final class Pillar implements Callable<Object> {
        @Override
        public Object call() {
            MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
            ServerLevel level = server.overworld();
            BlockPos spawn = server.getRespawnData().globalPos().pos();
            // The spot lies 80 blocks from the spawn block's centre at 135 degrees. For spawn at
            // 0,0 that gives x = floor(0.5 − 56.57) = −57 and z = floor(0.5 + 56.57) = 57.
            int x = (int) Math.floor(spawn.getX() + 0.5 + 80 * Math.cos(3 * Math.PI / 4));
            int z = (int) Math.floor(spawn.getZ() + 0.5 + 80 * Math.sin(3 * Math.PI / 4));
            // Fills every height from the minimum y up to, but not including, the maximum y.
            for (int y = level.getMinY(); y < level.getMaxY(); y++) {
                level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 18);
            }
            return "pillar at " + x + " " + z;
        }
    }

    /** Listens, after the mod, to every explosion (what it is left to destroy) and counts the lightning bolts seen. */
    public static final class Recorder implements Callable<Object> {
        @Override
        public Object call() {
            // Lowest priority, so the affected lists read here are those left after
            // higher-priority listeners have run.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ExplosionEvent.Detonate.class, event -> {
                explosions++;
                // Entities are counted per explosion, so one entity caught by two explosions
                // counts twice.
                struck += event.getAffectedEntities().size();
                for (BlockPos pos : event.getAffectedBlocks()) {
                    blown++;
                    farthest = Math.max(farthest, Math.sqrt(event.getExplosion().center()
                            .distanceToSqr(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5))));
                }
            });
            // Collects every bolt present in the overworld at the end of each server tick.
            NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> event.getServer().overworld().getAllEntities()
                    .stream().filter(entity -> entity instanceof LightningBolt).forEach(BOLTS::add));
            return "recording";
        }
    }

    /** What the recorder saw. */
    public static final class Recorded implements Callable<Object> {
        @Override
        public Object call() {
            // Reports whether the farthest block lay within BenchmarkCourse.CRATER rather than the
            // distance itself, so the text holds only a yes or no.
            return explosions + " explosions destroying " + blown + " blocks, none farther than " + (farthest <= BenchmarkCourse.CRATER)
                    + ", " + struck + " entities; " + BOLTS.size() + " bolts";
        }
    }

    /** The prepared world: its settings, rules, season, weather, crowd and the hall's lit lamps. */
    public static final class Site implements Callable<Object> {
        @Override
        public Object call() throws ReflectiveOperationException {
            MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
            ServerLevel level = server.overworld();
            WorldData data = server.getWorldData();
            GameRules rules = level.getGameRules();
            // The preparation is a static field, read with a null target, and its lamps are a list
            // of BlockPos; both are private and are opened by reflection.
            Field staging = BenchmarkWorld.class.getDeclaredField("preparation");
            staging.setAccessible(true);
            Field lampsField = BenchmarkPreparation.class.getDeclaredField("lamps");
            lampsField.setAccessible(true);
            List<?> lamps = (List<?>) lampsField.get(staging.get(null));
            // Counts the lamps whose block state has LIT set at the moment of the call.
            long lit = lamps.stream().filter(lamp -> level.getBlockState((BlockPos) lamp).getValue(RedstoneLampBlock.LIT)).count();
            // Names only the world folder, and gives the entity count only as whether it reached
            // 150, so the line does not vary with the exact crowd.
            return server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().getFileName()
                    + ", seed " + data.worldGenOptions().seed() + ", " + data.settings().difficultySettings().difficulty()
                    + ", " + data.settings().gameType()
                    + ", time " + rules.get(GameRules.ADVANCE_TIME) + ", weather " + rules.get(GameRules.ADVANCE_WEATHER)
                    + ", random ticks " + rules.get(GameRules.RANDOM_TICK_SPEED) + ", " + GenesisTimeApi.getSeason(server)
                    + ", weather held " + GenesisWeather.data(server).isHeld() + " at " + GenesisWeather.data(server).intensity()
                    + ", thunder " + level.isThundering() + ", entities " + (level.getAllEntities().size() >= 150)
                    + ", lamps " + lit + " of " + lamps.size();
        }
    }
}
