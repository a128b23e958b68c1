/*
 * Builds the flat, round, switch, slider and dropdown controls of the config screen on top of the
 * game's widget classes, plus two helpers that every control uses to fit and place its label. Each
 * control repaints itself every frame in extractWidgetRenderState. It eases a hover/focus glow
 * (and, for the switch, a knob position) toward a target using the time stored on the previous
 * frame, then picks fill, frame and label colours from its active, lit and selected state. Clicks
 * and key steps go to the Runnable or consumer passed in at construction, so the owner decides
 * what a press changes. The slider keeps the config's value until the knob moves, and reports a
 * new value only on release or an arrow-key step, and only when it differs from the last value
 * reported.
 */
package com.brarora.core.client.config;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/** Controls for the config screen; see {@link HubTheme} for the drawing helpers. */
final class HubWidgets {
    /** Standard control height. */
    static final int CONTROL_HEIGHT = 18;

    /**
     * Holds only static helpers and nested types, so it is never instantiated.
     */
    private HubWidgets() {}

    /** {@code text}, cut to {@code width} pixels with an ellipsis when it would overflow. */
    static String fit(Font font, String text, int width) {
        // Text that fits is returned as is; otherwise the ellipsis width is reserved first so the
        // cut text plus ellipsis fits in width, and Math.max keeps that budget from going negative
        // on very narrow controls.
        if (font.width(text) <= width) return text;
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("…"))) + "…";
    }

    /** Top edge that centres an 8-px-tall row of text inside a control. */
    static int centre(int top, int height) {
        // Integer division drops the odd pixel, and the +1 shifts text one pixel lower: top 10
        // with height 18 gives 10 + 5 + 1 = 16, and height 17 gives 10 + 4 + 1 = 15.
        return top + (height - 8) / 2 + 1;
    }

    /** How a {@link Flat} control is painted. */
    enum Look { NORMAL, PRIMARY, GHOST }

    /** Flat control; when selected it shows an accent line along its bottom edge. */
    static class Flat extends AbstractWidget {
        private final Runnable action;
        private final int accent;
        private boolean selected;
        private Look look = Look.NORMAL;
        /** Eased 0→1 hover/focus intensity, advanced once per frame from {@link Util#getMillis()}. */
        private float glow;
        /**
         * Time of the previous frame's paint, 0 before the first frame; ease reads it before it is
         * replaced.
         */
        private long lastMillis;

        Flat(int x, int y, int width, int height, Component message, int accent, Runnable action) {
            super(x, y, width, height, message);
            this.action = action;
            this.accent = accent;
        }

        /**
         * Fluent setter returning this so it can be chained after the constructor; only the NORMAL
         * look reads it.
         */
        Flat selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        /**
         * Fluent setter; the look picks which branch of the paint switch runs.
         */
        Flat look(Look look) {
            this.look = look;
            return this;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
            int x = getX(), y = getY();
            // Requiring active means a disabled control never glows, even while hovered or
            // focused.
            boolean lit = isHoveredOrFocused() && active;
            // ease must see the previous frame's time, so lastMillis is updated only after this
            // call; swapping the two lines would hand it the current time instead.
            glow = HubTheme.ease(glow, lit ? 1f : 0f, lastMillis, 14f);
            lastMillis = Util.getMillis();
            int label;
            switch (look) {
                // The halo's wash strength runs from 48 at rest to 144 at full glow, e.g. 96 at
                // glow 0.5, and the fill blends between two strengths of the accent by the same
                // glow.
                case PRIMARY -> {
                    // Accent halo around the fill, brightening with the glow.
                    if (active) HubTheme.rounded(g, x - 1, y - 1, width + 2, height + 2,
                        HubTheme.wash(accent, Math.round(48 + 96 * glow)));
                    int fill = !active ? 0x40101419
                        : HubTheme.mix(HubTheme.wash(accent, 200), HubTheme.wash(accent, 255), glow);
                    HubTheme.rounded(g, x, y, width, height, fill);
                    // One-pixel highlight line just below the top edge, inset 2 px on each side.
                    g.fill(x + 2, y + 1, x + width - 2, y + 2, HubTheme.wash(0xFFFFFF, 64));
                    // Dark text on the accent fill.
                    label = active ? HubTheme.ON_ACCENT : HubTheme.FAINT;
                }
                // Tinted background only while lit; the frame blends from the plain border toward
                // the accent tint as the glow rises.
                case GHOST -> {
                    if (lit) HubTheme.rounded(g, x, y, width, height, HubTheme.wash(accent, 24));
                    int tip = HubTheme.wash(accent, 176);
                    HubTheme.frame(g, x, y, width, height, HubTheme.mix(HubTheme.BORDER, tip, glow));
                    label = !active ? HubTheme.FAINT : lit ? accent : HubTheme.MUTED;
                }
                default -> {
                    // Fill precedence is disabled, then selected, then lit, then resting.
                    int fill = !active ? 0x40101419
                        : selected ? HubTheme.wash(accent, 64)
                        : lit ? HubTheme.PANEL_RAISED : HubTheme.PANEL;
                    HubTheme.rounded(g, x, y, width, height, fill);
                    // Because of the else-if, a selected control shows its bottom accent line but
                    // never the hover frame.
                    if (selected) {
                        g.fill(x + 2, y + height - 2, x + width - 2, y + height - 1, accent);
                    } else if (lit) {
                        HubTheme.frame(g, x, y, width, height, HubTheme.wash(accent, 160));
                    }
                    // The label takes the accent whenever the control is selected or lit.
                    label = !active ? HubTheme.FAINT
                        : !selected && !lit ? HubTheme.TEXT : accent;
                }
            }
            // Labels must fit by ellipsis, never overflow.
            Font font = Minecraft.getInstance().font;
            // Subtracting 6 leaves 3 px of padding on each side of the centred label.
            String text = HubWidgets.fit(font, getMessage().getString(), width - 6);
            g.centeredText(font, text, x + width / 2, centre(y, height), label);
            handleCursor(g);
        }

        /**
         * A hovered disabled control shows the not-allowed cursor; focus alone never changes the
         * cursor.
         */
        protected void handleCursor(GuiGraphicsExtractor g) {
            if (isHovered()) {
                g.requestCursor(active ? CursorTypes.POINTING_HAND : CursorTypes.NOT_ALLOWED);
            }
        }

        /**
         * Runs the action for any click it is given, ignoring the button and the double-click
         * flag.
         */
        @Override public void onClick(MouseButtonEvent e, boolean dbl) { action.run(); }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }

    /**
     * Round icon-only control: a single glyph drawn on a disc. The message is used only for
     * narration.
     */
    static class Round extends AbstractWidget {
        /**
         * Used for both width and height, so the control is always square.
         */
        static final int SIZE = 18;

        private final String glyph;
        private final int accent;
        private final Runnable action;
        private float glow; // eased 0→1 hover/focus
        private long lastMillis;

        Round(int x, int y, String glyph, Component narration, int accent, Runnable action) {
            super(x, y, SIZE, SIZE, narration);
            this.glyph = glyph;
            this.accent = accent;
            this.action = action;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
            int x = getX(), y = getY();
            boolean lit = isHoveredOrFocused() && active;
            glow = HubTheme.ease(glow, lit ? 1f : 0f, lastMillis, 14f);
            lastMillis = Util.getMillis();
            // The inner disc sits 2 px in with size 14 = 18 − 4, leaving a 2-px outer ring; a
            // disabled control draws the inner disc only.
            if (active) {
                // Outer accent ring, then the inner disc blending toward the accent.
                HubTheme.disc(g, x, y, SIZE, HubTheme.wash(accent, Math.round(56 + 144 * glow)));
                HubTheme.disc(g, x + 2, y + 2, 14, HubTheme.mix(HubTheme.PANEL_RAISED, HubTheme.wash(accent, 224), glow));
            } else {
                HubTheme.disc(g, x + 2, y + 2, 14, 0x30FFFFFF);
            }
            // The glyph colour moves from the accent toward ON_ACCENT as the glow rises, while the
            // inner disc moves toward the accent.
            int colour = !active ? HubTheme.FAINT : HubTheme.mix(accent, HubTheme.ON_ACCENT, glow);
            Font font = Minecraft.getInstance().font;
            g.centeredText(font, glyph, x + SIZE / 2, HubWidgets.centre(y, SIZE), colour);
            handleCursor(g);
        }

        /**
         * Unlike the other controls, a disabled round control leaves the cursor unchanged.
         */
        protected void handleCursor(GuiGraphicsExtractor g) {
            if (isHovered() && active) {
                g.requestCursor(CursorTypes.POINTING_HAND);
            }
        }

        @Override public void onClick(MouseButtonEvent e, boolean dbl) { action.run(); }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }

    /**
     * Capsule switch, 30×18. The knob slides along the track while the track fills toward the
     * accent by the same eased value; {@code knob} is eased toward the toggle target each frame
     * from {@link Util#getMillis()}.
     */
    static final class Switch extends AbstractWidget {
        static final int WIDTH = 30, HEIGHT = 18;
        /** Extra pixels around the switch that still count as hovering it. */
        private static final int TOLERANCE = 3;

        private final int accent;
        private final Consumer<Boolean> onChange;
        private boolean on;
        private float knob; // eased 0→1 along the track
        private float glow; // eased 0→1 hover/focus
        private long lastMillis;

        Switch(int x, int y, boolean on, int accent, Component narration, Consumer<Boolean> onChange) {
            super(x, y, WIDTH, HEIGHT, narration);
            this.on = on;
            // The knob starts at its target, so the switch does not slide when the screen first
            // opens.
            this.knob = on ? 1f : 0f;
            this.accent = accent;
            this.onChange = onChange;
        }

        @Override
        public boolean isMouseOver(double mx, double my) {
            // Returns false whenever the switch is inactive or hidden; otherwise it accepts points
            // up to 3 px outside each edge, e.g. x from getX() − 3 up to but not including getX()
            // + 33.
            return active && visible && mx >= getX() - TOLERANCE && mx < getX() + width + TOLERANCE
                && my >= getY() - TOLERANCE && my < getY() + height + TOLERANCE;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
            boolean lit = isHoveredOrFocused() && active;
            // The knob eases at rate 16 and the glow at 14, both from the same previous-frame
            // time, which is updated only after both calls.
            knob = HubTheme.ease(knob, on ? 1f : 0f, lastMillis, 16f);
            glow = HubTheme.ease(glow, lit ? 1f : 0f, lastMillis, 14f);
            lastMillis = Util.getMillis();
            int x = getX(), y = getY();
            // The track colour follows the knob's eased position rather than the on flag, so it
            // shifts colour during the slide.
            int track = !active ? 0xFF20262E : HubTheme.mix(HubTheme.TRACK, accent, knob);
            HubTheme.rounded(g, x, y, width, height, track);
            // The frame is skipped once the glow has nearly faded.
            if (active && glow > 0.01f) {
                HubTheme.frame(g, x, y, width, height, HubTheme.wash(0xFFFFFF, Math.round(112 * glow)));
            }

            // At the 30×18 size, d = 14 and travel = 30 − 4 − 14 = 12, so the knob's left edge
            // moves from x + 2 when off to x + 14 when on, passing x + 8 at knob 0.5.
            int d = height - 4;
            int travel = width - 4 - d;
            int cx = x + 2 + Math.round(travel * knob);
            HubTheme.rounded(g, cx, y + 2, d, d, active ? HubTheme.KNOB : HubTheme.FAINT);
            if (active) {
                // A 2-px-wide tick centred on the knob, from y + 6 to y + 12 at height 18.
                g.fill(cx + d / 2 - 1, y + 6, cx + d / 2 + 1, y + height - 6, HubTheme.wash(track, 144));
            }
            handleCursor(g);
        }

        protected void handleCursor(GuiGraphicsExtractor g) {
            if (isHovered()) {
                g.requestCursor(active ? CursorTypes.POINTING_HAND : CursorTypes.NOT_ALLOWED);
            }
        }

        @Override public void onClick(MouseButtonEvent e, boolean dbl) {
            // The flag flips at once and the new value goes to the owner; the knob then slides
            // over the following frames.
            on = !on;
            onChange.accept(on);
        }

        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }

    /**
     * Slider with an accent wash over the filled segment and a knob that widens on hover.
     *
     * <p>The value is committed only on release or a left/right key step, never mid-drag.
     */
    static final class Slider extends AbstractSliderButton {
        /** Knob width at rest. */
        private static final int KNOB = 6;
        /** Knob width when fully lit. */
        private static final int KNOB_LIT = 8;

        private final double min, max, step;
        private final int accent;
        private final DoubleFunction<Component> label;
        private final DoubleConsumer commit;
        private double committed; // last committed value — the write guard
        private double held;      // the config's value, shown until the knob moves; then NaN
        private float glow;       // eased 0→1 hover/focus
        private long lastMillis;

        Slider(int x, int y, int width, int height, double min, double max, double step,
               double value, int accent, DoubleFunction<Component> label, DoubleConsumer commit) {
            super(x, y, width, height, Component.empty(), 0.0);
            this.min = min;
            this.max = max;
            this.step = step;
            this.accent = accent;
            this.label = label;
            this.commit = commit;
            // Stores the knob position normalised to 0..1, e.g. min 0, max 10, value 2.5 gives
            // 0.25; an out-of-range value is clamped here, and an empty or inverted range puts the
            // knob at 0.
            this.value = max > min ? Mth.clamp((value - min) / (max - min), 0.0, 1.0) : 0.0;
            // The unclamped config value is kept so the label and raw() show it exactly until the
            // knob moves.
            this.held = value;
            // committed starts equal to raw(), so a release without moving the knob commits
            // nothing.
            this.committed = raw();
            updateMessage();
        }

        /**
         * The value the config holds until the knob moves; after that, the knob's value snapped to
         * {@link #step} when one is configured.
         */
        double raw() {
            // While held is set, the knob position is ignored entirely.
            if (!Double.isNaN(held)) return held;
            double v = min + this.value * (max - min);
            // Snaps to the nearest step counted from min, then clamps; with min 0, max 10 and step
            // 4, a knob value of 10 rounds 2.5 up to 3, giving 12, which the clamp brings back to
            // 10.
            if (step > 0.0) v = min + Math.round((v - min) / step) * step;
            return Mth.clamp(v, min, max);
        }

        @Override
        protected void updateMessage() {
            // Because it goes through raw(), the label shows the config value until the first
            // move, then the snapped knob value.
            setMessage(label.apply(raw()));
        }

        /**
         * Setting held to NaN switches raw() over to the knob position for good; nothing ever
         * restores held.
         */
        @Override
        protected void applyValue() { held = Double.NaN; } // the owner commits on release — never per drag pixel

        @Override
        public void onRelease(MouseButtonEvent e) {
            // The base class handles the release before raw() is read for the commit.
            super.onRelease(e);
            commitIfChanged();
        }

        @Override
        public boolean keyPressed(KeyEvent input) {
            boolean handled = super.keyPressed(input);
            // Only handled left or right steps commit; other keys pass through without reporting a
            // value.
            if (handled && (input.isLeft() || input.isRight())) commitIfChanged();
            return handled;
        }

        private void commitIfChanged() {
            double now = raw();
            // Exact comparison; a drag that snaps back to the already committed step reports
            // nothing.
            if (now != committed) {
                committed = now;
                commit.accept(now);
            }
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
            int x = getX(), y = getY();
            boolean lit = isHoveredOrFocused() && active;
            glow = HubTheme.ease(glow, lit ? 1f : 0f, lastMillis, 14f);
            lastMillis = Util.getMillis();

            HubTheme.rounded(g, x, y, width, height, HubTheme.TRACK);

            // The knob widens from 6 px at rest to 8 px fully lit, e.g. round(7.0) = 7 at glow
            // 0.5.
            int knob = Math.round(KNOB + 2f * glow);
            // The knob's span inside a 1-px inset: width 100 with a 6-px knob gives 92, so value
            // 0.5 puts cx at x + 47 and midX at x + 50.
            int track = width - 2 - knob;
            int cx = x + 1 + (int) Math.round(this.value * track);
            int midX = cx + knob / 2;

            // Accent wash from the track start up to the knob's centre.
            int fillW = midX - (x + 1);
            // fillW is knob/2 even at value 0, e.g. 3 px for the resting knob, so a sliver of wash
            // always shows.
            if (fillW > 0) {
                g.fill(x + 1, y + 1, x + 1 + fillW, y + height - 1,
                    HubTheme.wash(accent, active ? Math.round(96 + 48 * glow) : 48));
            }
            if (lit) HubTheme.frame(g, x, y, width, height, HubTheme.wash(accent, 192));

            // The label is drawn before the knob, so the knob paints over any text beneath it.
            Font font = Minecraft.getInstance().font;
            g.centeredText(font, getMessage(), x + width / 2, HubWidgets.centre(y, height),
                active ? HubTheme.TEXT : HubTheme.MUTED);

            // Knob: accent halo, body, and a centre tick.
            if (active) HubTheme.rounded(g, cx - 1, y, knob + 2, height,
                HubTheme.wash(accent, Math.round(80 * glow)));
            HubTheme.rounded(g, cx, y + 1, knob, height - 2,
                active ? HubTheme.KNOB : HubTheme.FAINT);
            if (active) g.fill(midX, y + 5, midX + 1, y + height - 5, HubTheme.wash(accent, 208));
            handleCursor(g);
        }

        /**
         * A hovered active slider shows the horizontal-resize cursor; a hovered disabled one shows
         * not-allowed.
         */
        protected void handleCursor(GuiGraphicsExtractor g) {
            if (isHovered()) {
                g.requestCursor(active ? CursorTypes.RESIZE_EW : CursorTypes.NOT_ALLOWED);
            }
        }
    }

    /**
     * Dropdown head. It draws only its head; clicking runs {@code open}, which is expected to
     * show the option list.
     */
    static final class Dropdown extends AbstractWidget {
        static final int OPTION_HEIGHT = 16;

        private final int accent;
        private final Runnable open;
        /**
         * Set by the owner through expanded(boolean); it only lights the head and flips the caret.
         */
        private boolean expanded;

        Dropdown(int x, int y, int width, int height, Component current, int accent, Runnable open) {
            super(x, y, width, height, current);
            this.accent = accent;
            this.open = open;
        }

        void expanded(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
            int x = getX(), y = getY();
            // An expanded head stays lit even when the pointer has left it.
            boolean lit = (isHoveredOrFocused() || expanded) && active;
            HubTheme.rounded(g, x, y, width, height, lit ? HubTheme.PANEL_RAISED : HubTheme.TRACK);
            if (lit) HubTheme.frame(g, x, y, width, height, HubTheme.wash(accent, 192));

            Font font = Minecraft.getInstance().font;
            // The 20 px taken from the width cover the 6-px left inset and the divider and caret
            // area, which starts 15 px from the right edge.
            String head = HubWidgets.fit(font, getMessage().getString(), width - 20);
            g.text(font, head, x + 6, HubWidgets.centre(y, height), active ? HubTheme.TEXT : HubTheme.MUTED, false);

            // Divider before the caret.
            g.fill(x + width - 15, y + 3, x + width - 14, y + height - 3, HubTheme.BORDER);
            g.text(font, expanded ? "▴" : "▾", x + width - 10,
                HubWidgets.centre(y, height), active ? accent : HubTheme.FAINT, false);
            handleCursor(g);
        }

        protected void handleCursor(GuiGraphicsExtractor g) {
            if (isHovered()) {
                g.requestCursor(active ? CursorTypes.POINTING_HAND : CursorTypes.NOT_ALLOWED);
            }
        }

        /**
         * Clicking only runs open; the owner must call expanded(true) itself for the head to show
         * as open.
         */
        @Override public void onClick(MouseButtonEvent e, boolean dbl) { open.run(); }

        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }
}
