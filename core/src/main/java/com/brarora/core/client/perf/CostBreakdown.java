package com.brarora.core.client.perf;

/**
 * A course average of a single burst, decomposing the mean frame into a
 * handful of costs:
 *
 * <ul>
 *   <li>{@link #chunks} - frame time spent on chunk uploads</li>
 *   <li>{@link #render} - the rest of frame time the vanilla render path
 *       itself spent, net of the Genesis slice</li>
 *   <li>{@link #genesis} - the slice of render time spent inside Genesis's
 *       own code</li>
 *   <li>{@link #tick} - the game's client tick loop</li>
 *   <li>{@link #other} - frame time none of the above explains</li>
 * </ul>
 *
 * @param frame    mean frame time
 * @param cpu      mean main-thread frame time
 * @param gpu      mean GPU time over the frames that had a reading; 0 when none did
 * @param chunks   mean frame time spent on chunk uploads
 * @param render   the remaining frame time the vanilla render path itself cost
 * @param genesis  the slice of render time spent inside Genesis's own code
 * @param tick     the part of frame time spent in the game's client tick loop
 * @param server   mean integrated-server frame time
 * @param gc       mean collector pause time charged to the measured frames
 * @param other    frame time attributable to none of the above
 */
public record CostBreakdown(
        float frame,
        float cpu,
        float gpu,
        float chunks,
        float render,
        float genesis,
        float tick,
        float server,
        float gc,
        float other) {

    /**
     * All-zero result for an empty capture.
     */
    public static final CostBreakdown NONE =
            new CostBreakdown(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    /** Average a captured column set into a breakdown; empty in, {@link #NONE} out. */
    static CostBreakdown of(FrameColumns columns) {
        return of(columns.count, columns.frame, columns.cpu, columns.gpu,
                columns.chunks, columns.render, columns.genesis,
                columns.tick, columns.server, columns.gc);
    }

    /** Plain-array twin of {@link #of(FrameColumns)}, for paths that keep no column object. */
    public static CostBreakdown of(int count, float[] frame, float[] cpu, float[] gpu,
                                   float[] chunks, float[] render, float[] genesis,
                                   float[] tick, float[] server, float[] gc) {
        // With no frames there is nothing to average, and this avoids dividing by zero.
        if (count <= 0) {
            return NONE;
        }
        double f = 0, c = 0, g = 0;
        int gpuFrames = 0;
        double ch = 0, r = 0, ge = 0, t = 0, s = 0, p = 0;
        for (int i = 0; i < count; i++) {
            f += frame[i];
            c += cpu[i];
            // The GPU mean uses its own denominator. Frames of 8 and 0 ms average to 8 ms, not 4
            // ms.
            if (gpu[i] > 0) { // frames without a GPU reading stay out of the mean
                g += gpu[i];
                gpuFrames++;
            }
            ch += chunks[i];
            // The render slice includes the Genesis spans nested inside
            // it; clamp so a jittery sample never reports negative
            // vanilla time.
            r += Math.max(0, render[i] - genesis[i]);
            ge += genesis[i];
            t += tick[i];
            s += server[i];
            p += gc[i];
        }
        // Every other mean divides by the full frame count.
        float mf = (float) (f / count);
        float mch = (float) (ch / count);
        float mr = (float) (r / count);
        float mge = (float) (ge / count);
        float mt = (float) (t / count);
        float mp = (float) (p / count);
        // "other" absorbs whatever the sub-spans did not cover, plus
        // measurement slack; clamp so nested-timing jitter never reports
        // negative time.
        float other = Math.max(0.0F, mf - mch - mr - mge - mt - mp);
        return new CostBreakdown(mf,
                (float) (c / count),
                gpuFrames == 0 ? 0.0F : (float) (g / gpuFrames),
                mch, mr, mge, mt,
                (float) (s / count), mp, other);
    }

    /**
     * Fraction of frame time attributable to each slice, in {@code chunks,
     * render, genesis, tick, gc, other} order. The slices sum to 1.0, or are
     * all 0 when there is no time to share.
     */
    public float[] shares() {
        // Only the slices that sum to the frame are shared; cpu, gpu and server are left out. For
        // chunks 2, render 6 and other 2 the shares are 0.2, 0.6 and 0.2.
        float[] parts = {chunks, render, genesis, tick, gc, other};
        float total = 0.0F;
        for (float part : parts) {
            total += part;
        }
        if (total <= 0.0F) {
            return new float[parts.length];
        }
        for (int i = 0; i < parts.length; i++) {
            parts[i] /= total;
        }
        return parts;
    }

    /** True when the GPU clearly dominated the main thread's frame. */
    public boolean gpuBound() {
        // GPU-bound needs a GPU reading more than 15% above the main thread. With cpu at 10 ms,
        // gpu must exceed 11.5 ms.
        return gpu > 0.0F && gpu > cpu * 1.15F;
    }
}
