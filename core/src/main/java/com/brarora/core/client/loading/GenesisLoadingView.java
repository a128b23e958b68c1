/*
 * Draws the loading readout and then fades it out. The static fields hold the server's chunk
 * progress, which report may write from any thread and draw reads. The instance fields hold one
 * screen's state. After restart, tick adopts the active LoadingStages and plays a chime whenever
 * its current stage changes, and draw renders the card, headline, bar and stage rows. The first
 * fadeOut call stamps readyAt, and from then on draw, veil, headline and revealing all time the
 * dip and lift from that moment.
 */
package com.brarora.core.client.loading;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.progress.LevelLoadListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * The Genesis loading screen: a wordmark, a subtitle saying why you are
 * waiting, a headline, a progress bar, the spawn chunks coming ready, and the
 * stages of the active {@link LoadingStages}.
 */
public final class GenesisLoadingView {

    /**
     * Every translatable key is this prefix plus a suffix, such as "chunks", "ready" or "server."
     * plus a stage name.
     */
    private static final String KEY = "gui.genesis_core.loading.";

    /** How long the screen keeps drawing once loading has finished. */
    public static final long FADE_OUT_MILLIS = 700L;
    /** How long the readout itself takes to fade. */
    private static final long DIP_MILLIS = 220L;

    /**
     * Colours are packed ARGB in signed ints: alpha reads the top byte as opacity, and mix reads
     * only the lower three bytes.
     */
    private static final int GOLD = -2047888;
    private static final int TEAL = -9452577;
    private static final int GREEN = -8400502;
    private static final int TEXT = -1249292;
    private static final int MUTED = -7563869;
    private static final int FAINT = -10853520;
    private static final int TRACK = -535421916;
    private static final int PANEL = -1341320938;

    // =========================================================================
    // Server progress
    // =========================================================================
    private static volatile LevelLoadListener.@Nullable Stage stage;
    /**
     * These are volatile so that values written by report on another thread become visible to
     * draw; a total of 0 hides the spawn-chunk line.
     */
    private static volatile int current;
    private static volatile int total;

    /** Records server-side progress. Safe to call from any thread. */
    public static void report(LevelLoadListener.Stage reported, int currentChunks, int totalChunks) {
        stage = reported;
        current = currentChunks;
        total = totalChunks;
    }

    /** Forgets server progress. */
    public static void reset() {
        stage = null;
        current = 0;
        total = 0;
    }

    // =========================================================================
    // Per-screen
    // =========================================================================

    private @Nullable LoadingStages stages;
    /**
     * Holds the stage index seen on the previous tick, or -1 when the set was not running; it is
     * only meaningful once stagesStarted is true.
     */
    private int lastStage;
    private boolean stagesStarted;

    /** When the fade-out began, or -1 while still loading. */
    private long readyAt = -1L;

    /**
     * Selects the subtitle key and the travel headline, and decides whether fadeOut chimes; it
     * stays OTHER until reason is called.
     */
    private LevelLoadingScreen.Reason reason = LevelLoadingScreen.Reason.OTHER;

    // =========================================================================
    // State
    // =========================================================================

    public void tick() {
        // If no set is running, the last adopted set is kept, so its rows still show once
        // running() has turned false.
        LoadingStages active = GenesisLoading.active();
        if (active != null) {
            this.stages = active;
        }
        LoadingStages seen = this.stages;
        if (seen == null) {
            return;
        }

        // -1 stands for "not running", so the change from the last stage to finished counts as a
        // stage change.
        int now = seen.running() ? seen.current() : -1;

        // The first tick after restart only records a baseline, so a stage that is already under
        // way when the screen opens plays no chime.
        if (!stagesStarted) {
            stagesStarted = true;
            lastStage = now;
            return;
        }

        if (now != lastStage) {
            // Pitch rises with the stage just left: leaving stage 2 gives 0.85 + 0.12 × 2 = 1.09.
            // If the previous value was -1, count() is used instead, so a set with 4 stages gives
            // 1.33.
            int finished = lastStage < 0 ? seen.count() : lastStage;
            chime(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.85f + 0.12f * finished, 0.35f);
            lastStage = now;
        }
    }

    public void reason(LevelLoadingScreen.Reason why) {
        this.reason = why;
    }

    /** A fresh screen is opening: resets the per-screen state. */
    public void restart() {
        // lastStage is left as is because the next tick overwrites it while stagesStarted is
        // false.
        readyAt = -1L;
        stagesStarted = false;
        stages = null;
    }

    /** Starts the dip. Returns true once the screen may finally let the world in. */
    public boolean fadeOut() {
        long now = Util.getMillis();

        // Only the first call stamps the time and chimes; later calls just measure from that
        // stamp, so the method returns true from 700 ms after the first call onward.
        if (readyAt < 0L) {
            readyAt = now;
            if (reason == LevelLoadingScreen.Reason.OTHER) {
                chime(SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 0.9f);
            }
        }

        return now - readyAt >= FADE_OUT_MILLIS;
    }

    /** The readout has faded and only the re-emerging world is shown. */
    public boolean revealing() {
        // Returns false before fadeOut has been called, and true from 220 ms after its first call.
        return readyAt >= 0L && Util.getMillis() - readyAt >= DIP_MILLIS;
    }

    private static void chime(SoundEvent sound, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    // =========================================================================
    // Render
    // =========================================================================

    public void draw(GuiGraphicsExtractor graphics, Font font, int width, int height, boolean hasProgress, float progress) {
        long now = Util.getMillis();
        // The readout fades away while a dark veil dips in and then lifts again.
        float veil = veil(now);
        // The readout's opacity factor is 1 while loading and then drops linearly to 0 over
        // DIP_MILLIS; for example, 110 ms after readyAt it is 0.5.
        float ui = readyAt < 0L ? 1f : 1f - Mth.clamp((now - readyAt) / (float) DIP_MILLIS, 0f, 1f);

        if (ui > 0.01f) {
            drawInterface(graphics, font, width, height, hasProgress, progress, now, ui);
        }

        if (veil > 0f) {
            // The veil is filled after the interface so that it covers it.
            graphics.fill(0, 0, width, height, alpha(0xFF05070A, veil));
        }
    }

    /**
     * The veil rises linearly to full over the first 220 ms, then lifts over the remaining 480 ms
     * with a quadratic ease-out. At 460 ms, lift = 240 / 480 = 0.5, eased = 1 − 0.25 = 0.75, and
     * the veil is 0.25.
     */
    private float veil(long now) {
        if (readyAt < 0L) {
            return 0f;
        }
        long since = now - readyAt;
        if (since < DIP_MILLIS) {
            return since / (float) DIP_MILLIS;
        }
        float lift = (since - DIP_MILLIS) / (float) (FADE_OUT_MILLIS - DIP_MILLIS);
        float eased = 1f - (1f - Mth.clamp(lift, 0f, 1f)) * (1f - Mth.clamp(lift, 0f, 1f));
        return 1f - eased;
    }

    private void drawInterface(
        GuiGraphicsExtractor graphics,
        Font font,
        int width,
        int height,
        boolean hasProgress,
        float progress,
        long now,
        float ui
    ) {
        LoadingStages seen = this.stages;
        // Stage rows need a set with at least one stage and a positive area.
        boolean showStages = seen != null && seen.area() > 0 && seen.count() > 0;

        int barW = Math.min(300, width - 48);
        // Each stage row adds 15 px, matching the y += 15 step in drawStages; 3 stages give a
        // block 123 px high.
        int blockH = showStages ? 78 + 15 * seen.count() : 76;
        int x = (width - barW) / 2;
        int top = Math.max(8, (height - blockH) / 2);

        // A panel holds the readout together no matter what sits behind it.
        int cardX = x - 14;
        int cardW = barW + 28;
        // The side strips start one row lower and end one row higher than the central fill, which
        // gives the panel one-pixel notched corners.
        graphics.fill(cardX + 1, top - 10, cardX + cardW - 1, top + blockH, alpha(PANEL, ui));
        graphics.fill(cardX, top - 9, cardX + 1, top + blockH - 1, alpha(PANEL, ui));
        graphics.fill(cardX + cardW - 1, top - 9, cardX + cardW, top + blockH - 1, alpha(PANEL, ui));

        Component brand = Component.literal("GENESIS").withStyle(ChatFormatting.BOLD);
        graphics.centeredText(font, brand, width / 2, top, alpha(GOLD, ui));
        graphics.centeredText(font, fit(font, subtitle(), barW + 20), width / 2, top + 11, alpha(MUTED, ui));

        Component headline = headline();
        // The sine term runs from 0 to 1, so the mix factor swings between 0 and 0.5, moving
        // halfway toward GREEN and back about every 2 seconds.
        int pulse = mix(TEXT, GREEN, 0.5f * (0.5f + 0.5f * (float) Math.sin(now / 320.0)));
        graphics.centeredText(font, fit(font, headline, barW + 20), width / 2, top + 28, alpha(pulse, ui));

        int barY = top + 42;
        // A negative progress tells drawBar to draw the indeterminate slider.
        drawBar(graphics, x, barY, barW, 8, hasProgress ? Mth.clamp(progress, 0f, 1f) : -1f, now, ui);

        int infoY = barY + 13;
        int totalChunks = total;
        if (totalChunks > 0) {
            // current is capped at the total so the line never reads above it, for example 10/9.
            Component spawn = Component.translatable(KEY + "chunks", Math.min(current, totalChunks), totalChunks);
            graphics.text(font, spawn, x, infoY, alpha(MUTED, ui), false);
        }
        if (hasProgress) {
            // Mth.floor truncates, so a progress of 0.999 shows 99.
            Component percent = Component.translatable(KEY + "percent", Mth.floor(progress * 100f));
            graphics.text(font, percent, x + barW - font.width(percent), infoY, alpha(TEXT, ui), false);
        }

        if (showStages) {
            drawStages(graphics, font, seen, x, infoY + 18, barW, now, ui);
        }
    }

    private static void drawBar(GuiGraphicsExtractor graphics, int x, int y, int w, int h, float progress, long now, float ui) {
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, alpha(0x40FFFFFF, ui));
        graphics.fill(x, y, x + w, y + h, alpha(TRACK, ui));

        if (progress < 0f) {
            // A segment one fifth of the bar wide slides right at 1 px per 4 ms, starting wholly
            // left of the bar, and is clipped to it. With w = 300, run is 60, so one cycle covers
            // 360 px in 1440 ms.
            int run = w / 5;
            int at = (int) ((now / 4L) % (w + run)) - run;
            int from = Math.max(x, x + at);
            int to = Math.min(x + w, x + at + run);
            if (to > from) {
                graphics.fill(from, y + 1, to, y + h - 1, alpha(TEAL, ui * 0.8f));
            }
            return;
        }

        int filled = Math.round(progress * w);
        // A gradient that climbs from teal toward gold as the level materialises.
        for (int step = 0; step < filled; step += 4) {
            // Each 4-px column takes its colour from its centre's position across the full width,
            // not across the filled part, so a column keeps its colour as the fill grows: the
            // first half runs from TEAL to GREEN and the second from GREEN to GOLD.
            float t = (float) (step + 2) / w;
            int colour = t < 0.5f ? mix(TEAL, GREEN, t * 2f) : mix(GREEN, GOLD, (t - 0.5f) * 2f);
            graphics.fill(x + step, y, x + Math.min(filled, step + 4), y + h, alpha(colour, ui));
        }

        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + 1, alpha(0x50FFFFFF, ui));

            // A bright scan line sweeps the filled portion so it always looks alive.
            int band = 18;
            // The 18-px band moves 1 px per 7 ms over filled + 36 px, so it enters and leaves the
            // fill completely.
            int at = (int) ((now / 7L) % (filled + band * 2)) - band;
            int from = Math.max(x, x + at);
            int to = Math.min(x + filled, x + at + band);
            if (to > from) {
                graphics.fill(from, y, to, y + h, alpha(0x38FFFFFF, ui));
            }

            // A bright head marks the live edge of the fill.
            int edge = x + filled;
            // The 2-px head extends one pixel above and below the bar, and its left edge is
            // clamped to x when filled is under 2.
            graphics.fill(Math.max(x, edge - 2), y - 1, edge, y + h + 1, alpha(0xFFFFFFFF, ui * 0.85f));
        }
    }

    private static void drawStages(
        GuiGraphicsExtractor graphics,
        Font font,
        LoadingStages seen,
        int x,
        int y,
        int w,
        long now,
        float ui
    ) {
        int area = seen.area();
        boolean running = seen.running();
        int working = running ? seen.current() : -1;

        for (int stage = 0; stage < seen.count(); stage++) {
            int done = Math.min(seen.done(stage), area);
            // Once the set stops running, every row counts as finished, even one whose done is
            // below area; in that case working is -1, so no row is active.
            boolean finished = done >= area || !running;
            boolean active = stage == working;

            String mark = finished ? "✔" : active ? "●" : "○";
            int colour = finished
                ? GREEN
                : active ? mix(GOLD, TEXT, 0.5f + 0.5f * (float) Math.sin(now / 240.0)) : FAINT;
            graphics.text(font, mark, x, y, alpha(colour, ui), false);

            Component label = seen.label(stage);
            Component count = Component.translatable(KEY + "stage.count", done, area);
            int countW = font.width(count);

            // The label is cut to leave room for the count, the 12-px mark column and a 10-px gap.
            graphics.text(font, fit(font, label, w - countW - 22), x + 12, y,
                alpha(finished || active ? TEXT : MUTED, ui), false);
            graphics.text(font, count, x + w - countW, y, alpha(finished ? GREEN : MUTED, ui), false);

            // A hairline shows this stage filling its share, sub-stage by sub-stage.
            int lineY = y + 10;
            graphics.fill(x + 12, lineY, x + w, lineY + 1, alpha(0x30FFFFFF, ui));
            // The hairline fills done / area of its w − 12 length; with w = 300, 3 of 4 sub-stages
            // done gives round(288 × 0.75) = 216 px.
            int part = area == 0 ? 0 : Math.round((w - 12) * ((float) done / area));
            if (part > 0) {
                graphics.fill(x + 12, lineY, x + 12 + part, lineY + 1, alpha(finished ? GREEN : GOLD, ui));
            }

            y += 15;
        }
    }

    private Component subtitle() {
        LoadingStages seen = this.stages;
        if (seen != null) {
            return seen.subtitle();
        }
        // The key suffix is the lowercased enum name, so Reason.OTHER gives subtitle.other.
        return Component.translatable(KEY + "subtitle." + reason.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The headline is chosen in priority order: "ready" once fading, then the running set's
     * headline for its current stage, then connecting or travel by reason while the server has
     * reported nothing, then the server's stage name.
     */
    private Component headline() {
        if (readyAt >= 0L) {
            return Component.translatable(KEY + "ready");
        }

        LoadingStages seen = this.stages;
        if (seen != null && seen.running()) {
            return seen.headline(seen.current());
        }

        LevelLoadListener.Stage reported = stage;
        if (reported == null) {
            return Component.translatable(KEY + (reason == LevelLoadingScreen.Reason.OTHER ? "connecting" : "travel." + reason.name().toLowerCase(Locale.ROOT)));
        }
        return Component.translatable(KEY + "server." + reported.name().toLowerCase(Locale.ROOT));
    }

    private static Component fit(Font font, Component text, int width) {
        String plain = text.getString();
        if (font.width(plain) <= width) {
            return text;
        }
        // The cut text is rebuilt as a literal, so any style on the original, such as bold, is
        // lost; Math.max keeps the width from going negative when it is narrower than the
        // ellipsis.
        return Component.literal(font.plainSubstrByWidth(plain, Math.max(0, width - font.width("…"))) + "…");
    }

    // =========================================================================
    // Colour
    // =========================================================================

    /** Scales a colour's alpha. */
    private static int alpha(int argb, float factor) {
        // The unsigned shift avoids sign extension of the top byte. An alpha of 0x40 (64) scaled
        // by 0.5 gives 32 (0x20), and the RGB bits pass through unchanged.
        int a = Math.round(((argb >>> 24) & 0xFF) * Mth.clamp(factor, 0f, 1f));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Each RGB channel is interpolated linearly with k clamped to 0..1, and the input alphas are
     * ignored, so the result is always opaque and callers apply alpha afterwards. Halfway between
     * channel values of 0 and 255 gives round(127.5) = 128.
     */
    private static int mix(int from, int to, float t) {
        float k = Mth.clamp(t, 0f, 1f);
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * k);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * k);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * k);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
