/*
 * Builds the client config spec in a static initializer: the builder opens a "performance"
 * section, defines six entries under it, closes the section and builds SPEC, so every value field
 * is assigned by the time SPEC exists. The on helper reads a boolean entry, returning false
 * instead of failing while the config is not yet loaded.
 */
package com.brarora.core.config;

import com.brarora.core.client.perf.OverlayCorner;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side configuration — what the frame costs, rather than what it looks like.
 */
public final class GenesisCoreClientConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue PERFORMANCE_OVERLAY;
    public static final ModConfigSpec.EnumValue<OverlayCorner> OVERLAY_CORNER;
    public static final ModConfigSpec.DoubleValue OVERLAY_OPACITY;
    public static final ModConfigSpec.BooleanValue HIDE_WITH_DEBUG_SCREEN;
    public static final ModConfigSpec.BooleanValue SAVE_REPORTS;
    public static final ModConfigSpec.DoubleValue SPIKE_FACTOR;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("What the frame costs: the live performance card and the benchmark.",
                  "Nothing here changes how the game renders; it only measures it.")
         .push("performance");

        PERFORMANCE_OVERLAY = b.comment(
                        "A small live performance card, separate from F3: average FPS, 1% and 0.1% lows,",
                        "frame time, CPU against GPU time, garbage collector pauses and allocation rate.",
                        "It measures nothing while it is off.")
                .define("overlay", true);

        OVERLAY_CORNER = b.comment("Which corner the performance card sits in.")
                .defineEnum("overlay_corner", OverlayCorner.TOP_LEFT);

        // The range keeps the opacity between 0 and 1; the default 0.55 gives a partly see-through
        // background.
        OVERLAY_OPACITY = b.comment("How opaque the card's background is. 0 leaves the figures floating on the world.")
                .defineInRange("overlay_opacity", 0.55, 0.0, 1.0);

        HIDE_WITH_DEBUG_SCREEN = b.comment("Hide the card while the F3 debug screen is open, so the two do not overlap.")
                .define("hide_with_debug_screen", true);

        SAVE_REPORTS = b.comment(
                        "When a benchmark finishes, write its report to genesis/benchmarks/ in the game folder:",
                        "a .json summary and a .csv of every slow frame, with what that frame spent its time on.")
                .define("save_reports", true);

        // Worked example: with the default 2.0 and a run averaging 10 ms per frame, the spike
        // threshold is 20 ms; the range keeps the factor between 1.25 and 10.
        SPIKE_FACTOR = b.comment(
                        "A frame counts as a spike in the report when it takes this many times the run's",
                        "average frame time. 2 catches every hitch a player would feel.")
                .defineInRange("spike_factor", 2.0, 1.25, 10.0);

        // Closes the section opened by push, so the builder is back at the root when SPEC is
        // built.
        b.pop();
        SPEC = b.build();
    }

    private GenesisCoreClientConfig() {}

    /** Read a switch, treating "not loaded yet" as off. */
    public static boolean on(ModConfigSpec.BooleanValue value) {
        try {
            return value.getAsBoolean();
        } catch (IllegalStateException notLoadedYet) {
            // The getter throws IllegalStateException before the config is loaded, so callers read
            // every switch as off until then.
            return false;
        }
    }
}
