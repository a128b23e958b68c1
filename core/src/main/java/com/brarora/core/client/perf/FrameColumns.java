package com.brarora.core.client.perf;

import java.util.Arrays;

/**
 * Per-frame measurement columns, one row per captured frame.
 */
final class FrameColumns {

    /**
     * Every column has exactly this length. add() does not check for room, so callers must test
     * hasRoom() first.
     */
    final int capacity;

    /** Wall-clock duration of each frame, in milliseconds. */
    final float[] frame;
    /** Portion of the frame the main thread spent on the CPU side. */
    final float[] cpu;
    /** GPU time for the frame, in ms; 0 when no reading had landed. */
    final float[] gpu;
    /** Portion of the frame spent inside the game's client tick loop. */
    final float[] tick;
    /** Integrated-server frame time in ms. */
    final float[] server;
    /** Portion of the frame spent on chunk uploads. */
    final float[] chunks;
    /** Portion of the frame spent in the render path, including {@link #genesis}. */
    final float[] render;
    /** Portion of the frame spent inside Genesis's own code; a subset of {@link #render}. */
    final float[] genesis;
    /** Collector pause time charged to each frame, in ms. */
    final float[] gc;
    /** Name of the pause that dominated {@link #gc}, or {@code null} when none landed. */
    final String[] gcName;
    /** Monotonic timestamp of each frame's end, in nanoseconds. */
    final long[] endNanos;
    /** Scene index that produced each frame. */
    final byte[] scene;
    int count;

    FrameColumns(int capacity) {
        this.capacity = capacity;
        frame = new float[capacity];
        cpu = new float[capacity];
        gpu = new float[capacity];
        tick = new float[capacity];
        server = new float[capacity];
        chunks = new float[capacity];
        render = new float[capacity];
        genesis = new float[capacity];
        gc = new float[capacity];
        gcName = new String[capacity];
        endNanos = new long[capacity];
        scene = new byte[capacity];
    }

    void clear() {
        count = 0;
        // Only the pause columns are reset, because chargePause() adds onto them. Every other
        // column is overwritten by add().
        Arrays.fill(gc, 0.0f);
        Arrays.fill(gcName, null);
    }

    /** Room for another frame? */
    boolean hasRoom() {
        return count < capacity;
    }

    /** Append one measured frame; values arrive in their column's unit. */
    int add(long endNanos, int scene, float frame, float cpu, float gpu, float tick,
            float server, float chunks, float render, float genesis) {
        int index = count++;
        this.endNanos[index] = endNanos;
        // Stored as a byte, so scene indices above 127 wrap to negative values.
        this.scene[index] = (byte) scene;
        this.frame[index] = frame;
        this.cpu[index] = cpu;
        this.gpu[index] = gpu;
        this.tick[index] = tick;
        this.server[index] = server;
        this.chunks[index] = chunks;
        this.render[index] = render;
        this.genesis[index] = genesis;
        return index;
    }

    /**
     * Charge one collector pause to the measured frame whose interval
     * contains its finish.
     */
    void chargePause(long end, float millis, String name) {
        // Frames arrive in end order, so the chargeable frame is the first
        // end not before the pause's finish, found by binary search.
        if (count == 0 || end > endNanos[count - 1]) {
            return; // after the last measured frame
        }
        int low = 0;
        int high = count - 1;
        // Lower-bound search for the first frame whose end is not before the pause's finish.
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (endNanos[middle] < end) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        // The frame's window opens at the previous frame's end. For the first frame it is
        // estimated from its duration in milliseconds: an end of 50,000,000 ns with 16.5 ms gives
        // a start of 33,500,000 ns.
        long start = low == 0 ? endNanos[0] - (long) (frame[0] * 1_000_000.0) : endNanos[low - 1];
        if (end < start) {
            return; // finished before the first frame's window
        }
        // The name follows a pause at least as long as what the frame held so far.
        if (millis >= gc[low]) {
            gcName[low] = name;
        }
        gc[low] += millis;
    }
}
