package com.brarora.core.client.perf;

import java.util.Arrays;
import java.util.List;

/**
 * A run's frame times, in the order they happened, with the scene each frame was taken in.
 */
public record RunTrace(float[] frameMs, byte[] scene, float[] atMs, List<String> sceneNames,
                       CostBreakdown breakdown) {
    /**
     * The arrays and the list are copied, so later writes to the caller's arrays do not reach the
     * trace. List.copyOf throws on null elements.
     */
    public RunTrace {
        frameMs = frameMs.clone();
        scene = scene.clone();
        atMs = atMs.clone();
        sceneNames = List.copyOf(sceneNames);
    }

    /** A trace with no frames. */
    public static final RunTrace EMPTY = new RunTrace(
            new float[0], new byte[0], new float[0], List.of(), CostBreakdown.NONE);

    /**
     * The trace of a finished run.
     *
     * @param columns the run's raw frame columns, in arrival order
     * @param sceneNames the names the scene indices point into
     * @return the run's trace
     */
    static RunTrace of(final FrameColumns columns, final List<String> sceneNames) {
        // count is the number of filled entries. The columns may be longer, which is why
        // everything is copied up to count.
        int count = columns.count;
        float[] at = new float[count];
        // Times are measured from the first frame's end, so the first sample is at 0. For example,
        // ends at 5,000,000 and 21,000,000 ns give 0 and 16 ms.
        long start = count == 0 ? 0L : columns.endNanos[0];
        for (int i = 0; i < count; i++) {
            at[i] = (columns.endNanos[i] - start) / 1.0e6f;
        }
        return new RunTrace(
                Arrays.copyOf(columns.frame, count),
                Arrays.copyOf(columns.scene, count),
                at,
                sceneNames,
                CostBreakdown.of(columns)
        );
    }

    /** Samples in the run. */
    public int count() {
        return frameMs.length;
    }

    /** The run's length in milliseconds. */
    public float lengthMs() {
        // The length is the last timestamp, so a one-frame run has length 0.
        return atMs.length == 0 ? 0.0f : atMs[atMs.length - 1];
    }

    /** @return a copy of the frame times, oldest first */
    @Override
    public float[] frameMs() {
        return frameMs.clone();
    }

    /**
     * @param index a sample
     * @return its frame time in milliseconds
     */
    public float frameAt(final int index) {
        return frameMs[index];
    }

    /**
     * @param index a sample
     * @return when it happened, in milliseconds from the start of the run
     */
    public float timeAt(final int index) {
        return atMs[index];
    }

    /**
     * @param index a sample
     * @return the scene it was taken in, an index into {@link #sceneNames()}
     */
    public int sceneAt(final int index) {
        return scene[index];
    }

    /**
     * The run as a fixed number of time slices, each the average of its frames.
     *
     * @param buckets how many slices to cut
     * @return the mean frame time of each slice of the run, in time order
     */
    public float[] series(final int buckets) {
        float[] sums = new float[buckets];
        int[] counts = new int[buckets];
        // The 0.001 floor avoids dividing by zero when the length is 0. The min clamps the last
        // frame (at == length) into the last slice. With length 1000 and 10 slices, 250 ms falls
        // in slice 2 and 1000 ms in slice 9. buckets must be positive when the run has frames.
        float length = Math.max(0.001f, lengthMs());

        for (int i = 0; i < frameMs.length; i++) {
            int bucket = Math.min(buckets - 1, (int) (atMs[i] / length * buckets));
            sums[bucket] += frameMs[i];
            counts[bucket]++;
        }
        for (int i = 0; i < buckets; i++) {
            // A slice with no frames averages to 0.
            sums[i] = counts[i] == 0 ? 0.0f : sums[i] / counts[i];
        }
        return sums;
    }

    /**
     * The worst frame in each slice of the run, so a spike survives the drawing of it.
     *
     * @param columns how many slices to cut
     * @return the worst frame time in each slice
     */
    public float[] peaks(final int columns) {
        float[] peaks = new float[columns];
        float length = Math.max(0.001f, lengthMs());

        for (int i = 0; i < frameMs.length; i++) {
            // The slicing matches series. A column with no frames stays 0.
            int column = Math.min(columns - 1, (int) (atMs[i] / length * columns));
            peaks[column] = Math.max(peaks[column], frameMs[i]);
        }
        return peaks;
    }

    /**
     * Which sample a point in time means.
     *
     * @param millis a time within the run
     * @return the index of the sample nearest it, or -1 for an empty run
     */
    public int frameNear(final float millis) {
        if (atMs.length == 0) {
            return -1;
        }
        // binarySearch needs atMs in ascending order.
        int index = Arrays.binarySearch(atMs, millis);
        if (index >= 0) {
            return index;
        }
        // A miss gives the insertion point, clamped to the last sample for times past the end.
        // Ties go to the earlier sample. For atMs {0, 16, 33} and 24 ms, sample 1 wins, being 8
        // away against 9.
        int after = Math.min(atMs.length - 1, -index - 1);
        int before = Math.max(0, after - 1);
        return Math.abs(atMs[before] - millis) <= Math.abs(atMs[after] - millis) ? before : after;
    }
}
