/*
 * Builds the benchmark's camera tours and event schedules from plain arithmetic over block
 * coordinates. The two entry points, standard and world, each return a BenchmarkPlan. standard
 * lays out six stages over a fixed course described by a Site. world lays out three stages around
 * the player's position. Camera keys are rows of {time, x, y, z, yaw, pitch}. Terrain-following
 * paths are first eased so their height changes stay within CLIMB_RATE, then lifted by grounded
 * until their sampled clearance over the surface function holds. Other helpers give tick schedules
 * for quarry charges and lightning strikes and derive the heights of the pads, hall and sky.
 */
package com.brarora.core.client.perf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntBinaryOperator;

/** Geography and camera authoring for the benchmark course. */
public final class BenchmarkCourse {

    /**
     * Block coordinates of the course centre and the heights each stage is built on. maxY bounds
     * how high grounded may lift the Valley path.
     */
    public record Site(int centreX, int centreZ, int marketY, int quarryY, int pondY,
                       int hallFloor, int cosmosY, int maxY) {}

    private BenchmarkCourse() {}

    /** Core terrain radius, in chunks. */
    public static final int CORE_CHUNKS = 7;

    public static final int PAD_HALF = 20;
    public static final int PAD_CLEAR = 24;
    public static final int PAD_FILL = 8;
    /** Site offsets from the course centre, as {x, z}. */
    public static final int[] MARKET = {-34, 34};
    /**
     * The Market, Quarry and Pond each sit 34 blocks from the centre along both axes, at three
     * different diagonal corners.
     */
    public static final int[] QUARRY = {34, -34};
    public static final int[] POND = {34, 34};

    public static final int HALL_HALF = 22;
    public static final int HALL_HEIGHT = 22;
    public static final int WALL_HALF = HALL_HALF - 6;
    public static final int WALL_HEIGHT = HALL_HEIGHT - 8;
    /**
     * charges places every charge 1.5 blocks beyond this z offset from the quarry centre, at z
     * offset -6.5.
     */
    public static final int WALL_NEAR = -8;
    public static final int WALL_FAR = -12;
    public static final int POND_HALF = 13;
    public static final int POND_DEPTH = 3;
    /** Radius, in blocks, of a blast crater. */
    public static final double CRATER = 3.3;

    public static final int VALLEY_RADIUS = 80;
    /**
     * Angle in radians swept by the Valley arc, which starts at VALLEY_START, 135 degrees.
     */
    private static final double VALLEY_TURN = 3.7699111843077517;
    private static final double VALLEY_START = 3.0 * Math.PI / 4.0;
    /**
     * Blocks added above the highest sampled surface before easing and grounding.
     */
    private static final double VALLEY_HEIGHT = 16.0;
    public static final double MIN_CLEARANCE = 7.0;

    // Settle time before the first stage and before each later one.
    private static final double FIRST_SETTLE = 3.0;
    private static final double SETTLE = 2.0;

    /** Median of the sampled heights, never below one block above sea level. */
    public static int padHeight(final int[] heights, final int seaLevel) {
        // Sorting a copy leaves the caller's array in its original order.
        final int[] sorted = heights.clone();
        Arrays.sort(sorted);
        // For even lengths the upper middle is taken: {60, 62, 70, 90} gives index 2, so 70. An
        // empty array falls back to sea level plus one.
        final int median = sorted.length == 0 ? seaLevel + 1 : sorted[sorted.length / 2];
        return Math.max(seaLevel + 1, median);
    }

    // Seventy blocks below the lowest surface, at most Y=-20 and at least ten blocks above the build floor.
    public static int hallFloor(final int lowestSurface, final int minBuildY) {
        // With a lowest surface of 30 and a build floor of -64, min(-40, -20) = -40 and max(-54,
        // -40) = -40. A lowest surface of -10 gives -80, which is then held at -54.
        return Math.max(minBuildY + 10, Math.min(lowestSurface - 70, -20));
    }

    public static int hallCeiling(final int floor) { return floor + HALL_HEIGHT; }

    public static int cosmosHeight(final int peak, final int maxY) {
        // Peak plus 40, raised to at least 200 and capped 12 below maxY. With peak 120 and maxY
        // 320, max(160, 200) = 200, and min(200, 308) = 200. When maxY - 12 falls below 200, the
        // cap wins.
        return Math.min(Math.max(peak + 40, 200), maxY - 12);
    }

    public static int parkHeight(final int hallFloor, final int minBuildY) {
        // Eight below the hall floor, but never closer than two blocks to the build floor.
        return Math.max(minBuildY + 2, hallFloor - 8);
    }

    /** Six ordered stages. */
    public static BenchmarkPlan standard(final Site site, final IntBinaryOperator surface) {
        // Stage times add up to 72 seconds of recording plus 13 seconds of settling: 3 before the
        // first stage and 2 before each of the five others. Each Segment's duration matches the
        // seconds passed to its path builder.
        final List<BenchmarkPlan.Segment> tour = new ArrayList<>(6);
        tour.add(new BenchmarkPlan.Segment(BenchmarkStage.VALLEY, FIRST_SETTLE, 14,
                valley(site, surface, 14)));
        tour.add(new BenchmarkPlan.Segment(BenchmarkStage.CROWD, SETTLE, 12,
                crowd(site, 12)));
        tour.add(new BenchmarkPlan.Segment(BenchmarkStage.LIGHTS, SETTLE, 12,
                lights(site, 12)));
        tour.add(new BenchmarkPlan.Segment(BenchmarkStage.BLAST, SETTLE, 12,
                blast(site, 12)));
        tour.add(new BenchmarkPlan.Segment(BenchmarkStage.STORM, SETTLE, 12,
                storm(site, 12)));
        // The +0.5 puts the camera over the middle of the centre block rather than on its corner.
        tour.add(new BenchmarkPlan.Segment(BenchmarkStage.COSMOS, SETTLE, 10,
                sky(site.centreX() + 0.5, site.cosmosY(), site.centreZ() + 0.5, 10)));
        return new BenchmarkPlan(true, tour);
    }

    /**
     * Arc around the course centre, held above the terrain with the minimum clearance.
     */
    private static CameraPath valley(final Site course, final IntBinaryOperator surface,
                                    final double seconds) {
        // Thirteen keys at t = 0, 1/12, ..., 1, so the first and last keys land exactly on the
        // arc's ends.
        final int keys = 12;
        final double[][] path = new double[keys + 1][];
        final Yaw aim = new Yaw();
        for (int i = 0; i <= keys; i++) {
            final double t = i / (double) keys;
            final double angle = VALLEY_START + VALLEY_TURN * t;
            final double x = course.centreX() + 0.5 + VALLEY_RADIUS * Math.cos(angle);
            final double z = course.centreZ() + 0.5 + VALLEY_RADIUS * Math.sin(angle);
            // Takes the highest of nine surface samples on a grid 10 blocks around the key, so a
            // key is not set beside a cliff that rises just off its spot.
            final double y = highest(surface, x, z, 10) + VALLEY_HEIGHT;
            final double heading = Math.toDegrees(angle) + 12.0;
            // Each heading passes through the shared Yaw, so it stays within 180 degrees of the
            // previous one and interpolation does not spin the long way round.
            path[i] = new double[]{seconds * t, x, y, z, aim.toward(heading), 8.0};
        }
        // Easing runs first so grounded checks clearance on the smoothed heights, and any lift it
        // adds is applied to every key equally.
        return grounded(eased(path), surface, MIN_CLEARANCE, course.maxY());
    }

    /** Half circle around the Market, facing its centre. */
    private static CameraPath crowd(final Site course, final double seconds) {
        final double marketX = course.centreX() + MARKET[0] + 0.5;
        final double marketZ = course.centreZ() + MARKET[1] + 0.5;
        // Starts at 225 degrees and sweeps 180 degrees at radius 17, six blocks above the market,
        // always facing its centre.
        return orbit(marketX, course.marketY() + 6, marketZ, 17.0, Math.PI * 5.0 / 4.0,
                Math.PI, seconds, 18.0, true, 0.0);
    }

    /**
     * Full circle inside the Hall, bobbing up and down twice per lap.
     */
    private static CameraPath lights(final Site course, final double seconds) {
        final CameraPath.Builder path = CameraPath.builder();
        final Yaw aim = new Yaw();
        final int keys = 12;
        final double centreX = course.centreX() + 0.5;
        final double centreZ = course.centreZ() + 0.5;
        for (int i = 0; i <= keys; i++) {
            final double t = i / (double) keys;
            final double angle = 2 * Math.PI * t;
            // sin(2·angle) completes two cycles per lap, so y swings between hallFloor + 6 and
            // hallFloor + 10 and returns to hallFloor + 8 at the last key.
            final double y = course.hallFloor() + 8 + 2 * Math.sin(angle * 2);
            // Requested headings run from 30 to 390 degrees. Yaw keeps them increasing, so the
            // final key reads 390 instead of snapping back to 30.
            path.at(seconds * t, centreX + 13 * Math.cos(angle), y,
                    centreZ + 13 * Math.sin(angle),
                    aim.toward(Math.toDegrees(angle) + 30.0), 6.0);
        }
        return path.build();
    }

    private static CameraPath blast(final Site course, final double seconds) {
        // Slide sideways past the quarry, facing north.
        final double x = course.centreX() + QUARRY[0] + 0.5;
        final double z = course.centreZ() + QUARRY[1] + 0.5;
        // Seven blocks above the quarry base, rising one block over the pass while moving from x -
        // 8 to x + 8 at a fixed z + 13.
        final double y = course.quarryY() + 7.0;
        return CameraPath.builder()
                .at(0.0, x - 8.0, y, z + 13.0, 180.0, 12.0)
                .at(seconds / 2.0, x, y + 0.5, z + 13.0, 180.0, 12.0)
                .at(seconds, x + 8.0, y + 1.0, z + 13.0, 180.0, 12.0)
                .build();
    }

    private static CameraPath storm(final Site course, final double seconds) {
        final double x = course.centreX() + POND[0] + 0.5;
        final double z = course.centreZ() + POND[1] + 0.5;
        final double y = course.pondY();
        // (32, -28) is the displacement from the first key to the last, so the camera looks along
        // its own line of travel.
        final double heading = heading(32, -28);
        return CameraPath.builder()
                .at(0.0, x - 16.0, y + 8.0, z + 16.0, heading, 6.0)
                .at(seconds / 2.0, x, y + 9.0, z + 2.0, heading, 6.0)
                .at(seconds, x + 16.0, y + 11.0, z - 12.0, heading, 4.0)
                .build();
    }

    /** Slow turn and upward tilt in place, high in the sky. */
    private static CameraPath sky(final double x, final double y, final double z,
                                  final double seconds) {
        // No x or z movement. Yaw turns from 0 to 90 degrees while pitch goes from -30 to -45 and
        // the camera rises two blocks.
        return CameraPath.builder()
                .at(0.0, x, y, z, 0.0, -30.0)
                .at(seconds / 2.0, x, y + 1.0, z, 45.0, -38.0)
                .at(seconds, x, y + 2.0, z, 90.0, -45.0)
                .build();
    }

    private static CameraPath orbit(final double x, final double y, final double z,
                                    final double radius, final double start, final double sweep,
                                    final double seconds, final double pitch,
                                    final boolean faceCentre, final double bobMagnitude) {
        // Nine keys along an arc of the given radius and sweep. bobMagnitude adds a vertical swing
        // of two cycles per full turn.
        final CameraPath.Builder path = CameraPath.builder();
        final Yaw aim = new Yaw();
        final int keys = 8;
        for (int i = 0; i <= keys; i++) {
            final double t = i / (double) keys;
            final double angle = start + sweep * t;
            final double cameraX = x + radius * Math.cos(angle);
            final double cameraZ = z + radius * Math.sin(angle);
            // Facing the centre uses the direction from camera to centre. Otherwise the camera
            // takes the polar angle of its own position.
            final double heading = faceCentre ? heading(x - cameraX, z - cameraZ)
                    : Math.toDegrees(angle);
            path.at(seconds * t, cameraX, y + bobMagnitude * Math.sin(angle * 2), cameraZ,
                    aim.toward(heading), pitch);
        }
        return path.build();
    }

    // Quarry charges: wave start times in seconds and the row each wave sits on.
    private static final double[] WAVES = {1.5, 4.0, 6.5, 9.0};
    private static final int[] WAVE_ROWS = {2, 5, 8, 11};
    private static final int CHARGES_PER_WAVE = 12;
    public static final int RIPPLE_TICKS = 1;
    public static final int FUSE_TICKS = 30;
    public static final int WORLD_REACH = 56;
    /** Fastest height change, in blocks per second, allowed between camera keys. */
    static final double CLIMB_RATE = 10.0;

    /** {fuse tick, spawn x, spawn y, spawn z} for every charge in the volley. */
    public static double[][] charges(final int quarryX, final int quarryY, final int quarryZ) {
        // Four waves of twelve give 48 rows, filled wave by wave.
        final double[][] charges = new double[WAVES.length * CHARGES_PER_WAVE][];
        int next = 0;
        for (int wave = 0; wave < WAVES.length; wave++) {
            // Seconds to ticks at 20 per second: 1.5, 4.0, 6.5 and 9.0 become 30, 80, 130 and 180.
            // Within a wave each charge adds RIPPLE_TICKS, so wave one runs from tick 30 to tick
            // 41.
            final int fuse = (int) Math.round(WAVES[wave] * 20);
            for (int i = 0; i < CHARGES_PER_WAVE; i++) {
                // x offsets run from -13.25 to +14.25 in 2.5-block steps, centred on the middle of
                // the quarry block.
                charges[next++] = new double[]{
                        fuse + i * RIPPLE_TICKS,
                        quarryX + 0.5 - 13.75 + i * 2.5,
                        quarryY + WAVE_ROWS[wave],
                        quarryZ + WALL_NEAR + 1.5};
            }
        }
        return charges;
    }

    /**
     * Whether the centre of block (x, y, z) lies within {@link #CRATER} blocks of (cx, cy, cz).
     */
    public static boolean inCrater(final double cx, final double cy, final double cz,
                                   final int x, final int y, final int z) {
        // Distances are measured from the block's centre, and the squared comparison avoids a
        // square root.
        final double dx = x + 0.5 - cx;
        final double dy = y + 0.5 - cy;
        final double dz = z + 0.5 - cz;
        // The boundary counts as inside. Offsets (3, 1, 0) give 10 ≤ 10.89, so that block is in
        // the crater.
        return dx * dx + dy * dy + dz * dz <= CRATER * CRATER;
    }

    /** {tick, x, z} for each lightning strike around the pond. */
    public static double[][] bolts(final int pondX, final int pondZ) {
        final double[] delays = {1.5, 3.2, 5.0, 7.1, 8.8, 10.6};
        final double[][] bolts = new double[delays.length][];
        for (int i = 0; i < delays.length; i++) {
            // A fixed angular step per strike spreads the six bolts around the pond without
            // repeating a direction.
            final double angle = i * 2.399963 + 0.7;
            // Radii come out as 16, 23, 30, 37, 20 and 27 blocks.
            final double radius = 16.0 + (i * 7) % 24;
            // Ticks are 30, 64, 100, 142, 176 and 212. The rounded long is stored as a double in
            // the row.
            bolts[i] = new double[]{Math.round(delays[i] * 20),
                    pondX + 0.5 + radius * Math.cos(angle),
                    pondZ + 0.5 + radius * Math.sin(angle)};
        }
        return bolts;
    }

    /**
     * A three-stage plan around the player's position. Facing comes from the player, and every
     * moving path is raised against the ground before it is trusted.
     */
    public static BenchmarkPlan world(final double x, final double z, final float facing,
                                      final int feet, final int maxY,
                                      final IntBinaryOperator surface) {
        // The forward vector (-sin, cos) follows the same yaw convention that heading inverts, so
        // heading(forwardX, forwardZ) gives back the facing.
        final double yaw = Math.toRadians(facing);
        final double forwardX = -Math.sin(yaw);
        final double forwardZ = Math.cos(yaw);

        // The Valley is a half circle around the player, starting behind them.
        final int valleyKeys = 10;
        final double[][] valley = new double[valleyKeys + 1][];
        final Yaw moveYaw = new Yaw();
        // The polar angle of the point directly behind the player, so the half circle starts at
        // the player's back and sweeps 180 degrees at radius 40 over 10 seconds.
        final double start = Math.atan2(-forwardZ, -forwardX);
        for (int i = 0; i <= valleyKeys; i++) {
            final double t = i / (double) valleyKeys;
            final double a = start + Math.PI * t;
            final double px = x + 40.0 * Math.cos(a);
            final double pz = z + 40.0 * Math.sin(a);
            final double py = highest(surface, px, pz, 8) + 14;
            final double aim = Math.toDegrees(a) + 10.0;
            valley[i] = new double[]{10.0 * t, px, py, pz, moveYaw.toward(aim), 8.0};
        }

        // The storm pans along the facing direction.
        final double[][] storm = new double[3][];
        for (int i = 0; i < 3; i++) {
            // Positions at -10, +10 and +30 blocks along the facing, reached at 0, 5 and 10
            // seconds.
            final double along = -10.0 + 20.0 * i;
            final double px = x + forwardX * along;
            final double pz = z + forwardZ * along;
            storm[i] = new double[]{5.0 * i, px,
                    highest(surface, px, pz, 8) + 12, pz, heading(forwardX, forwardZ), 6.0};
        }

        // The sky sits above the highest nearby terrain and at least fifty blocks over the player.
        int peak = feet;
        // Checks a 13 by 13 grid at 8-block spacing out to 48 blocks. Starting from feet keeps the
        // peak from falling below the player.
        for (int dx = -48; dx <= 48; dx += 8) {
            for (int dz = -48; dz <= 48; dz += 8) {
                peak = Math.max(peak, surface.applyAsInt((int) Math.floor(x) + dx, (int) Math.floor(z) + dz));
            }
        }
        // With feet 70, peak 110 and maxY 320, max(150, 120) = 150, under the cap of 308. With
        // maxY 130 the cap of 118 applies instead.
        final double skyY = Math.min(Math.max(peak + 40.0, feet + 50.0), maxY - 12.0);
        // The sky must stay at least 15 blocks over the peak. In the maxY 130 case, 118 < 125, so
        // the plan is refused.
        if (skyY < peak + 15) {
            throw new IllegalStateException("no room for the sky scene under the roof of the world");
        }

        // The Valley and storm follow terrain, so they are eased and grounded. The sky is fixed in
        // place and is used as computed.
        final List<BenchmarkPlan.Segment> tour = List.of(
                new BenchmarkPlan.Segment(BenchmarkStage.VALLEY, FIRST_SETTLE, 10,
                        grounded(eased(valley), surface, MIN_CLEARANCE, maxY)),
                new BenchmarkPlan.Segment(BenchmarkStage.STORM, SETTLE, 10,
                        grounded(eased(storm), surface, MIN_CLEARANCE, maxY)),
                new BenchmarkPlan.Segment(BenchmarkStage.COSMOS, SETTLE, 10,
                        sky(x, skyY, z, 10)));

        return new BenchmarkPlan(false, tour);
    }

    /**
     * Raises all keys together until the sampled path clears the ground by {@code clearance};
     * fails after twelve tries or when the path would come within two blocks of {@code maxY}.
     */
    public static CameraPath grounded(final double[][] keys,
                                      final IntBinaryOperator surface,
                                      final double clearance,
                                      final int maxY) {
        // Lift shared by every key. The keys array itself is never changed.
        double extra = 0.0;
        for (int pass = 0; pass < 12; pass++) {
            final CameraPath.Builder path = CameraPath.builder();
            for (final double[] w : keys) {
                path.at(w[0], w[1], w[2] + extra, w[3], w[4], w[5]);
            }
            final CameraPath sampled = path.build();
            // Clearance is measured on the built, interpolated path, so dips between keys count as
            // well as the keys themselves.
            final double gap = shortfall(sampled, surface, clearance);
            if (gap <= 0.0) {
                // Once clearance holds, a path that is too high cannot be fixed by lifting it
                // further, so the loop exits to the exception.
                if (highestPoint(sampled) > maxY - 2) break;
                return sampled;
            }
            // Adds one block beyond the measured gap. A shortfall of 3.2 raises the lift by 4.2
            // for the next pass.
            extra += gap + 1.0;
        }
        throw new IllegalStateException("the camera path cannot clear the ground");
    }

    /**
     * Gives each key the largest of its own height and every other key's height minus CLIMB_RATE
     * times their time gap. Heights are only ever raised. Keys at t=0, y=80 and t=1, y=100 end as
     * 90 and 100. The array is changed in place and returned.
     */
    static double[][] eased(final double[][] path) {
        // Raise each key so the height never has to change faster than CLIMB_RATE between keys.
        final double rate = CLIMB_RATE;
        final double[] y = new double[path.length];
        for (int i = 0; i < path.length; i++) {
            double floor = path[i][2];
            for (final double[] other : path) {
                floor = Math.max(floor, other[2] - rate * Math.abs(other[0] - path[i][0]));
            }
            y[i] = floor;
        }
        // New heights are gathered first, so every key's floor is taken from the original heights.
        for (int i = 0; i < path.length; i++) path[i][2] = y[i];
        return path;
    }
    /** Largest amount the path falls short of the clearance, sampled every 0.05 seconds. */
    static double shortfall(final CameraPath path, final IntBinaryOperator surface,
                            final double margin) {
        // pose[0], pose[1] and pose[2] are x, y and z after sampling.
        final double[] pose = new double[5];
        final double step = 0.05;
        double worst = Double.NEGATIVE_INFINITY;
        // A 10-second path gives 200 steps and 201 samples. A zero-length path is sampled once.
        final int samples = (int) Math.ceil((path.end() - path.start()) / step);
        for (int i = 0; i <= samples; i++) {
            // Clamping keeps the last sample at the path's end even when the span is not a whole
            // number of steps.
            final double t = Math.min(path.end(), path.start() + i * step);
            path.sample(t, pose);
            // A positive result means the camera sits that many blocks under the required height
            // at its worst sample.
            final double floor = highest(surface, pose[0], pose[2], 2) + margin;
            worst = Math.max(worst, floor - pose[1]);
        }
        return worst;
    }

    /**
     * Highest camera y over the same 0.05-second sampling used by shortfall.
     */
    private static double highestPoint(final CameraPath path) {
        final double[] pose = new double[5];
        final double step = 0.05;
        double top = Double.NEGATIVE_INFINITY;
        final int samples = (int) Math.ceil((path.end() - path.start()) / step);
        for (int i = 0; i <= samples; i++) {
            top = Math.max(top, path.sample(Math.min(path.end(), path.start() + i * step), pose)[1]);
        }
        return top;
    }

    /**
     * Highest of nine samples at offsets -radius, 0 and +radius on each axis. The loop steps by
     * radius itself, and callers here pass 2, 8 or 10.
     */
    static int highest(final IntBinaryOperator surface, final double x, final double z,
                       final int radius) {
        final int centreX = (int) Math.floor(x);
        final int centreZ = (int) Math.floor(z);
        int highest = Integer.MIN_VALUE;
        for (int dx = -radius; dx <= radius; dx += radius) {
            for (int dz = -radius; dz <= radius; dz += radius) {
                highest = Math.max(highest, surface.applyAsInt(centreX + dx, centreZ + dz));
            }
        }
        return highest;
    }

    /**
     * Degrees with +z as 0 and -x as 90: (0, 1) gives 0, (-1, 0) gives 90, (1, 0) gives -90, and
     * (0, -1) gives 180.
     */
    static double heading(final double dx, final double dz) {
        return Math.toDegrees(Math.atan2(-dx, dz));
    }

    /**
     * Holds the last heading given for one path. Each path creates its own, so its first heading
     * is used as is.
     */
    private static final class Yaw {
        private double last = Double.NaN;

        double toward(final double requested) {
            if (Double.isNaN(last)) {
                last = requested;
                return requested;
            }
            final double delta = requested - last;
            // Wraps the change into [-180, 180) before adding it. With last at 350 and a request
            // for 10, delta is -340, floor(-160/360) = -1, and last becomes 370.
            last += delta - 360.0 * Math.floor((delta + 180.0) / 360.0);
            return last;
        }
    }

}
