/*
 * Turns one server's overworld into a fixed benchmark site, then drives timed events on it.
 * serverTick advances a Step state machine, calling the current stage again and again until a
 * per-tick time slice runs out. Each call does one unit of work, and next hands over to the
 * following stage by resetting cursor, done and total. The survey stage fills a first-in first-out
 * queue of block-placing jobs that the build stage drains; course stores the plan, and the state
 * then waits in STREAM until streamed reports that the client has caught up. Once DONE, stage
 * queues Event entries against a tick counter that serverTick advances, and carve redirects quarry
 * explosions to the crater shape.
 */
package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;
import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.WeatherKind;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.OptionalLong;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// Prepares a world for the benchmark.
///
/// The work is staged across server ticks against a fixed per-tick budget:
/// the world's rules are settled, the chunks around spawn are generated and
/// forced, the site is built one job at a time and the course is planned over
/// it. Preparation then waits for the client to report the site's chunks as
/// streamed before it counts as done.
final class BenchmarkPreparation {
    /**
     * The constants run in the order serverTick passes through them; id gives the lower-case name,
     * so STREAM becomes "stream".
     */
    enum Step { RULES, CHUNKS, SURVEY, BUILD, COURSE, STREAM, DONE, FAILED; String id() { return name().toLowerCase(Locale.ROOT); } }

    /// Per-tick budget. Generous enough that the site appears in a moment but
    /// small enough that no single tick becomes a visible hitch.
    private static final long SLICE_NANOS = 35_000_000L;
    /**
     * Seeds the one Random made in survey, from which the market job draws its own seed, so the
     * crowd's placement repeats from run to run.
     */
    private static final long SITE_SEED = 474028790451L;
    /// Entities spawned in the market.
    private static final int CROWD = 150;

    // Block states the site is built from.
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState SAND = Blocks.SAND.defaultBlockState();
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    private static final BlockState WALL = Blocks.DEEPSLATE_TILES.defaultBlockState();
    private static final BlockState HALL_FLOOR = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState PILLAR = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    /**
     * LAMP_ON and LAMP_OFF are the two states that lampWave alternates between.
     */
    private static final BlockState LAMP_ON = Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true);
    private static final BlockState LAMP_OFF = Blocks.REDSTONE_LAMP.defaultBlockState();
    /**
     * Two plaza surfaces, picked per block by the checker formula in survey.
     */
    private static final BlockState[] PLAZA = {Blocks.POLISHED_ANDESITE.defaultBlockState(), Blocks.SMOOTH_STONE.defaultBlockState()};
    /// Rock kinds mixed through the quarry face.
    private static final BlockState[] ROCK = {Blocks.STONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
            Blocks.GRANITE.defaultBlockState(), Blocks.DIORITE.defaultBlockState(),
            Blocks.COBBLESTONE.defaultBlockState(), Blocks.TUFF.defaultBlockState()};
    /// One banner per colour.
    private static final Block[] BANNERS = {Blocks.WHITE_BANNER, Blocks.ORANGE_BANNER, Blocks.MAGENTA_BANNER,
            Blocks.LIGHT_BLUE_BANNER, Blocks.YELLOW_BANNER, Blocks.LIME_BANNER, Blocks.PINK_BANNER,
            Blocks.GRAY_BANNER, Blocks.LIGHT_GRAY_BANNER, Blocks.CYAN_BANNER, Blocks.PURPLE_BANNER,
            Blocks.BLUE_BANNER, Blocks.BROWN_BANNER, Blocks.GREEN_BANNER, Blocks.RED_BANNER, Blocks.BLACK_BANNER};
    /// Light sources spread over the hall floor.
    private static final List<BlockState> FLOOR_LIGHTS = List.of(
            Blocks.TORCH.defaultBlockState(), Blocks.SOUL_LANTERN.defaultBlockState(),
            Blocks.REDSTONE_TORCH.defaultBlockState(), Blocks.LANTERN.defaultBlockState(),
            Blocks.CAMPFIRE.defaultBlockState(), Blocks.SOUL_TORCH.defaultBlockState(),
            Blocks.END_ROD.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState(),
            Blocks.SOUL_CAMPFIRE.defaultBlockState(), Blocks.JACK_O_LANTERN.defaultBlockState(),
            Blocks.AMETHYST_CLUSTER.defaultBlockState(), Blocks.GLOWSTONE.defaultBlockState(),
            Blocks.SHROOMLIGHT.defaultBlockState());
    /**
     * Cycled along the hall walls in hallFittings, one kind per step along the wall.
     */
    private static final List<BlockState> WALL_LIGHTS = List.of(Blocks.GLOWSTONE.defaultBlockState(),
            Blocks.OCHRE_FROGLIGHT.defaultBlockState(), Blocks.SHROOMLIGHT.defaultBlockState(),
            Blocks.SEA_LANTERN.defaultBlockState());
    /// Light-giving items held by the armour stands in the hall.
    private static final List<Item> HELD = List.of(Items.TORCH, Items.SOUL_LANTERN, Items.LANTERN,
            Items.GLOWSTONE, Items.SOUL_TORCH, Items.REDSTONE_TORCH);
    /**
     * The crowd takes type n % 8 from this list, so of 150 entities the first six types get 19
     * each and the last two get 18 each.
     */
    private static final List<EntityType<?>> CROWD_TYPES = List.of(EntityType.VILLAGER, EntityType.COW,
            EntityType.SHEEP, EntityType.PIG, EntityType.CHICKEN, EntityType.HORSE, EntityType.LLAMA, EntityType.ARMOR_STAND);

    /**
     * The server this preparation belongs to; on compares against it by reference.
     */
    private final MinecraftServer server;
    /**
     * Block coordinates of the world spawn, captured in rules; every site position is an offset
     * from this centre.
     */
    private int centreX;
    private int centreZ;

    // State carried between ticks.
    /// Every chunk of the region, laid out once at the start.
    private final List<int[]> chunks = new ArrayList<>();
    /**
     * Build jobs queued by survey and run first in, first out by build, so their queue order is
     * the build order.
     */
    private final Deque<Runnable> jobs = new ArrayDeque<>();
    /**
     * Positions of the redstone lamps set into the hall walls, filled by hallFittings and switched
     * by lampWave.
     */
    private final List<BlockPos> lamps = new ArrayList<>();

    /**
     * The volatile fields are read through the accessors, possibly from a thread other than the
     * server tick that writes them; total starts at 1 so that progress never divides by zero.
     */
    private volatile Step step = Step.RULES;
    private volatile int done;
    private volatile int total = 1;
    @Nullable private volatile String failure;
    /**
     * Set by the COURSE stage; it stays null until that stage succeeds.
     */
    @Nullable private volatile BenchmarkPlan plan;
    /**
     * Index of the next chunk in the CHUNKS stage; next resets it to zero.
     */
    private int cursor;
    /**
     * Heights found by survey: each pad Y is the first air layer above that pad's walking surface,
     * and hallFloor is the hall's walking level.
     */
    private int marketY;
    private int quarryY;
    private int pondY;
    private int hallFloor;

    /// A scheduled server-side event for a benchmark stage.
    private record Event(int tick, Runnable action) {}
    /**
     * Pending events for the current stage; stage replaces them, and runEvents removes each one as
     * it fires.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Ticks since the last call to stage, advanced only while events are pending.
     */
    private int stageTick;

    BenchmarkPreparation(MinecraftServer server) {
        this.server = server;
    }

    Step step() {
        return step;
    }

    /**
     * Example: done 30 of total 120 gives 0.25; Math.max guards against a zero total, and the
     * clamp caps at 1 a done count that runs ahead of its total.
     */
    float progress() {
        return Math.clamp((float) done / Math.max(1, total), 0f, 1f);
    }

    @Nullable String failure() {
        return failure;
    }

    @Nullable BenchmarkPlan plan() {
        return plan;
    }

    /**
     * Lets a caller tell whether this preparation was made for the given server instance.
     */
    boolean on(MinecraftServer candidate) {
        return server == candidate;
    }

    int centreX() {
        return centreX;
    }

    int centreZ() {
        return centreZ;
    }

    /// Reported as the client receives the site's chunks; preparation is done
    /// once they have settled.
    void streamed(int arrived, int wanted, boolean settled) {
        // Reports outside the STREAM step are ignored, so calls that come early or after DONE
        // change nothing.
        if (step != Step.STREAM) {
            return;
        }
        done = arrived;
        // A wanted count of zero still yields a total of 1 for progress.
        total = Math.max(1, wanted);
        if (settled) {
            step = Step.DONE;
            GenesisCore.LOGGER.info("Genesis benchmark site streamed to the client: {} chunks", wanted);
        }
    }

    /**
     * Called once per server tick: it runs stage events when done, and otherwise works the current
     * preparation stage until SLICE_NANOS have passed.
     */
    void serverTick() {
        // Once done, only stage events run; while streaming or after a failure
        // nothing does.
        if (step == Step.DONE) {
            runEvents();
            return;
        }
        if (step == Step.FAILED || step == Step.STREAM) {
            return;
        }
        // The deadline is checked only before each stage call, so one slow call, such as one chunk
        // or one build job, can overrun it.
        long deadline = System.nanoTime() + SLICE_NANOS;
        try {
            ServerLevel level = server.overworld();
            // A stage call may switch step through next, so the loop moves on to the following
            // stage within the same tick while time remains.
            while (System.nanoTime() < deadline && step != Step.STREAM && step != Step.FAILED) {
                switch (step) {
                    case RULES -> rules(level);
                    case CHUNKS -> chunks(level);
                    case SURVEY -> survey(level);
                    case BUILD -> build();
                    case COURSE -> course(level);
                    // Any step without a stage method ends this tick's work.
                    default -> {
                        return;
                    }
                }
            }
        } catch (RuntimeException broke) {
            GenesisCore.LOGGER.error("Could not prepare the Genesis benchmark world", broke);
            failure = broke.getMessage() == null ? broke.toString() : broke.getMessage();
            step = Step.FAILED;
        }
    }

    /**
     * Moves to the following step with fresh counters; work is the number of units expected,
     * floored at 1 so that progress stays defined.
     */
    private void next(Step following, int work) {
        cursor = 0;
        done = 0;
        total = Math.max(1, work);
        step = following;
    }

    // ---- Stage 1: settle the world so nothing else happens to it ------------

    private void rules(ServerLevel level) {
        // The centre is the world spawn point, read once here; all later stages offset from it.
        BlockPos spawn = server.getRespawnData().globalPos().pos();
        centreX = spawn.getX();
        centreZ = spawn.getZ();
        GameRules rules = level.getGameRules();
        rules.set(GameRules.ADVANCE_WEATHER, false, server);
        rules.set(GameRules.ADVANCE_TIME, false, server);
        rules.set(GameRules.SPAWN_MOBS, false, server);
        rules.set(GameRules.SPAWN_MONSTERS, false, server);
        rules.set(GameRules.SPAWN_PHANTOMS, false, server);
        rules.set(GameRules.SPAWN_PATROLS, false, server);
        rules.set(GameRules.SPAWN_WANDERING_TRADERS, false, server);
        /// Nothing grows, decays, ices over or ticks mid-capture: a benchmark of
        /// a site that keeps changing measures the site changing.
        rules.set(GameRules.RANDOM_TICK_SPEED, 0, server);
        rules.set(GameRules.BLOCK_DROPS, false, server);
        rules.set(GameRules.MOB_DROPS, false, server);
        rules.set(GameRules.MOB_GRIEFING, false, server);
        rules.set(GameRules.TNT_EXPLODES, true, server);
        rules.set(GameRules.SEND_COMMAND_FEEDBACK, false, server);
        rules.set(GameRules.SHOW_ADVANCEMENT_MESSAGES, false, server);
        // Sets the clock to half a day after the start of a day, anchored on mid-summer when the
        // time manager offers it (see setHour).
        setHour(0.5);
        GenesisWeather.force(server, WeatherKind.CLEAR, 24_000);

        // Every player watches as a spectator from high above the centre.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.setGameMode(GameType.SPECTATOR);
            player.teleportTo(centreX + 0.5, 200.0, centreZ + 0.5);
        }

        // The arithmetic shift floors to the chunk index even for negative coordinates: x = -1
        // gives chunk -1, and x = 17 gives chunk 1.
        int cx = centreX >> 4;
        int cz = centreZ >> 4;
        // A square (2 × CORE_CHUNKS + 1) chunks on a side, centred on the spawn chunk; a
        // CORE_CHUNKS of 4 would give 81 chunks.
        for (int dx = -BenchmarkCourse.CORE_CHUNKS; dx <= BenchmarkCourse.CORE_CHUNKS; dx++) {
            for (int dz = -BenchmarkCourse.CORE_CHUNKS; dz <= BenchmarkCourse.CORE_CHUNKS; dz++) {
                chunks.add(new int[]{cx + dx, cz + dz});
            }
        }
        // The CHUNKS stage counts one unit per chunk.
        next(Step.CHUNKS, chunks.size());
    }

    // ---- Stage 2-3: generate and force the chunks, then survey ---------------

    private void chunks(ServerLevel level) {
        // The cursor is seen past the last chunk only on the call after that chunk was loaded, so
        // the hand-over costs one extra call.
        if (cursor >= chunks.size()) {
            next(Step.SURVEY, 1);
            return;
        }
        int[] chunk = chunks.get(cursor++);
        // getChunk generates and loads the chunk at full status, and forcing it keeps it loaded
        // while the site is built and flown.
        level.getChunk(chunk[0], chunk[1]);
        level.setChunkForced(chunk[0], chunk[1], true);
        // done equals the number of chunks handled so far.
        done = cursor;
    }

    /// Reads every height the later stages build against, and queues the
    /// building jobs themselves.
    private void survey(ServerLevel level) {
        int sea = level.getSeaLevel();
        // padHeights samples each pad's footprint, and BenchmarkCourse.padHeight turns those
        // samples and the sea level into the Y at which that pad is built.
        marketY = BenchmarkCourse.padHeight(padHeights(level, BenchmarkCourse.MARKET), sea);
        quarryY = BenchmarkCourse.padHeight(padHeights(level, BenchmarkCourse.QUARRY), sea);
        pondY = BenchmarkCourse.padHeight(padHeights(level, BenchmarkCourse.POND), sea);
        // The hall's floor depends on the lowest ocean-floor height over a grid from -23 to 22 in
        // steps of 3 on each axis, 256 samples across the hall's 47-block footprint.
        int lowest = Integer.MAX_VALUE;
        for (int dx = -23; dx <= 23; dx += 3) {
            for (int dz = -23; dz <= 23; dz += 3) {
                lowest = Math.min(lowest, level.getHeight(Heightmap.Types.OCEAN_FLOOR, centreX + dx, centreZ + dz));
            }
        }
        hallFloor = BenchmarkCourse.hallFloor(lowest, level.getMinY());

        // Only drawn from when the market job runs, since the lambda below captures it rather than
        // a seed.
        Random random = new Random(SITE_SEED);
        // A checker of 2×2 tiles: x = 2, z = 0 gives (1 + 0) & 1 = 1, smooth stone, while x = 0, z
        // = 0 gives polished andesite; the shift also floors negative coordinates.
        pad(level, BenchmarkCourse.MARKET, marketY, (x, z) -> PLAZA[((x >> 1) + (z >> 1)) & 1]);
        pad(level, BenchmarkCourse.QUARRY, quarryY, (x, z) -> STONE);
        pad(level, BenchmarkCourse.POND, pondY, (x, z) -> GRASS);
        // Queue order is build order: the pond digs into its pad after the pad layers, the hall
        // fittings follow the hall layers that would otherwise overwrite them, and the market job
        // follows its pad.
        pond(level);
        hall(level);
        jobs.add(() -> hallFittings(level));
        quarry(level);
        jobs.add(() -> market(level, new Random(random.nextLong())));
        GenesisCore.LOGGER.info("Genesis benchmark site: centre {} {}, pads at {} / {} / {}, hall floor {}",
                centreX, centreZ, marketY, quarryY, pondY, hallFloor);
        // Counted in jobs: each pad, hall or quarry layer is one job, and the pond, the fittings
        // and the market are one each.
        next(Step.BUILD, jobs.size());
    }

    /// Samples surface heights on a grid across a pad's footprint.
    private int[] padHeights(ServerLevel level, int[] offset) {
        // Samples every 5 blocks from -half to +half inclusive; a PAD_HALF of 20 would give 9 per
        // axis, 81 heights.
        int half = BenchmarkCourse.PAD_HALF;
        List<Integer> heights = new ArrayList<>();
        for (int dx = -half; dx <= half; dx += 5) {
            for (int dz = -half; dz <= half; dz += 5) {
                heights.add(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        centreX + offset[0] + dx, centreZ + offset[1] + dz));
            }
        }
        // Unboxes the list into the array that padHeight takes.
        int[] out = new int[heights.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = heights.get(i);
        }
        return out;
    }

    // ---- Stage 4: build the site, one queued job per call --------------------

    private void build() {
        // pollFirst returns null on an empty queue, which signals the move to COURSE.
        Runnable job = jobs.pollFirst();
        if (job == null) {
            next(Step.COURSE, 1);
            return;
        }
        job.run();
        done++;
    }

    @FunctionalInterface
    private interface Floor {
        BlockState at(int x, int z);
    }

    /**
     * Queues one job per Y layer, from floorY - PAD_FILL up to floorY + PAD_CLEAR - 1, so that
     * each job rewrites one horizontal slice of the square pad.
     */
    private void pad(ServerLevel level, int[] offset, int floorY, Floor floor) {
        int half = BenchmarkCourse.PAD_HALF;
        int px = centreX + offset[0];
        int pz = centreZ + offset[1];
        for (int y = floorY - BenchmarkCourse.PAD_FILL; y < floorY + BenchmarkCourse.PAD_CLEAR; y++) {
            // A per-iteration copy, because the lambda needs an effectively final value.
            int layer = y;
            jobs.add(() -> {
                BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
                for (int x = px - half; x <= px + half; x++) {
                    for (int z = pz - half; z <= pz + half; z++) {
                        at.set(x, layer, z);
                        // Layers below floorY - 1 are stone, floorY - 1 is the walking surface
                        // taken from floor, and floorY and above are cleared, which makes floorY
                        // the first air layer.
                        BlockState state = layer < floorY - 1 ? STONE
                                : layer == floorY - 1 ? floor.at(x, z) : AIR;
                        // Air over air is left alone.
                        if (!state.isAir() || !level.getBlockState(at).isAir()) {
                            place(level, at, state);
                        }
                    }
                }
            });
        }
    }

    /**
     * One job, run after the POND pad layers: it lines a square of POND_HALF with sand at pondY -
     * 1 - POND_DEPTH and fills the POND_DEPTH layers above with water, up to and replacing the pad
     * surface.
     */
    private void pond(ServerLevel level) {
        jobs.add(() -> {
            int px = centreX + BenchmarkCourse.POND[0];
            int pz = centreZ + BenchmarkCourse.POND[1];
            int half = BenchmarkCourse.POND_HALF;
            int bottom = pondY - 1 - BenchmarkCourse.POND_DEPTH;
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            for (int x = px - half; x <= px + half; x++) {
                for (int z = pz - half; z <= pz + half; z++) {
                    place(level, at.set(x, bottom, z), SAND);
                    for (int y = bottom + 1; y <= pondY - 1; y++) {
                        place(level, at.set(x, y, z), WATER);
                    }
                }
            }
        });
    }

    /// A clear hall: floor, a wall, a ceiling far overhead, and nothing else.
    private void hall(ServerLevel level) {
        // Layer 0 sits at hallFloor - 1 as the floor and layer 23 at hallFloor + 22 as the roof;
        // the layers between are air inside a ring of wall at |dx| or |dz| = 23, a 47 by 47
        // footprint.
        int layers = 24;
        int half = 23;
        for (int i = 0; i < layers; i++) {
            int layer = i;
            jobs.add(() -> {
                int y = hallFloor - 1 + layer;
                // shell marks the floor and roof layers, which are solid across the whole square.
                boolean shell = layer == 0 || layer == layers - 1;
                BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
                for (int dx = -half; dx <= half; dx++) {
                    for (int dz = -half; dz <= half; dz++) {
                        boolean edge = Math.abs(dx) == half || Math.abs(dz) == half;
                        BlockState state = shell ? (layer == 0 ? HALL_FLOOR : WALL) : (edge ? WALL : AIR);
                        place(level, at.set(centreX + dx, y, centreZ + dz), state);
                    }
                }
            });
        }
    }

    private void hallFittings(ServerLevel level) {
        // Pillars run from the hall floor up to the ceiling given by BenchmarkCourse.hallCeiling,
        // not including the ceiling itself.
        int ceiling = BenchmarkCourse.hallCeiling(hallFloor);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        // Four 2×2 pillars, one per quadrant: sx = 1 with sz = -1 fills x offsets 11 and 12 with z
        // offsets -11 and -10.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                for (int y = hallFloor; y < ceiling; y++) {
                    for (int px = 0; px < 2; px++) {
                        for (int pz = 0; pz < 2; pz++) {
                            place(level, at.set(centreX + sx * 11 + px, y, centreZ + sz * 11 + pz), PILLAR);
                        }
                    }
                }
            }
        }

        // A 7×7 grid from -18 to 18 in steps of 6; only the centre point meets the skip test, so
        // 48 lights are placed, cycling through the 13 kinds.
        int index = 0;
        for (int dx = -18; dx <= 18; dx += 6) {
            for (int dz = -18; dz <= 18; dz += 6) {
                if (Math.abs(dx) <= 3 && Math.abs(dz) <= 3) {
                    continue;
                }
                place(level, at.set(centreX + dx, hallFloor, centreZ + dz), FLOOR_LIGHTS.get(index++ % FLOOR_LIGHTS.size()));
            }
        }

        // Wall lights replace wall blocks at offset 23, six above the floor; each of the seven
        // steps along a side uses one kind, the same on all four walls.
        int wall = 23;
        int lit = 0;
        for (int along = -18; along <= 18; along += 6) {
            BlockState light = WALL_LIGHTS.get(lit++ % WALL_LIGHTS.size());
            place(level, at.set(centreX + along, hallFloor + 6, centreZ - wall), light);
            place(level, at.set(centreX + along, hallFloor + 6, centreZ + wall), light);
            place(level, at.set(centreX - wall, hallFloor + 6, centreZ + along), light);
            place(level, at.set(centreX + wall, hallFloor + 6, centreZ + along), light);
        }

        // Lamp grids, kept for the lighting stage to flip.
        lamps.clear();
        // Two rows, at floor + 3 and floor + 13, of 15 positions from -21 to 21 on each wall: 120
        // lamps, listed four at a time, one per wall for each step along.
        for (int y : new int[]{hallFloor + 3, hallFloor + 13}) {
            for (int along = -21; along <= 21; along += 3) {
                lamps.add(new BlockPos(centreX + along, y, centreZ - wall));
                lamps.add(new BlockPos(centreX + along, y, centreZ + wall));
                lamps.add(new BlockPos(centreX - wall, y, centreZ + along));
                lamps.add(new BlockPos(centreX + wall, y, centreZ + along));
            }
        }
        for (BlockPos lamp : lamps) {
            place(level, lamp, LAMP_ON);
        }

        // Armour stands in a ring about the centre, each holding one of the items.
        for (int i = 0; i < HELD.size(); i++) {
            // With six items the stands stand 60 degrees apart on a circle of radius 7 around the
            // centre block, and each yaw adds 90 degrees to its angle.
            double angle = Math.PI * 2.0 * i / HELD.size();
            ArmorStand stand = new ArmorStand(level, centreX + 0.5 + Math.cos(angle) * 7.0,
                    hallFloor, centreZ + 0.5 + Math.sin(angle) * 7.0);
            stand.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(HELD.get(i)));
            stand.setYRot((float) Math.toDegrees(angle) + 90.0f);
            stand.setInvulnerable(true);
            level.addFreshEntity(stand);
        }
    }

    /**
     * Sixteen layers upward from quarryY, one job each, covering x within ±WALL_HALF and z from
     * WALL_FAR to WALL_NEAR about the quarry centre.
     */
    private void quarry(ServerLevel level) {
        int qx = centreX + BenchmarkCourse.QUARRY[0];
        int qz = centreZ + BenchmarkCourse.QUARRY[1];
        for (int i = 0; i < 16; i++) {
            int y = quarryY + i;
            // The top two layers, i = 14 and 15, form the gravel cap.
            boolean cap = i >= 14;
            jobs.add(() -> {
                BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
                for (int x = qx - BenchmarkCourse.WALL_HALF; x <= qx + BenchmarkCourse.WALL_HALF; x++) {
                    for (int z = qz + BenchmarkCourse.WALL_FAR; z <= qz + BenchmarkCourse.WALL_NEAR; z++) {
                        // Rock kinds mixed by position, under a gravel cap.
                        BlockState state = cap ? GRAVEL
                                : ROCK[Math.floorMod(x * 31 + y * 17 + z * 7, ROCK.length)];
                        // floorMod keeps the index within 0 to 5 for negative sums: x = 1 at y = z
                        // = 0 gives 31 mod 6 = 1, andesite, while x = -1 gives -31, which floorMod
                        // maps to 5, tuff.
                        place(level, at.set(x, y, z), state);
                    }
                }
            });
        }
    }

    /**
     * Seven by seven stalls, 49 in all, five blocks apart around the market centre, placed on the
     * pad's first air layer, marketY.
     */
    private void market(ServerLevel level, Random random) {
        int mx = centreX + BenchmarkCourse.MARKET[0];
        int mz = centreZ + BenchmarkCourse.MARKET[1];
        int y = marketY;
        int stall = 0;
        for (int i = -3; i <= 3; i++) {
            for (int j = -3; j <= 3; j++) {
                int x = mx + i * 5;
                int z = mz + j * 5;
                // stall & 3 cycles the chest through the four horizontal directions by their 2D
                // data values.
                Direction facing = Direction.from2DDataValue(stall & 3);
                place(level, new BlockPos(x, y, z),
                        Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing));
                place(level, new BlockPos(x, y + 1, z), Blocks.LANTERN.defaultBlockState());
                BlockPos signAt = new BlockPos(x + 1, y, z);
                // The sign's rotation steps by 5 sixteenths per stall and wraps with & 15, so
                // stall 4 gives 20 & 15 = 4.
                place(level, signAt, Blocks.OAK_SIGN.defaultBlockState()
                        .setValue(StandingSignBlock.ROTATION, (stall * 5) & 15));
                // Each stall's sign carries its number.
                if (level.getBlockEntity(signAt) instanceof SignBlockEntity sign) {
                    // The text can only be set after placing, once the block entity exists; the
                    // true argument makes it the sign's front text.
                    sign.setText(new SignText()
                            .setMessage(0, Component.literal("Genesis"))
                            .setMessage(1, Component.literal("Benchmark"))
                            .setMessage(2, Component.literal("#" + (stall + 1))), true);
                }
                // A standing banner per stall, cycling through the colours.
                place(level, new BlockPos(x, y, z + 1), BANNERS[stall % BANNERS.length]
                        .defaultBlockState().setValue(BannerBlock.ROTATION, (stall * 3) & 15));
                stall++;
            }
        }

        // A frozen, silent, invulnerable crowd scattered among the stalls; the
        // armour stands among it wear armour and hold a sword.
        for (int n = 0; n < CROWD; n++) {
            // create may return null; such an entity is skipped, leaving the crowd smaller.
            EntityType<?> type = CROWD_TYPES.get(n % CROWD_TYPES.size());
            Entity entity = type.create(level, EntitySpawnReason.COMMAND);
            if (entity == null) {
                continue;
            }
            // Each coordinate picks one of seven stall columns, shifts 2.5 blocks to sit between
            // stalls and jitters by up to 0.75 either way: nextInt returning 0 gives mx - 15 + 2.5
            // ± 0.75.
            double x = mx + (random.nextInt(7) - 3) * 5 + 2.5 + (random.nextDouble() - 0.5) * 1.5;
            double z = mz + (random.nextInt(7) - 3) * 5 + 2.5 + (random.nextDouble() - 0.5) * 1.5;
            entity.snapTo(x, y, z, random.nextFloat() * 360f, 0f);
            entity.setInvulnerable(true);
            entity.setSilent(true);
            // Mobs lose their AI and are kept from despawning, and their head yaw matches the
            // body; armour stands are not mobs and skip this.
            if (entity instanceof Mob mob) {
                mob.setNoAi(true);
                mob.setPersistenceRequired();
                mob.setYHeadRot(entity.getYRot());
            }
            if (entity instanceof Sheep sheep) {
                sheep.setColor(DyeColor.byId(n % 16));
            }
            if (entity instanceof ArmorStand stand) {
                stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(n % 2 == 0 ? Items.IRON_HELMET : Items.DIAMOND_HELMET));
                stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
                stand.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.GOLDEN_LEGGINGS));
                stand.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
                stand.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            }
            level.addFreshEntity(entity);
        }
    }

    // ---- Stage 5: plan the course over the finished site ---------------------

    private void course(ServerLevel level) {
        // Finds the highest MOTION_BLOCKING height on a 49×49 grid, every 4 blocks out to 96
        // either way, which cosmosHeight then weighs against the world's top.
        int peak = Integer.MIN_VALUE;
        int reach = 96;
        for (int dx = -reach; dx <= reach; dx += 4) {
            for (int dz = -reach; dz <= reach; dz += 4) {
                peak = Math.max(peak, level.getHeight(Heightmap.Types.MOTION_BLOCKING, centreX + dx, centreZ + dz));
            }
        }
        BenchmarkCourse.Site site = new BenchmarkCourse.Site(centreX, centreZ, marketY, quarryY, pondY,
                hallFloor, BenchmarkCourse.cosmosHeight(peak, level.getMaxY()), level.getMaxY());
        try {
            // The height lookup is passed as a function so the planner can query any column of the
            // built site.
            plan = BenchmarkCourse.standard(site, (x, z) -> level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z));
        } catch (IllegalStateException unflyable) {
            throw new IllegalStateException("The course could not be checked clear of the ground: "
                    + unflyable.getMessage(), unflyable);
        }
        // Players are parked above the centre at this height, after which STREAM waits for the
        // client to report the chunks.
        int park = BenchmarkCourse.parkHeight(hallFloor, level.getMinY());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.teleportTo(centreX + 0.5, park, centreZ + 0.5);
        }
        GenesisCore.LOGGER.info("Genesis benchmark course ready: sky at {}, peak {}, player parked at {}",
                site.cosmosY(), peak, park);
        next(Step.STREAM, 1);
    }

    // ---- Stage 6: events ------------------------------------------------------

    private static void place(ServerLevel level, BlockPos pos, BlockState state) {
        // Flag 18 is 2 plus 16: the change is sent to clients while neighbour and shape updates
        // are skipped.
        level.setBlock(pos, state, 18);
    }

    /**
     * Starts a benchmark stage: it drops any pending events, resets the tick counter and sets time
     * and weather; the events it queues fire from serverTick once DONE, counted in ticks after
     * settleTicks.
     */
    void stage(BenchmarkStage stage, int settleTicks) {
        events.clear();
        stageTick = 0;
        ServerLevel level = server.overworld();
        switch (stage) {
            case VALLEY -> {
                setHour(0.5);
                GenesisWeather.force(server, WeatherKind.CLEAR, 6_000);
            }
            case CROWD -> setHour(0.58);
            case LIGHTS -> {
                setHour(0.62);
                // 24 waves ten ticks apart; the phase alternates parity, so each wave inverts
                // every lamp.
                for (int wave = 0; wave < 24; wave++) {
                    int phase = wave;
                    events.add(new Event(settleTicks + wave * 10, () -> lampWave(level, phase)));
                }
            }
            case BLAST -> {
                setHour(0.45);
                double[][] charges = BenchmarkCourse.charges(
                        centreX + BenchmarkCourse.QUARRY[0], quarryY, centreZ + BenchmarkCourse.QUARRY[1]);
                for (double[] charge : charges) {
                    // Lighting the fuse FUSE_TICKS early makes the charge explode at settleTicks +
                    // charge[0]; a negative start is clamped to 0, which delays that blast: settle
                    // 40, time 20 and fuse 80 give -20, so it is lit at 0 and explodes at 80
                    // instead of 60.
                    int fuseLit = settleTicks + (int) charge[0] - BenchmarkCourse.FUSE_TICKS;
                    events.add(new Event(Math.max(0, fuseLit), () -> {
                        PrimedTnt tnt = new PrimedTnt(level, charge[1], charge[2], charge[3], null);
                        tnt.setFuse(BenchmarkCourse.FUSE_TICKS);
                        // Zero motion and no gravity keep the charge where it was placed until it
                        // explodes.
                        tnt.setDeltaMovement(Vec3.ZERO);
                        tnt.setNoGravity(true);
                        level.addFreshEntity(tnt);
                    }));
                }
            }
            case STORM -> {
                setHour(0.94);
                GenesisWeather.force(server, WeatherKind.STORM, 6_000);
                for (double[] bolt : BenchmarkCourse.bolts(
                        centreX + BenchmarkCourse.POND[0], centreZ + BenchmarkCourse.POND[1])) {
                    // Each bolt entry holds its delay, then x and z.
                    events.add(new Event(settleTicks + (int) bolt[0], () -> strike(level, bolt[1], bolt[2])));
                }
            }
            case COSMOS -> {
                setHour(0.98);
                GenesisWeather.force(server, WeatherKind.CLEAR, 6_000);
            }
            default -> {
            }
        }
    }

    /**
     * Each call counts one tick: every event whose tick is at or before the counter runs once and
     * is removed.
     */
    private void runEvents() {
        if (events.isEmpty()) {
            return;
        }
        // The counter reads 0 on the first call after stage, so events at tick 0 fire at once.
        int now = stageTick++;
        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            if (event.tick() <= now) {
                // Stepping i back after the removal keeps the next event from being skipped.
                events.remove(i--);
                try {
                    event.action().run();
                } catch (RuntimeException failed) {
                    // One failed event must not stop the ones behind it.
                    GenesisCore.LOGGER.warn("Genesis benchmark event failed", failed);
                }
            }
        }
    }

    private void lampWave(ServerLevel level, int phase) {
        for (int i = 0; i < lamps.size(); i++) {
            // Lamps switch in runs of three by list index: at phase 0 indices 0 to 2 are on and 3
            // to 5 off, and phase 1 inverts that.
            boolean on = ((i / 3) + phase) % 2 == 0;
            level.setBlock(lamps.get(i), on ? LAMP_ON : LAMP_OFF, 18);
        }
    }

    private static void strike(ServerLevel level, double x, double z) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
        if (bolt == null) {
            return;
        }
        // The bolt lands on the top MOTION_BLOCKING block of its column, and visual-only lightning
        // sets no fire and deals no damage.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        bolt.snapTo(x, y, z);
        bolt.setVisualOnly(true);
        level.addFreshEntity(bolt);
    }

    /// Replaces the blocks and entities an explosion in the quarry affects with
    /// the quarry's own crater; returns false for explosions anywhere else or
    /// before preparation is done.
    boolean carve(ServerLevel level, Vec3 centre, List<BlockPos> blocks, List<Entity> entities) {
        if (level != server.overworld() || step != Step.DONE) {
            return false;
        }
        int qx = centreX + BenchmarkCourse.QUARRY[0];
        int qz = centreZ + BenchmarkCourse.QUARRY[1];
        int half = BenchmarkCourse.PAD_HALF;
        // The explosion centre must lie within PAD_HALF of the quarry's centre block on x and z,
        // and no more than two blocks below quarryY.
        if (Math.abs(centre.x - (qx + 0.5)) > half || Math.abs(centre.z - (qz + 0.5)) > half
                || centre.y < quarryY - 2) {
            return false;
        }
        // The caller's lists are replaced, not merged: entities ends up empty, and blocks holds
        // only the crater's non-air positions.
        blocks.clear();
        entities.clear();
        int reach = (int) Math.ceil(BenchmarkCourse.CRATER);
        int bx = (int) Math.floor(centre.x);
        int by = (int) Math.floor(centre.y);
        int bz = (int) Math.floor(centre.z);
        for (int x = bx - reach; x <= bx + reach; x++) {
            // Nothing below quarryY is carved, however deep the explosion sits.
            for (int y = Math.max(quarryY, by - reach); y <= by + reach; y++) {
                for (int z = bz - reach; z <= bz + reach; z++) {
                    if (!BenchmarkCourse.inCrater(centre.x, centre.y, centre.z, x, y, z)) {
                        continue;
                    }
                    // Stay within the quarry's footprint.
                    if (Math.abs(x - qx) > half || Math.abs(z - qz) > half) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x, y, z);
                    // Air is skipped, so only positions that hold a block are handed back.
                    if (!level.getBlockState(pos).isAir()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        // True tells the caller that the lists now describe the crater.
        return true;
    }

    private void setHour(double dayFraction) {
        // Without a time manager the clock is left unchanged.
        GenesisTimeManager manager = GenesisTimeApi.getManager(server);
        if (manager == null) {
            return;
        }
        GenesisCalendar calendar = manager.getCalendar();
        OptionalLong summer = manager.tickForSeason(Season.SUMMER, SeasonPhase.MID);
        long day = calendar.ticksPerDay();
        // Example: a day of 24000 ticks and an anchor of 50000 put the start of day at 48000, and
        // a fraction of 0.5 sets the time to 60000.
        long anchor = summer.isPresent() ? summer.getAsLong() : manager.getTime().totalTicks();
        long startOfDay = anchor - Math.floorMod(anchor, day);
        GenesisTimeApi.setTime(server, startOfDay + Math.round(dayFraction * day));
    }
}
