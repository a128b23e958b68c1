package com.brarora.core.client.perf;

import com.brarora.core.config.GenesisCoreClientConfig;

import java.lang.management.ManagementFactory;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * The corner readout: six rows of frame, gc and memory figures from {@link FrameTelemetry},
 * rebuilt at most every 250 ms.
 */
public final class PerformanceOverlay implements GuiLayer {
    private static final String KEY = "gui.genesis_core.perf.";
    private static final int MARGIN = 4;
    private static final int PAD = 5;
    private static final int LINE = 10;
    private static final int LABEL_GAP = 10;
    private static final int ROWS = 6;

    /**
     * These repeat PerfTheme GOOD, TEXT and BAD. Keep them in step if the theme changes.
     */
    private static final int GOOD = 0xFF7FD18A;
    private static final int PLAIN = 0xFFECEFF4;
    private static final int BAD = 0xFFFF6B6B;

    /**
     * These are parallel per-row arrays. build fills all six before draw reads them.
     */
    private final String[] labels = new String[ROWS];
    private final String[] values = new String[ROWS];
    private final int[] colours = new int[ROWS];

    /**
     * The value -1 forces a build on the first render, so draw never sees empty rows.
     */
    private long builtAt = -1L;
    private int labelWidth;
    private int valueWidth;

    /**
     * The id this layer is registered and looked up under.
     *
     * @return the layer id
     */
    public static Identifier layerId() {
        return Identifier.fromNamespaceAndPath("genesis_core", "performance_overlay");
    }

    /** Whether a ZGC collector is in use. */
    private static final boolean ZGC = ManagementFactory.getGarbageCollectorMXBeans().stream()
            .anyMatch(b -> b.getName().contains("ZGC"));

    @Override
    public void render(final GuiGraphicsExtractor graphics, final DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn without a world or with the GUI hidden, and that includes the benchmark
        // banner.
        if (minecraft.options.hideGui || minecraft.level == null) {
            return;
        }

        // The benchmark banner is drawn even when the readout itself is switched off.
        if (GenesisBenchmark.running()) {
            GenesisBenchmark.drawBanner(graphics, minecraft.font);
        }

        if (!GenesisCoreClientConfig.on(GenesisCoreClientConfig.PERFORMANCE_OVERLAY)) {
            return;
        }
        if (GenesisCoreClientConfig.on(GenesisCoreClientConfig.HIDE_WITH_DEBUG_SCREEN)
                && minecraft.getDebugOverlay().showDebugScreen()) {
            return;
        }

        long now = Util.getMillis();
        // Translating, formatting and measuring happen at most every 250 ms rather than every
        // frame. Shown figures can lag by up to that long.
        if (builtAt < 0L || now - builtAt >= 250L) {
            build(minecraft.font);
            builtAt = now;
        }
        draw(graphics, minecraft.font);
    }

    private void build(final Font font) {
        float fps = FrameTelemetry.averageFps();
        float low1 = FrameTelemetry.low1();
        float low01 = FrameTelemetry.low01();
        float frame = FrameTelemetry.frameMs();
        float cpu = FrameTelemetry.cpuMs();
        float gpu = FrameTelemetry.gpuMs();

        // fps: the average frame rate, coloured by how healthy it is.
        row(0, "fps",
                fps <= 0f ? "…" : whole(fps),
                fps >= 120f ? GOOD : fps >= 60f ? PLAIN : BAD);
        // lows: the 1% and 0.1% lows. The colour is the ratio of the 1% low to the average.
        float stability = fps <= 0f ? 1f : low1 / fps;
        // With no fps yet, stability counts as 1, so the row is GOOD while it shows an ellipsis.
        // For example, fps 100 with a 1% low of 50 gives 0.5, which is PLAIN.
        row(1, "lows",
                fps <= 0f ? "…" : whole(low1) + " / " + whole(low01),
                stability >= 0.70f ? GOOD : stability >= 0.45f ? PLAIN : BAD);
        // frame: average and worst frame time on one row.
        row(2, "frame",
                text(KEY + "frame.value", tenth(frame), tenth(FrameTelemetry.worstMs())),
                frame <= 1000f / 144f ? GOOD : frame <= 1000f / 60f ? PLAIN : BAD);
        // split: cpu and gpu time, and which of the two is the limit.
        String side;
        // A GPU time of 0 or less means no GPU timing, so the limit is unknown. Otherwise one side
        // needs a 15% lead: with cpu 10, gpu 11.4 is even and gpu 11.6 is GPU-bound.
        if (gpu <= 0f) {
            side = text(KEY + "bound.unknown");
        } else if (gpu > cpu * 1.15f) {
            side = text(KEY + "bound.gpu");
        } else if (cpu > gpu * 1.15f) {
            side = text(KEY + "bound.cpu");
        } else {
            side = text(KEY + "bound.even");
        }
        String gpuText = gpu <= 0f ? "–" : tenth(gpu);
        row(3, "split",
                text(KEY + "split.value", tenth(cpu), gpuText, side),
                Math.max(cpu, gpu) > 1000f / 60f ? BAD
                        : Math.max(cpu, gpu) <= 1000f / 144f ? GOOD : PLAIN);
        // gc: pauses and pause time per minute, and the last pause. A long pause without ZGC
        // adds a hint about ZGC.
        int pauses = FrameTelemetry.gcPausesPerMinute();
        int pauseMillis = FrameTelemetry.gcMillisPerMinute();
        String gcText = text(KEY + "gc.value", pauses, pauseMillis, FrameTelemetry.lastPauseMillis());
        // The hint is appended when ZGC is not in use and the last pause was 8 ms or more.
        if (!ZGC && FrameTelemetry.lastPauseMillis() >= 8) {
            gcText += text(KEY + "gc.zgc");
        }
        row(4, "gc",
                gcText,
                pauseMillis <= 50 ? GOOD : pauseMillis <= 250 ? PLAIN : BAD);
        // memory: the allocation rate beside used and maximum heap.
        float allocation = FrameTelemetry.allocationMbPerSecond();
        Runtime runtime = Runtime.getRuntime();
        double gib = 1024.0 * 1024.0 * 1024.0;
        // Used heap is the allocated total minus free, not the maximum. Both are shown in GiB to
        // one decimal.
        double usedGib = (runtime.totalMemory() - runtime.freeMemory()) / gib;
        double maxGib = runtime.maxMemory() / gib;
        row(5, "memory",
                text(KEY + "memory.value", whole(allocation),
                        String.format(Locale.ROOT, "%.1f", usedGib),
                        String.format(Locale.ROOT, "%.1f", maxGib)),
                allocation <= 100f ? GOOD : allocation <= 400f ? PLAIN : BAD);

        // Widths are reset and remeasured from the new strings, so the card resizes to the current
        // content on each rebuild.
        labelWidth = 0;
        valueWidth = 0;
        for (int i = 0; i < ROWS; i++) {
            labelWidth = Math.max(labelWidth, font.width(labels[i]));
            valueWidth = Math.max(valueWidth, font.width(values[i]));
        }
    }

    private void row(final int index, final String key, final String value, final int colour) {
        labels[index] = text(KEY + key);
        values[index] = value;
        colours[index] = colour;
    }

    /**
     * Translates a key to plain text.
     *
     * @param key the translation key
     * @param args its format arguments
     * @return the translated text
     */
    private static String text(final String key, final Object... args) {
        return Component.translatable(key, args).getString();
    }

    private static String whole(final float value) {
        return Integer.toString(Math.round(value));
    }

    private static String tenth(final float value) {
        // Locale.ROOT: always a dot as the decimal separator.
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private void draw(final GuiGraphicsExtractor graphics, final Font font) {
        String title = text(KEY + "title");
        int width = Math.max(font.width(title), labelWidth + LABEL_GAP + valueWidth) + PAD * 2;
        // The height covers the title plus six rows: 5*2 + 10*7 + 2 = 82.
        int height = PAD * 2 + LINE * (1 + ROWS) + 2;

        OverlayCorner corner = GenesisCoreClientConfig.OVERLAY_CORNER.get();
        int x = corner.isRight() ? graphics.guiWidth() - MARGIN - width : MARGIN;
        int y = corner.isBottom() ? graphics.guiHeight() - MARGIN - height : MARGIN;

        PerfTheme.card(graphics, x, y, width, height,
                (float) GenesisCoreClientConfig.OVERLAY_OPACITY.getAsDouble());

        graphics.text(font, title, x + PAD, y + PAD, PerfTheme.ACCENT, false);
        graphics.fill(x + PAD, y + PAD + LINE - 1, x + width - PAD, y + PAD + LINE, PerfTheme.BORDER);

        // Rows start one line plus 2 px below the title, clear of the divider drawn just above.
        int rowY = y + PAD + LINE + 2;
        int valueRight = x + width - PAD;
        for (int i = 0; i < ROWS; i++) {
            graphics.text(font, labels[i], x + PAD, rowY, PerfTheme.MUTED, false);
            // Values are right-aligned to the inner right edge.
            graphics.text(font, values[i], valueRight - font.width(values[i]), rowY, colours[i], false);
            rowY += LINE;
        }
    }
}
