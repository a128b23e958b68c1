package com.brarora.core.client.perf;

import java.util.Arrays;

/**
 * A camera path through a benchmark world: keyframes in time, sampled with
 * smooth cubic Hermite interpolation.
 *
 * <p>Camera position and both rotation axes are interpolated.
 */
public final class CameraPath {

    /** x, y, z, yaw degrees, pitch degrees. */
    public static final int CHANNELS = 5;

    /**
     * Times strictly increase, as the builder enforces, and there is always at least one keyframe.
     */
    private final double[] times;
    private final double[][] values;

    private CameraPath(double[] times, double[][] values) {
        this.times = times;
        this.values = values;
    }

    /** Number of keyframes. */
    public int size() {
        return times.length;
    }

    public double start() {
        return times[0];
    }

    public double end() {
        return times[times.length - 1];
    }

    /**
     * Sample the path at {@code time} into {@code out} (length
     * {@link #CHANNELS}); outside the keyframe range clamps to the ends.
     */
    public double[] sample(double time, double[] out) {
        int last = times.length - 1;
        // A single keyframe gives a constant path.
        if (last == 0 || time <= times[0]) {
            System.arraycopy(values[0], 0, out, 0, CHANNELS);
            return out;
        }
        if (time >= times[last]) {
            System.arraycopy(values[last], 0, out, 0, CHANNELS);
            return out;
        }

        int segment = Arrays.binarySearch(times, time);
        if (segment >= 0) {
            // Exactly on a keyframe.
            System.arraycopy(values[segment], 0, out, 0, CHANNELS);
            return out;
        }
        // binarySearch returns -(insertion point) - 1, and the insertion point is the first larger
        // time. For times {0, 2, 5} and time 3 it returns -3, so i = 1.
        int i = -segment - 2; // the keyframe left of the sample

        double t0 = times[i];
        double t1 = times[i + 1];
        double span = t1 - t0;
        double u = (time - t0) / span; // 0..1 across the segment

        double u2 = u * u;
        double u3 = u2 * u;
        // Cubic Hermite basis functions of u. At u = 0 only h00 is 1, and at u = 1 only h01 is 1,
        // so segments meet their keyframes exactly.
        double h00 = 2 * u3 - 3 * u2 + 1;
        double h10 = u3 - 2 * u2 + u;
        double h01 = -2 * u3 + 3 * u2;
        double h11 = u3 - u2;

        for (int c = 0; c < CHANNELS; c++) {
            // Tangents from the neighbouring keyframes, scaled to the segment's span.
            double m0 = slope(i, c) * span;
            double m1 = slope(i + 1, c) * span;
            out[c] = h00 * values[i][c] + h10 * m0 + h01 * values[i + 1][c] + h11 * m1;
        }
        return out;
    }

    private double slope(int k, int channel) {
        // Central difference over the neighbouring keyframes, and one-sided at the first and last
        // keyframe. dt can only be 0 with a single keyframe.
        int before = Math.max(0, k - 1);
        int after = Math.min(times.length - 1, k + 1);
        double dt = times[after] - times[before];
        return dt <= 0.0 ? 0.0 : (values[after][channel] - values[before][channel]) / dt;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builds a path by appending keyframes in time order. */
    public static final class Builder {

        private double[] times = new double[16];
        private double[][] values = new double[16][];
        private int count;

        private Builder() {}

        public Builder at(double time, double x, double y, double z, double yawDeg, double pitchDeg) {
            if (count > 0 && time <= times[count - 1]) {
                throw new IllegalArgumentException("keyframes must move forward in time: " + time);
            }
            if (count == times.length) {
                // Capacity doubles when full: 16, 32, 64 and so on.
                times = Arrays.copyOf(times, count * 2);
                values = Arrays.copyOf(values, count * 2);
            }
            times[count] = time;
            values[count] = new double[] {x, y, z, yawDeg, pitchDeg};
            count++;
            return this;
        }

        public CameraPath build() {
            if (count == 0) {
                throw new IllegalStateException("a path needs at least one keyframe");
            }
            // The arrays are trimmed to the keyframes actually added.
            return new CameraPath(Arrays.copyOf(times, count), Arrays.copyOf(values, count));
        }
    }
}
