package com.brarora.core.environment;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Weather shelter geometry read from the {@code MOTION_BLOCKING} and
 * {@code MOTION_BLOCKING_NO_LEAVES} heightmaps and from full collision blocks around a position.
 */
public final class WeatherShelter {

    private static final int LID_SAMPLES = 3;
    /** Blocks walked toward the wind source by {@link #at}. */
    private static final int WIND_REACH = 6;
    /** Blocks walked along each compass heading by {@link #ring}. */
    private static final int RING_REACH = 8;
    /** Blocks walked toward the wind source by {@link #against} when the position has a lid. */
    private static final int ROOFED_REACH = 16;
    /** Blocks walked toward the wind source by {@link #against} when the position is open to the sky. */
    private static final int OPEN_REACH = 5;
    /** Cover reported by {@link #lid} when only leaves are overhead. */
    private static final float CANOPY_COVER = 0.7F;

    /** {@link #CANOPY_COVER}, published. */
    public static float canopyCover() { return CANOPY_COVER; }

    /**
     * Four horizontal headings; ring divides by the array length, so each wall found adds 0.25.
     */
    private static final Direction[] COMPASS = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

    /** Horizon samples taken by {@link #exposure(Level, BlockPos)}. */
    private static final int EXPOSURE_SAMPLES = 8;
    /**
     * Horizontal distance in blocks from the position to each horizon sample.
     */
    private static final int EXPOSURE_REACH = 10;
    /**
     * Rise in blocks at which a bearing counts as fully closed. A bearing whose surface is 6
     * blocks above the position reads 1 - 6/12 = 0.5 open.
     */
    private static final float EXPOSURE_RISE = 12;
    /** The share of horizon exposure a full lid takes away. */
    private static final float CANOPY_STILLING = 0.8F;

    /** Depth below the terrain surface that still counts as fully open in {@link #openness}. */
    private static final float SURFACE_GRACE = 3;
    /** Depth over which {@link #openness} fades from open to closed past the grace. */
    private static final float SURFACE_FADE = 12;

    private WeatherShelter() {}

    /** How a kind of weather reaches a position. */
    public enum Arrival implements StringRepresentable {
        /** Falls from above: the overhead lid reads. */
        ABOVE("above"),
        /** Drifts with the wind: the ray toward the wind source reads. */
        UPWIND("upwind"),
        /** Comes from all sides: the walls around the position read. */
        AROUND("around");

        public static final Codec<Arrival> CODEC = StringRepresentable.fromEnum(Arrival::values);

        private final String serializedName;

        Arrival(String name) {
            this.serializedName = name;
        }

        @Override
        public String getSerializedName() {
            return this.serializedName;
        }
    }

    /** Shelter measured once so a caller can read it against any arrival. */
    public record Cover(float overhead, float windward, float enclosure) {
        public static final Cover OPEN = new Cover(0.0F, 0.0F, 0.0F);

        public float against(Arrival arrival) {
            return switch (arrival) {
                case ABOVE -> this.overhead;
                // A position walled in on several sides is sheltered from the wind even when the
                // ray toward the wind source finds no wall.
                case UPWIND -> Math.max(this.windward, this.enclosure);
                case AROUND -> this.enclosure;
            };
        }
    }

    /** One pass over the position: the overhead patch, the ray toward the wind, and the surrounding walls. */
    public static Cover at(Level level, BlockPos pos, double windX, double windZ) {
        // An unloaded chunk reads as no shelter and is never sampled.
        if (!loaded(level, pos)) return Cover.OPEN;

        final float overhead = overhead(level, pos);
        final float windward = windward(level, pos, windX, windZ, WIND_REACH);
        // Without anything overhead the enclosure is zero, so the ring is not walked.
        final float enclosure = overhead <= 0.0F ? 0.0F : overhead * ring(level, pos);
        return new Cover(overhead, windward, enclosure);
    }

    /** The shelter the position has against the given arrival. */
    public static float against(Level level, BlockPos pos, Arrival arrival, double windX, double windZ) {
        if (!loaded(level, pos)) return 0.0F;

        final float lid = lid(level, pos);
        // Leaves alone make the position roofed, because they give a lid of 0.7.
        final boolean roofed = lid > 0.0F;
        return switch (arrival) {
            case ABOVE -> lid;
            // A roofed position looks much further for a wall than an open one.
            case UPWIND -> windward(level, pos, windX, windZ, roofed ? ROOFED_REACH : OPEN_REACH);
            // Unlike at, the ring here is not scaled by the lid, so one leaf block overhead allows
            // full enclosure.
            case AROUND -> roofed ? ring(level, pos) : 0.0F;
        };
    }

    /**
     * How much of the sky a position can see, as {@code [0, 1]}: the mean openness of
     * {@link #EXPOSURE_SAMPLES} horizon bearings, reduced by the lid overhead.
     */
    public static float exposure(Level level, BlockPos pos) {
        // An unloaded chunk reads as fully exposed.
        if (!loaded(level, pos)) return 1.0F;

        final Heightmap.Types map = Heightmap.Types.MOTION_BLOCKING;
        float open = 0.0F;
        for (int i = 0; i < EXPOSURE_SAMPLES; i++) {
            // Bearings evenly spaced around the full circle.
            final double angle = i * (2 * Math.PI / EXPOSURE_SAMPLES);
            // With 8 samples and a reach of 10, bearing 1 (45°) lands at offset (7, 7) after
            // rounding.
            final int ox = pos.getX() + (int) Math.round(Math.cos(angle) * EXPOSURE_REACH);
            final int oz = pos.getZ() + (int) Math.round(Math.sin(angle) * EXPOSURE_REACH);

            // Negative when the sample surface lies below the position; the clamp then makes that
            // bearing fully open.
            final float rise = level.getHeight(map, ox, oz) - pos.getY();
            open += 1.0F - Mth.clamp(rise / EXPOSURE_RISE, 0.0F, 1.0F);
        }
        final float ring = open / EXPOSURE_SAMPLES;

        final float shade = CANOPY_STILLING * lid(level, pos);
        // With a fully open horizon, a leaf lid gives 1 - 0.8 * 0.7 = 0.44 and a solid lid gives
        // 0.2.
        return ring * (1.0F - shade);
    }

    /**
     * Cover directly above a column: 0 when nothing motion-blocking is overhead, 1 when something
     * other than leaves is, and {@link #CANOPY_COVER} when only leaves are.
     */
    public static float lid(Level level, BlockPos pos) {
        // The heightmap value is one above the highest matching block, so any value above
        // pos.getY() means a blocker at or above this Y.
        if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY()) {
            return 0.0F;
        }

        // If the leaf-free map is no higher than the position, the blocker seen above must be
        // leaves.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) > pos.getY()
                ? 1.0F
                : CANOPY_COVER;
    }

    /** Whether anything motion-blocking lies above {@code pos}. */
    public static boolean covered(Level level, BlockPos pos) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) > pos.getY();
    }

    /**
     * How open to the sky a position is, as {@code [0, 1]}, from its depth below the
     * {@code MOTION_BLOCKING_NO_LEAVES} surface. Dimensions without sky light read 0.
     */
    public static float openness(Level level, BlockPos pos) {
        // Checked before the loaded test, so in those dimensions even unloaded positions read 0.
        if (!level.dimensionType().hasSkyLight()) return 0.0F;
        if (!loaded(level, pos)) return 1.0F;

        final float aboveTerrain = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) - pos.getY();
        // Worked numbers: 9 blocks below the surface gives 1 - (9 - 3) / 12 = 0.5; 15 or more
        // gives 0; any position above the surface gives 1.
        return 1.0F - Mth.clamp((aboveTerrain - SURFACE_GRACE) / SURFACE_FADE, 0.0F, 1.0F);
    }

    /** The mean {@link #lid} over the 3×3 columns around the position; unloaded columns count as open. */
    private static float overhead(Level level, BlockPos pos) {
        final int reach = 1;
        float covered = 0.0F;
        final BlockPos.MutableBlockPos column = new BlockPos.MutableBlockPos();

        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                column.set(pos.getX() + dx, pos.getY(), pos.getZ() + dz);
                // An unloaded column adds nothing but still counts in the divisor.
                if (loaded(level, column)) covered += lid(level, column);
            }
        }

        final int samples = (2 * reach + 1) * (2 * reach + 1);
        // Six solid columns and three leaf columns give (6 + 2.1) / 9 = 0.9.
        return covered / samples;
    }

    /** Shelter toward the wind source, averaged over the position and the block above it. */
    private static float windward(Level level, BlockPos pos, double windX, double windZ, int reach) {
        final double length = Math.sqrt(windX * windX + windZ * windZ);
        // A near-zero wind has no direction, so it gives no windward shelter instead of dividing
        // by almost nothing.
        if (length < 1.0E-4) return 0.0F;

        // Negated so the walk heads toward where the wind comes from.
        final double backX = -windX / length;
        final double backZ = -windZ / length;
        // A wall one block tall covers only one of the two rays and reads at most 0.5.
        return (walk(level, pos, backX, backZ, reach) + walk(level, pos.above(), backX, backZ, reach)) * 0.5F;
    }

    /** The fraction of the four compass headings that meet a wall within {@link #RING_REACH}. */
    private static float ring(Level level, BlockPos pos) {
        int walls = 0;
        for (Direction heading : COMPASS) {
            // A hit anywhere within reach counts as a wall; its distance is ignored.
            if (walk(level, pos, heading.getStepX(), heading.getStepZ(), RING_REACH) > 0.0F) walls++;
        }

        return (float) walls / COMPASS.length;
    }

    private static boolean loaded(Level level, BlockPos pos) {
        return level.getChunkSource().hasChunk(
                SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ()));
    }

    /**
     * Walks from {@code from} along the step and returns how close the first full block is, from 1
     * for the adjacent block down toward 0 at the reach; 0 when nothing is hit or the walk leaves
     * loaded chunks.
     */
    private static float walk(Level level, BlockPos from, double stepX, double stepZ, int reach) {
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int block = 1; block <= reach; block++) {
            // Fractional diagonal steps are floored onto block coordinates.
            cursor.set(from.getX() + stepX * block, from.getY(), from.getZ() + stepZ * block);

            if (!loaded(level, cursor)) return 0.0F;
            // Blocks with a partial collision shape do not stop the walk.
            if (level.getBlockState(cursor).isCollisionShapeFullBlock(level, cursor)) {
                // With reach 6, the adjacent block gives 1 and the sixth gives 1 - 5/6 ≈ 0.17; a
                // hit never reads 0.
                return Mth.clamp(1.0F - (float) (block - 1) / reach, 0.0F, 1.0F);
            }
        }

        return 0.0F;
    }
}
