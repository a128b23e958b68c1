package com.brarora.core.climate;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/**
 * Direct-mapped cache of temperature readings, keyed by sixteen-block cube,
 * minute and dimension. A key that maps to an occupied slot simply replaces
 * it.
 *
 * <p>Slots are fixed-stride rows of a primitive array rather than one heap
 * object each: six temperature parts followed by humidity.
 */
final class TemperatureCache {

    private static final int CAPACITY = 1 << 12;
    private static final int MASK = CAPACITY - 1;
    private static final int STRIDE = 7;
    /**
     * Marks a slot that holds nothing. keyFor never returns this value, so an unfilled slot can
     * never produce a hit.
     */
    private static final long EMPTY = Long.MIN_VALUE;

    private static final long[] KEYS = new long[CAPACITY];
    private static final float[] VALUES = new float[CAPACITY * STRIDE];

    private static long hits;
    private static long misses;

    /** Each side ticks its own clock. */
    private static volatile long serverMinute;
    private static volatile long clientMinute;
    private static volatile Level lastLevel;
    private static volatile long lastDimensionTag;

    static {
        Arrays.fill(KEYS, EMPTY);
    }

    private TemperatureCache() {}

    /**
     * The reading is freshly allocated on every call, since the slot it is
     * copied from may be overwritten by the next lookup.
     */
    static synchronized GenesisTemperature.Reading get(LevelReader level, BlockPos pos) {
        int base = slotBaseFor(level, pos);
        return new GenesisTemperature.Reading(
                VALUES[base], VALUES[base + 1], VALUES[base + 2],
                VALUES[base + 3], VALUES[base + 4], VALUES[base + 5],
                VALUES[base + 6]);
    }

    static synchronized float total(LevelReader level, BlockPos pos) {
        int base = slotBaseFor(level, pos);
        return VALUES[base] + VALUES[base + 1] + VALUES[base + 2]
                + VALUES[base + 3] + VALUES[base + 4] + VALUES[base + 5];
    }

    static synchronized float humidity(LevelReader level, BlockPos pos) {
        return VALUES[slotBaseFor(level, pos) + 6];
    }

    /** Returns the slot's offset into {@code VALUES}, computing it on a miss. */
    private static int slotBaseFor(LevelReader level, BlockPos pos) {
        long key = keyFor(level, pos);
        int slot = slotFor(key);
        int base = slot * STRIDE;

        if (KEYS[slot] == key) {
            hits++;
            return base;
        }

        misses++;
        // A miss takes over the slot whatever key held it before. The values are written before
        // the key, so the key only names the slot once its values are filled in.
        GenesisTemperature.computeInto(level, pos, VALUES, base);
        KEYS[slot] = key;
        return base;
    }

    static double hitRate() {
        long total = hits + misses;
        // Before the first lookup this reports zero instead of dividing by zero.
        return total == 0 ? 0.0 : (double) hits / total;
    }

    static long lookups() {
        return hits + misses;
    }

    static void resetStatistics() {
        hits = 0;
        misses = 0;
    }

    static void clear() {
        invalidate();
        resetStatistics();
    }

    static synchronized void invalidate() {
        Arrays.fill(KEYS, EMPTY);
    }

    /**
     * Cubic cells of sixteen blocks, packed together with the side's current
     * minute and a tag of the dimension, so readings from another time or
     * another world are not served for the same coordinates.
     */
    private static long keyFor(LevelReader level, BlockPos pos) {
        // The arithmetic shift floors, so blocks -16 to -1 fall in cell -1 and blocks 0 to 15 fall
        // in cell 0.
        long cellX = pos.getX() >> 4;
        long cellY = pos.getY() >> 4;
        long cellZ = pos.getZ() >> 4;
        long minute = minuteOf(level);
        long dimension = level instanceof Level live ? dimensionTag(live) : 0;

        // X and Z keep their low eighteen bits, Y its low eight (blocks -2048 to 2047), the minute
        // its low twelve and the dimension tag the top eight, so no two fields share a bit. Cells
        // whose X differs by a multiple of 2^18 therefore share a key, and so do minutes 4096 apart.
        long key = (cellX & 0x3FFFF)
                | ((cellZ & 0x3FFFF) << 18)
                | ((cellY & 0xFF) << 36)
                | ((minute & 0xFFF) << 44)
                | (dimension << 56);

        // A key equal to EMPTY would count as a hit on a slot that was never filled. Moving it by
        // one keeps the sentinel free.
        return key == EMPTY ? key + 1 : key;
    }

    /** The current minute of the level's side; zero for anything that is not a {@link Level}. */
    private static long minuteOf(LevelReader level) {
        if (level instanceof Level live) {
            return live.isClientSide() ? clientMinute : serverMinute;
        }
        return 0;
    }

    /** Advances the clock of one side. */
    static void setMinute(long minute, boolean client) {
        if (client) {
            clientMinute = minute;
        } else {
            serverMinute = minute;
        }
    }

    private static long dimensionTag(Level level) {
        // This compares references, so the tag is reused only for the same level object. A
        // different object for the same dimension recomputes the tag.
        if (level == lastLevel) {
            return lastDimensionTag;
        }
        // Only the low eight bits of the identifier's hash are kept, so two dimensions can share a
        // tag.
        long tag = level.dimension().identifier().hashCode() & 0xFF;
        lastLevel = level;
        lastDimensionTag = tag;
        return tag;
    }

    /**
     * Neighbouring cells differ only in low bits. Mixing spreads them over the table, and the mask
     * keeps the low twelve bits as the slot.
     */
    private static int slotFor(long key) {
        long mixed = key;
        mixed ^= mixed >>> 27;
        mixed *= 0x9E3779B97F4A7C15L;
        mixed ^= mixed >>> 31;

        return (int) mixed & MASK;
    }
}
