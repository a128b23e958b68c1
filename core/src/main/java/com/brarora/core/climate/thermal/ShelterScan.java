package com.brarora.core.climate.thermal;

import java.util.Arrays;

/**
 * A flood fill through the air around a position, free of
 * {@code net.minecraft} types: it reads the world only through {@link Cells}.
 *
 * <p>It classifies the space as outdoors, covered or a room, and records the
 * openings to the sky, the composition of the walls and the heat sources it
 * met, for {@link ThermalMath} to turn into temperatures.
 *
 * <p>The bitsets and the queue are allocated once per instance and reused by
 * every scan.
 */
public final class ShelterScan {

    public enum Shelter {
        /** Feet or head open to the sky. */
        OUTDOORS,
        /** Not open to the sky, but not a room either: a limit was hit or the world was unknown. */
        COVERED,
        /** A room with openings to the sky. */
        DRAFTY,
        /** A room with no openings. */
        ENCLOSED;

        public boolean isRoom() {
            return this == DRAFTY || this == ENCLOSED;
        }
    }

    /** What a position contains, as far as it matters to the scan. */
    public static final byte
            AIR = 0,
            /** Open to the sky. */
            SKY = 1,
            /** Solid boundary. */
            WALL = 2,
            /** Glass boundary, lowers insulation. */
            GLASS = 3,
            /** Wool boundary, raises insulation. */
            WOOL = 4,
            /** No world to read, or an unloaded chunk. */
            UNKNOWN = 5;

    /** Past this many air cells the space is too big to be a room. */
    public static final int MAX_CELLS = 1200;
    /** Past this many openings the space is too open to be a room. */
    public static final int MAX_OPENINGS = 10;
    /** Horizontal reach: past it, too open to be a room. */
    public static final int HORIZONTAL_REACH = 20;
    /** Vertical reach: past it, too tall to be a room. */
    public static final int VERTICAL_REACH = 12;

    private static final int[] STEP_X = {1, -1, 0, 0, 0, 0};
    private static final int[] STEP_Y = {0, 0, 1, -1, 0, 0};
    private static final int[] STEP_Z = {0, 0, 0, 0, 1, -1};

    /** Size of the per-axis index space: enough for every limit above. */
    private static final int SIDE = 64;
    private static final int HALF = SIDE / 2;
    private static final int HEIGHT = 32;
    private static final int HALF_HEIGHT = HEIGHT / 2;
    private static final int BITS = SIDE * SIDE * HEIGHT;

    private final long[] visited = new long[BITS >>> 6];
    private final long[] counted = new long[BITS >>> 6];
    /**
     * At most MAX_CELLS entries are ever queued, because the cell check comes before each push.
     */
    private final int[] queue = new int[MAX_CELLS + 2];

    /**
     * Results describe the last scan until the next one replaces them.
     */
    private Shelter shelter = Shelter.OUTDOORS;
    private int cells;
    private int openings;
    private int faces;
    private int glassFaces;
    private int woolFaces;
    private float exchange;
    private float roomPower;
    private int openingX;
    private int openingY;
    private int openingZ;

    /**
     * Scans from the feet at {@code (x, y, z)} and the head above them. The
     * wind heading and strength weight how much each opening exchanges.
     */
    public Shelter scan(Cells world, int x, int y, int z, double windX, double windZ, float windSpeed) {
        reset();

        byte feet = world.kind(x, y, z);
        // Read before the next kind() call, which overwrites it.
        float feetPower = world.lastSource();
        byte head = world.kind(x, y + 1, z);

        // Unknown is checked before sky, so an unloaded neighbour gives COVERED even when the
        // other cell is open to the sky.
        if (feet == UNKNOWN || head == UNKNOWN) return finish(Shelter.COVERED);
        if (feet == SKY || head == SKY) return finish(Shelter.OUTDOORS);

        // The bitsets are cleared only after the early returns, so outdoor checks skip that cost.
        Arrays.fill(visited, 0L);
        Arrays.fill(counted, 0L);

        int tail = 0;
        int origin = index(0, 0, 0);
        set(visited, origin);
        queue[tail++] = origin;
        cells = 1;

        // The feet cell is marked counted so its source is never added a second time.
        if (feetPower != 0F) {
            set(counted, origin);
            roomPower += feetPower;
        }

        for (int read = 0; read < tail; read++) {
            int packed = queue[read];
            // Reverses index(): each field is masked out and the half-size is subtracted.
            int cx = (packed & (SIDE - 1)) - HALF;
            int cz = ((packed >>> 6) & (SIDE - 1)) - HALF;
            int cy = (packed >>> 12) - HALF_HEIGHT;

            for (int direction = 0; direction < 6; direction++) {
                int nx = cx + STEP_X[direction];
                int ny = cy + STEP_Y[direction];
                int nz = cz + STEP_Z[direction];

                // Leaving the reach means the space is no room.
                if (Math.abs(nx) > HORIZONTAL_REACH || Math.abs(nz) > HORIZONTAL_REACH
                        || Math.abs(ny) > VERTICAL_REACH) {
                    return finish(Shelter.COVERED);
                }

                int next = index(nx, ny, nz);
                // Only air and sky cells are marked visited. A wall block touching three room
                // cells therefore adds three faces.
                if (get(visited, next)) continue;

                byte kind = world.kind(x + nx, y + ny, z + nz);
                float power = world.lastSource();
                switch (kind) {
                    case UNKNOWN -> {
                        return finish(Shelter.COVERED);
                    }
                    case AIR -> {
                        if (cells >= MAX_CELLS) return finish(Shelter.COVERED);
                        set(visited, next);
                        queue[tail++] = next;
                        cells++;
                        addSource(next, power);
                    }
                    case SKY -> {
                        set(visited, next);
                        // The first opening is kept, and the outdoor temperature is sampled there.
                        if (openings == 0) {
                            openingX = x + nx;
                            openingY = y + ny;
                            openingZ = z + nz;
                        }
                        openings++;
                        if (openings > MAX_OPENINGS) return finish(Shelter.COVERED);
                        // Up and down openings have no horizontal step, so they get only the base
                        // and gust exchange.
                        exchange += ThermalMath.openingExchange(STEP_X[direction], STEP_Z[direction], windX, windZ, windSpeed);
                        addSource(next, power);
                    }
                    default -> {
                        faces++;
                        if (kind == GLASS) glassFaces++;
                        else if (kind == WOOL) woolFaces++;
                        addSource(next, power);
                    }
                }
            }
        }

        return finish(openings == 0 ? Shelter.ENCLOSED : Shelter.DRAFTY);
    }

    /** A source counted once per scan, however many of its faces are in it. */
    private void addSource(int next, float power) {
        // A separate bitset is needed because wall sources are never marked visited.
        if (power != 0F && !get(counted, next)) {
            set(counted, next);
            roomPower += power;
        }
    }

    private void reset() {
        cells = 0;
        openings = 0;
        faces = 0;
        glassFaces = 0;
        woolFaces = 0;
        exchange = 0F;
        roomPower = 0F;
    }

    private Shelter finish(Shelter result) {
        shelter = result;
        return result;
    }

    private static int index(int dx, int dy, int dz) {
        return ((dy + HALF_HEIGHT) << 12) | ((dz + HALF) << 6) | (dx + HALF);
    }

    private static boolean get(long[] bits, int bit) {
        // Java masks a long shift to its low six bits, so 1L << bit picks the bit inside its word.
        return (bits[bit >>> 6] & (1L << bit)) != 0L;
    }

    private static void set(long[] bits, int bit) {
        bits[bit >>> 6] |= 1L << bit;
    }

    // --- results: the last scan ------------------------------------------

    public Shelter shelter() {
        return shelter;
    }

    public int cells() {
        return cells;
    }

    public int openings() {
        return openings;
    }

    /** The wind-exposure sum over all openings; zero with none. */
    public float exchange() {
        return exchange;
    }

    /** How insulating the room's faces are, in [0.2, 1.0]. */
    public float insulation() {
        return ThermalMath.insulation(faces, glassFaces, woolFaces);
    }

    public float roomPower() {
        return roomPower;
    }

    public int openingX() {
        return openingX;
    }

    public int openingY() {
        return openingY;
    }

    public int openingZ() {
        return openingZ;
    }

    /** The two things the scan reads of a position. */
    public interface Cells {

        /** One of the kind constants above, at {@code (x, y, z)}. */
        byte kind(int x, int y, int z);

        /**
         * The heat-source degrees of the block read by the last
         * {@link #kind} call; 0 for blocks that are no source.
         */
        float lastSource();
    }
}
