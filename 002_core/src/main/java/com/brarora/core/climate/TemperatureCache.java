package com.brarora.core.climate;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/**
 * The temperature backing store: a direct-mapped cache of fixed slabs, keyed by a
 * packed long of 16-block cell, game minute and dimension.
 *
 * Slots are packed into one float[], seven per cell: the six temperature
 * components and the humidity. Checking the key is the whole occupancy test.
 *
 * Nothing here is locked; the hit and miss counters are plain fields.
 */
final class TemperatureCache {

    /** 4096 slots. */
    private static final int CAPACITY = 1 << 12;
    private static final int MASK = CAPACITY - 1;

    /** One cell: six components and the humidity read alongside them. */
    private static final int STRIDE = 7;

    private static final long EMPTY = Long.MIN_VALUE; // no real key can equal this

    private static final long[] KEYS = new long[CAPACITY];
    private static final float[] VALUES = new float[CAPACITY * STRIDE];

    private static long hits;
    private static long misses;

    private static volatile long serverMinute;
    private static volatile long clientMinute;
    private static volatile Level lastLevel;
    private static volatile long lastDimensionTag;

    static {
        Arrays.fill(KEYS, EMPTY);
    }

    private TemperatureCache() {
    }

    /** A breakdown, decoded into a Reading. */
    static GenesisTemperature.Reading get(LevelReader level, BlockPos pos) {
        int base = slotBaseFor(level, pos);

        return new GenesisTemperature.Reading(VALUES[base], VALUES[base + 1], VALUES[base + 2],
                VALUES[base + 3], VALUES[base + 4], VALUES[base + 5], VALUES[base + 6]);
    }

    /** The total in place, with one slot lookup and no Reading. */
    static float total(LevelReader level, BlockPos pos) {
        int base = slotBaseFor(level, pos);
        // Slot 6 holds humidity and stays out of the sum.
        return VALUES[base] + VALUES[base + 1] + VALUES[base + 2] + VALUES[base + 3]
                + VALUES[base + 4] + VALUES[base + 5];
    }

    /** Local humidity, sharing the slot the temperature lives in. */
    static float humidity(LevelReader level, BlockPos pos) {
        return VALUES[slotBaseFor(level, pos) + STRIDE - 1];
    }

    /** The slot the reading lives in, computing and storing it on a miss. */
    private static int slotBaseFor(LevelReader level, BlockPos pos) {
        long key = keyFor(level, pos);
        int slot = slotFor(key);
        int base = slot * STRIDE;
        // A colliding key overwrites the older cell; there is no probing.
        if (KEYS[slot] == key) {
            hits++;
        } else {
            misses++;
            // Computed at whichever position missed first, then served for the whole 16-block cell
            // for that minute.
            GenesisTemperature.Reading reading = GenesisTemperature.compute(level, pos);
            VALUES[base] = reading.biomeBase();
            VALUES[base + 1] = reading.altitude();
            VALUES[base + 2] = reading.timeOfDay();
            VALUES[base + 3] = reading.season();
            VALUES[base + 4] = reading.weather();
            VALUES[base + 5] = reading.local();
            VALUES[base + 6] = reading.humidity();

            KEYS[slot] = key; // written last, after the values
        }
        return base;
    }

    /** Hit rate since the last {@link #resetStatistics()}. Zero before any lookup. */
    static double hitRate() {
        long total = hits + misses;
        return total == 0 ? 0.0 : hits / (double) total;
    }

    /** Lookups since the last reset. */
    static long lookups() {
        return hits + misses;
    }

    static void resetStatistics() {
        hits = 0;
        misses = 0;
    }

    /** Empties every cell and zeroes the counters. */
    static void clear() {
        // Only keys are reset: VALUES is read only behind a matching key.
        Arrays.fill(KEYS, EMPTY);
        resetStatistics();
    }

    /**
     * Packs the full key: cell, time and dimension.
     *
     *   bits 0-19   x, in 16-block cells
     *   bits 20-39  z, in 16-block cells
     *   bits 40-50  y, in 16-block cells
     *   bits 51+    the game minute, 19 bits before the top is cut off
     *   bits 56-63  the dimension tag, OR-ed over the minute's high bits
     */
    private static long keyFor(LevelReader level, BlockPos pos) {
        // The arithmetic shift floors negatives, so x from -16 to -1 is cell -1, stored as
        // 0xFFFFF.
        long x = (pos.getX() >> 4) & 0xFFFFF;
        long z = (pos.getZ() >> 4) & 0xFFFFF;
        long y = (pos.getY() >> 4) & 0x7FF;
        // The minute wraps after 2^19 minutes.
        long minute = minuteOf(level) & 0x7FFFF;
        long dimension = level instanceof Level lvl ? dimensionTag(lvl) : 0L;

        long key = (x) | (z << 20) | (y << 40) | (minute << 51) | (dimension << 56);
        // Keeps EMPTY reserved for vacant slots.
        return key == EMPTY ? key + 1 : key;
    }

    /** The low eight bits of the dimension identifier's hash, remembered for the last level seen. */
    private static long dimensionTag(Level level) {
        // Only one level is remembered; alternating levels recompute the hash each time.
        if (level == lastLevel) return lastDimensionTag;
        long tag = level.dimension().identifier().hashCode() & 0xFFL;
        lastLevel = level;
        lastDimensionTag = tag;
        return tag;
    }

    private static long minuteOf(LevelReader level) {
        if (level instanceof Level lvl) {
            // Client and server keep separate minutes so each side's keys follow its own clock;
            // readers that are not a Level always use minute 0.
            return lvl.isClientSide() ? clientMinute : serverMinute;
        }
        return 0L;
    }

    /** @param client true for the client clock's tick, false for the server's */
    static void setMinute(long minute, boolean client) {
        if (client) {
            clientMinute = minute;
        } else {
            serverMinute = minute;
        }
    }

    /** The slot for a key: the key is mixed and its low twelve bits pick the slot. */
    private static int slotFor(long key) {
        // Folds the high minute and dimension bits into the low twelve, so cells differing only in
        // time or dimension spread over slots.
        long mixed = key ^ (key >>> 27);
        mixed *= 0x9E3779B97F4A7C15L;
        return (int) ((mixed ^ (mixed >>> 31)) & MASK);
    }
}
