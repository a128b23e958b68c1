package com.brarora.core.client.config;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;

/**
 * The settings hub's paint: surface, text and accent tones, and the drawing primitives
 * composed from plain {@link GuiGraphicsExtractor} fills.
 */
final class HubTheme {

    // --- Surfaces. ---

    /** Panel body. */
    static final int PANEL = 0xE0121820;
    /** Raised panel surface. */
    static final int PANEL_RAISED = 0xF01B232D;
    /** The category strip. */
    static final int SIDEBAR = 0xE80D1116;
    /** Hovered setting row. */
    static final int ROW_HOVER = 0x22FFFFFF;
    /** Every other row, barely: alternation without a second surface to invent. */
    static final int ROW_STRIPE = 0x0AFFFFFF;
    /** The hairline rim everything rests in. */
    static final int BORDER = 0x30FFFFFF;
    /** The recess the slider rail sinks into. */
    static final int TRACK = 0xFF2A323D;

    // --- Ink. ---

    /** Knobs. */
    static final int KNOB = 0xFFF4F6F9;
    /** Primary text: setting names, row text. */
    static final int TEXT = 0xFFECEFF4;
    /** Secondary text. */
    static final int MUTED = 0xFF8C95A3;
    /** Quiet labels. */
    static final int FAINT = 0xFF5A6370;
    /** Warnings. */
    static final int WARN = 0xFFFFC24A;
    /** Positive confirmation. */
    static final int GOOD = 0xFF7FD18A;

    /** Ink for text resting on accent-coloured fill. */
    static final int ON_ACCENT = 0xFF0D1116;

    private HubTheme() {}

    /** Replace {@code color}'s alpha with {@code alpha} (0–255). */
    static int wash(int color, int alpha) {
        // Alpha is masked to 0–255 and the RGB is kept, so wash(0xFF3388CC, 0x50) gives
        // 0x503388CC.
        return (alpha & 0xFF) << 24 | color & 0xFFFFFF;
    }

    /**
     * A rectangle with each of its four corners clipped off by one pixel; too small to clip, it
     * is drawn as a plain rectangle.
     */
    static void rounded(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        // Below 3 pixels there is no middle left once the corners are clipped.
        if (width < 3 || height < 3) {
            graphics.fill(x, y, x + width, y + height, color);
            return;
        }
        // The middle spans the full height, and the two edge columns are shortened by a pixel at
        // each end, which leaves the four corner pixels unpainted.
        graphics.fill(x + 1, y, x + width - 1, y + height, color);
        graphics.fill(x, y + 1, x + 1, y + height - 1, color);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * A one-pixel outline in {@code color}.
     */
    static void frame(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        // The side strips skip the top and bottom rows, so no pixel is painted twice and
        // translucent colours stay even.
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y + 1, x + 1, y + height - 1, color);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * A filled disc, drawn as per-row scanline fills because the renderer has no arcs.
     */
    static void disc(GuiGraphicsExtractor graphics, int x, int y, int diameter, int color) {
        float radius = diameter / 2f;
        float centre = x + radius;
        for (int row = 0; row < diameter; row++) {
            // Each row is sampled at its centre, so diameter 4 gives dy of -1.5, -0.5, 0.5 and
            // 1.5.
            float dy = row + 0.5f - radius;
            // max(0, …) stops float rounding from handing sqrt a tiny negative.
            float half = (float) Math.sqrt(Math.max(0f, radius * radius - dy * dy));
            int left = Math.round(centre - half);
            int right = Math.round(centre + half);
            // Rows that round to zero width are skipped.
            if (right > left) {
                graphics.fill(left, y + row, right, y + row + 1, color);
            }
        }
    }

    /**
     * One frame-rate-independent step towards {@code target} at {@code rate} per second.
     *
     * @param lastMillis the caller's previous stamp; 0 counts as a full second having passed.
     */
    static float ease(float current, float target, long lastMillis, float rate) {
        // At rate 10 with 50 ms elapsed, the value moves half the way. The factor is capped at 1,
        // so a long pause snaps to the target instead of overshooting.
        float seconds = lastMillis == 0L ? 1f : (Util.getMillis() - lastMillis) / 1000f;
        return current + (target - current) * Math.min(1f, seconds * rate);
    }

    /** Per-channel linear blend of two ARGB colours. */
    static int mix(int from, int to, float t) {
        float k = Math.max(0f, Math.min(1f, t));
        // Each channel is blended separately, so t = 0.5 between 0xFF000000 and 0xFFFFFFFF gives
        // 0xFF808080, with 127.5 rounding to 128.
        int a = Math.round((from >>> 24 & 0xFF) + ((to >>> 24 & 0xFF) - (from >>> 24 & 0xFF)) * k);
        int r = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * k);
        int g = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * k);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * k);
        return a << 24 | r << 16 | g << 8 | b;
    }
}
