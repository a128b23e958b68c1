package com.brarora.core.client.perf;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/**
 * The look shared by the perf UI: dark flat panels with one accent. Colours are ARGB as the gui
 * API wants them, so a colour carries its own opacity.
 */
final class PerfTheme {
    static final int PANEL = 0xE80D1116;
    static final int BORDER = 0x40FFFFFF;
    /** The outline of a panel. */
    static final int FRAME = 0x406FC3DF;

    /** The single accent: titles and the top line of a panel. */
    static final int ACCENT = 0xFF6FC3DF;

    /** Primary text, on the panel surface. */
    static final int TEXT = 0xFFECEFF4;

    /** Secondary text and de-emphasised values. */
    static final int MUTED = 0xFF8C95A3;

    /** Healthy values. */
    static final int GOOD = 0xFF7FD18A;

    /** Values between healthy and bad. */
    static final int WARN = 0xFFFFC24A;

    /** Bad values. */
    static final int BAD = 0xFFFF6B6B;

    private PerfTheme() {}

    /**
     * A thin card with a lit left edge. Draws nothing at zero opacity.
     *
     * @param graphics the extract-phase graphics
     * @param x left edge
     * @param y top edge
     * @param width outer width
     * @param height outer height
     * @param opacity overall opacity, 0 to 1
     */
    static void card(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height,
                     final float opacity) {
        // Opacity 0 to 1 maps onto alpha 0 to 0xD8, so 0.5 gives 108. Below about 0.0023 it rounds
        // to 0 and nothing is drawn.
        int alpha = Math.round(Math.clamp(opacity, 0.0F, 1.0F) * 0xD8);
        if (alpha <= 0) {
            return;
        }
        // This RGB matches PANEL, and the edge colour matches ACCENT. Change them together with
        // the theme.
        graphics.fill(x, y, x + width, y + height, ARGB.color(alpha, 0x0D1116));
        // The lit edge never drops below alpha 0xA0, so it stays visible on a faint card.
        graphics.fill(x, y, x + 1, y + height, ARGB.color(Math.max(alpha, 0xA0), 0x6FC3DF));
    }

    /**
     * Draws the shared panel: a flat fill with cut corners, a faint frame, and an accent line
     * along the top.
     *
     * @param graphics the extract-phase graphics
     * @param x left edge
     * @param y top edge
     * @param width outer width
     * @param height outer height
     */
    static void panel(final GuiGraphicsExtractor graphics, final int x, final int y, final int width,
                      final int height) {
        // The body skips the outer columns and the sides skip the top and bottom pixel, so the
        // four corner pixels stay empty. The frame lines skip the corners the same way. This needs
        // width and height of at least 2, and the accent line needs a width over 8.
        graphics.fill(x + 1, y, x + width - 1, y + height, PANEL);
        graphics.fill(x, y + 1, x + 1, y + height - 1, PANEL);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, PANEL);
        graphics.fill(x + 1, y, x + width - 1, y + 1, FRAME);
        graphics.fill(x + 1, y + height - 1, x + width - 1, y + height, FRAME);
        graphics.fill(x, y + 1, x + 1, y + height - 1, FRAME);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, FRAME);
        // A thin accent line along the top edge.
        graphics.fill(x + 4, y + 1, x + width - 4, y + 2, ACCENT);
    }

    /**
     * A slender horizontal bar: a dim track with a fill of {@code fraction} of the width.
     *
     * @param graphics the extract-phase graphics
     * @param x left edge
     * @param y top edge
     * @param width track width
     * @param height track height
     * @param fraction how much of the track is filled, 0 to 1
     * @param colour fill colour
     */
    static void bar(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height,
                    final float fraction, final int colour) {
        // The fill is inset by 1 px on every side, so it spans width - 2. For example, width 50 at
        // fraction 0.5 fills 24 px. It needs a height of at least 3 to show.
        graphics.fill(x, y, x + width, y + height, 0x66000000);
        int filled = Math.round(Math.clamp(fraction, 0.0F, 1.0F) * (width - 2));
        if (filled > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + filled, y + height - 1, colour);
        }
    }

    /**
     * Cuts {@code text} to {@code width}, ellipsising, so a long name never runs through the panel
     * edge.
     *
     * @param font the font used to measure
     * @param text the text to fit
     * @param width the width available
     * @return the text, cut and marked if it did not fit
     */
    static String fit(final Font font, final String text, final int width) {
        // Text that fits comes back unchanged. Otherwise room is left for the ellipsis. If the
        // width is narrower than the ellipsis itself, only the ellipsis is returned, and that may
        // still overflow.
        if (font.width(text) <= width) {
            return text;
        }
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("\u2026"))) + "\u2026";
    }
}
