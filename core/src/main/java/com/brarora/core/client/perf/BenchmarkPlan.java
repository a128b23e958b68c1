package com.brarora.core.client.perf;

import java.util.List;

/**
 * The course the camera is flown along: which scenes, in what order, and how
 * long to settle before recording each one.
 *
 * <p>This class only answers timing questions; the camera paths themselves
 * are supplied per scene.
 *
 * @param standard whether this is the standard course
 * @param segments the scenes in fly order; never empty
 */
public record BenchmarkPlan(boolean standard, List<BenchmarkPlan.Segment> segments) {

    /** One scene's slice of the flight.
     *
     * @param settle  seconds waited before the recorder opens
     * @param measure seconds recorded
     * @param path    where the camera is at each elapsed second, measured from
     *                the start of its own measured window
     */
    public record Segment(BenchmarkStage stage, double settle, double measure, CameraPath path) {
        public double length() {
            return settle + measure;
        }
    }

    public BenchmarkPlan {
        // measuredAt and pose index segments.size() - 1, which would be -1 for an empty list.
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("a plan needs a scene");
        }
        segments = List.copyOf(segments);
    }

    /** Whole flight, settle included. */
    public double length() {
        var total = 0.0;
        for (var segment : segments) {
            total += segment.length();
        }
        return total;
    }

    /** Measured seconds only - the sum of every segment's measured window. */
    public double measured() {
        var total = 0.0;
        for (var segment : segments) {
            total += segment.measure();
        }
        return total;
    }

    /** Ticks the whole flight is. */
    public int ticks() {
        // Twenty ticks per second. The 1e-9 keeps rounding noise in the sum from adding a tick: a
        // 30 s flight is 600 ticks, 30.05 s is 601.
        return (int) Math.ceil(length() * 20.0 - 1e-9);
    }

    /** The moment scene {@code index}'s window opens, in flight seconds. */
    public double start(int index) {
        // This is where the scene's settle begins; its measured window opens settle seconds later.
        var at = 0.0;
        for (int i = 0; i < index; i++) {
            at += segments.get(i).length();
        }
        return at;
    }

    /** The scene a given flight time falls in.
     *
     * <p>At or past the end of the flight this is the number of scenes.
     */
    public int segmentAt(double seconds) {
        // A time exactly on a boundary belongs to the next scene. With scenes of (2 s settle, 10 s
        // measure) and (3, 15): 11.9 gives 0, 12 gives 1, 30 gives 2; negative times give 0.
        var end = 0.0;
        for (int index = 0; index < segments.size(); index++) {
            end += segments.get(index).length();
            if (seconds < end) {
                return index;
            }
        }
        return segments.size();
    }

    /** Seconds into the current scene's measured window, or negative while it
     *  is still settling. Past the end the last scene is used.
     */
    public double measuredAt(double seconds) {
        var index = Math.min(segmentAt(seconds), segments.size() - 1);
        // With the scenes above, 12 s gives -3 (still settling) and 17 s gives 2.
        return seconds - start(index) - segments.get(index).settle();
    }

    /** Whether the recorder should be running at {@code seconds}. */
    public boolean measuring(double seconds) {
        var index = segmentAt(seconds);
        // The index check comes first because measuredAt falls back to the last scene and stays
        // positive past the end.
        return index < segments.size() && measuredAt(seconds) >= 0.0;
    }

    /** Where the camera is at {@code seconds}, written into {@code out}.
     *
     * <p>During settle this holds the scene's first position; past the end it
     * holds the last scene's final position.
     */
    public double[] pose(double seconds, double[] out) {
        var index = Math.min(segmentAt(seconds), segments.size() - 1);
        var segment = segments.get(index);
        var local = seconds - start(index) - segment.settle();
        // A negative local time clamps to the path start, anything past the window to its end.
        return segment.path().sample(Math.clamp(local, 0.0, segment.measure()), out);
    }

    /** 1.0 while the scene is fully covered, fading to 0.0 over the last
     *  {@link #FADE} seconds of the settle window; 0.0 while measuring and
     *  after the flight.
     */
    public float cover(double seconds) {
        var index = segmentAt(seconds);
        if (index >= segments.size()) {
            return 0.0f;
        }
        var local = measuredAt(seconds);
        if (local >= 0.0) {
            return 0.0f;
        }
        // At 0.3 s before the window this gives 0.5; a settle shorter than FADE never starts fully
        // covered.
        return (float) Math.clamp(-local / FADE, 0.0, 1.0);
    }

    /** Seconds before the measured window over which the cover fades out. */
    public static final double FADE = 0.6;
}
