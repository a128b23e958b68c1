/*
 * Shows the diagnostics of a finished benchmark run on a centred card. init sizes the card, the
 * graph and its vertical scale from the trace and result, then adds the comparison arrows and the
 * close button. Each frame, extractRenderState draws the header, the graph, the selection line,
 * the cost bar and the comparison row. Clicks on the graph set selectedSpike and selectedFrame,
 * which the next draw reads. The arrows move compared through the saved history, and both the
 * graph's comparison line and the delta row read that value.
 */
package com.brarora.core.client.perf;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The read-out of the last run: the frame-time graph with every spike and
 * scene change on it, a breakdown of a clicked frame or spike, the
 * average-frame cost bar, and a comparison against one of the player's
 * previous saved runs, with deltas.
 */
public final class BenchmarkDiagnosticsScreen extends Screen {

    /**
     * Prefix for this screen's translation keys; BENCH below is the shared benchmark prefix used
     * for the close label and suspect names.
     */
    private static final String KEY = "gui.genesis_core.benchmark.diag.";

    private static final String BENCH = "gui.genesis_core.benchmark.";

    /**
     * PARTS and PART_COLOURS are indexed together by the breakdown share index in drawCost, so
     * both must hold at least as many entries as the shares array.
     */
    private static final String[] PARTS = {"chunks", "render", "genesis", "tick", "gc", "other"};
    private static final int[] PART_COLOURS = {0xFF6FC3DF, 0xFF9D8CFF, 0xFFE8C170, 0xFF7FD18A, 0xFFFF6B6B, 0xFF5A6270};
    private static final int COMPARE = 0xFFB48CFF;
    private static final int MEAN = 0xB0FFFFFF;

    private final @Nullable Screen parent;
    private final BenchmarkResult result;
    private final List<SpikeReport.Spike> spikes;
    private final RunTrace trace;
    /** Saved runs, newest first, for the comparison picker. */
    private final List<BenchmarkHistory.Entry> history;

    /** -1 compares against nothing; otherwise an index into {@link #history}. */
    private int compared = -1;

    /**
     * Index into the trace of the frame marked on the graph, or -1 when nothing is picked; select
     * sets it together with selectedSpike.
     */
    private int selectedFrame = -1;
    private SpikeReport.@Nullable Spike selectedSpike;

    /**
     * Layout in screen pixels, computed in init and read by drawing and click handling.
     */
    private int left;
    private int top;
    private int cardW;
    private int cardH;
    private int graphX;
    private int graphY;
    private int graphW;
    private int graphH;
    /** The frame time at the graph's top edge. */
    private float scaleMs = 20f;

    public BenchmarkDiagnosticsScreen(@Nullable Screen parent, BenchmarkResult result, List<SpikeReport.Spike> spikes, RunTrace trace) {
        super(Component.translatable(KEY + "title"));
        this.parent = parent;
        this.result = result;
        this.spikes = List.copyOf(spikes);
        this.trace = trace;
        // Read from disk once here, leaving out the report named by lastFile so the run just saved
        // is not offered as its own comparison.
        this.history = BenchmarkHistory.list(BenchmarkFiles.folder(Minecraft.getInstance()), BenchmarkFiles.lastFile());
        if (!this.history.isEmpty()) {
            // Compare against the newest saved run by default.
            this.compared = 0;
        }
    }

    @Override
    protected void init() {
        // The card is at most 520 by 330 and keeps an 8 px margin on smaller windows; the graph
        // gets what is left after 190 px of rows below it, but never less than 56 px.
        this.cardW = Math.min(this.width - 16, 520);
        this.cardH = Math.min(this.height - 16, 330);
        this.left = (this.width - this.cardW) / 2;
        this.top = (this.height - this.cardH) / 2;
        this.graphX = this.left + 34;
        this.graphY = this.top + 30;
        this.graphW = this.cardW - 44;
        this.graphH = Math.max(56, this.cardH - 190);

        // The scale is three times the average frame, at least 10.416667 ms and at least 1.4 times
        // the p99, capped at 120 ms; a 5 ms average and a 20 ms p99 give max(15, 10.42) = 15, then
        // max(15, 28) = 28, so spikes up to the p99 stay inside the plot.
        float average = this.trace.breakdown().frame();
        this.scaleMs = Math.max(average * 3f, 10.416667f);
        this.scaleMs = Math.max(this.scaleMs, this.result.p99Ms() * 1.4f);
        this.scaleMs = Math.min(this.scaleMs, 120f);

        // Same y as the comparison row drawn in extractRenderState, so the arrows sit to the left
        // of its label at left + 56.
        int rowY = this.graphY + this.graphH + 64;
        Button prev = this.addRenderableWidget(Button.builder(Component.literal("\u25c0"), button -> cycle(-1))
                .bounds(this.left + 10, rowY, 18, 16).build());
        // With zero or one saved run, cycling cannot reach a different entry, so both arrows are
        // disabled.
        prev.active = this.history.size() > 1;
        Button next = this.addRenderableWidget(Button.builder(Component.literal("\u25b6"), button -> cycle(1))
                .bounds(this.left + 32, rowY, 18, 16).build());
        next.active = this.history.size() > 1;

        this.addRenderableWidget(Button.builder(Component.translatable(BENCH + "close"), button -> this.onClose())
                .bounds(this.left + this.cardW - 88, this.top + this.cardH - 24, 80, 18).build());
    }

    /**
     * Wraps in both directions: with three saved runs and compared at 0, a step of -1 gives
     * floorMod(-1, 3) = 2, the oldest listed run.
     */
    private void cycle(int step) {
        if (this.history.isEmpty()) {
            return;
        }
        this.compared = Math.floorMod(this.compared + step, this.history.size());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn first and super runs last, so the buttons render over the card and
        // graph.
        PerfTheme.panel(graphics, this.left, this.top, this.cardW, this.cardH);
        graphics.text(this.font, this.title, this.left + 10, this.top + 9, PerfTheme.ACCENT, false);
        String summary = Component.translatable(KEY + "summary", this.result.score(),
                Math.round(this.result.averageFps()), Math.round(this.result.low1()), this.result.renderer()).getString();
        graphics.text(this.font, summary, this.left + this.cardW - 10 - this.font.width(summary), this.top + 9, PerfTheme.MUTED, false);

        drawGraph(graphics, mouseX, mouseY);

        int y = this.graphY + this.graphH + 6;
        drawSelection(graphics, y);
        drawCost(graphics, y + 14);
        drawComparison(graphics, this.graphY + this.graphH + 64);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Maps a frame time to a y inside the plot and clamps anything above scaleMs to the top edge;
     * with scaleMs 20 and graphH 100, 10 ms gives share 0.5 and y = graphY + 50, while 0 ms lands
     * on the bottom edge.
     */
    private int yOf(float millis) {
        float share = Math.min(1f, millis / this.scaleMs);
        return this.graphY + this.graphH - Math.round(share * this.graphH);
    }

    private void drawGraph(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.fill(this.graphX, this.graphY, this.graphX + this.graphW, this.graphY + this.graphH, 0x40000000);

        // Trace times are divided by this length to place x; the 1 ms floor avoids dividing by
        // zero on an empty trace.
        float length = Math.max(1f, this.trace.lengthMs());
        int count = this.trace.count();

        // Scene bands first, each named, with odd-numbered scenes shaded.
        int sceneFrom = 0;
        // Runs one past the last frame so the final scene's band is flushed when i equals count; a
        // band spans from its first frame's time to its last frame's (i - 1). With no frames the
        // loop does not run.
        for (int i = 1; i <= count; i++) {
            if (i != count && this.trace.sceneAt(i) == this.trace.sceneAt(sceneFrom)) {
                continue;
            }
            int x0 = this.graphX + Math.round(this.trace.timeAt(sceneFrom) / length * this.graphW);
            int x1 = this.graphX + Math.round(this.trace.timeAt(i - 1) / length * this.graphW);
            int scene = this.trace.sceneAt(sceneFrom);
            if ((scene & 1) == 1) {
                graphics.fill(x0, this.graphY, x1, this.graphY + this.graphH, 0x14FFFFFF);
            }
            // Scenes without a listed name are shown as '#' followed by their index.
            String name = scene < this.trace.sceneNames().size() ? this.trace.sceneNames().get(scene) : "#" + scene;
            graphics.text(this.font, PerfTheme.fit(this.font, name, Math.max(0, x1 - x0 - 4)),
                    x0 + 2, this.graphY + 2, PerfTheme.MUTED, false);
            sceneFrom = i;
        }

        // Reference lines for 60 and 144 fps.
        reference(graphics, 1000f / 60f, "60");
        reference(graphics, 1000f / 144f, "144");
        String top = String.format(Locale.ROOT, "%.0f ms", this.scaleMs);
        graphics.text(this.font, top, this.graphX - 4 - this.font.width(top), this.graphY, PerfTheme.MUTED, false);

        // The peak of every pixel column, filled down to the plot bottom.
        float[] peaks = this.trace.peaks(this.graphW);
        for (int column = 0; column < this.graphW; column++) {
            float value = peaks[column];
            // Columns with no positive peak are left empty rather than drawn as a zero-height bar.
            if (value <= 0f) {
                continue;
            }
            int y = yOf(value);
            // Peaks at or above the 60 fps frame time are BAD, at or above the 144 fps time WARN,
            // and faster ones ACCENT. The fill beneath reuses the colour's RGB with alpha forced
            // to 0x50, so the solid 1 px top line stands out.
            int colour = value >= 1000f / 60f ? PerfTheme.BAD : (value >= 1000f / 144f ? PerfTheme.WARN : PerfTheme.ACCENT);
            graphics.fill(this.graphX + column, y, this.graphX + column + 1, this.graphY + this.graphH, 0x50000000 | (colour & 0xFFFFFF));
            graphics.fill(this.graphX + column, y, this.graphX + column + 1, y + 1, colour);
        }

        // The run's average, then the compared run's, over the fills.
        line(graphics, this.trace.series(Math.max(2, this.graphW / 3)), MEAN);
        BenchmarkHistory.Entry other = comparedEntry();
        if (other != null && other.series().length > 1) {
            line(graphics, other.series(), COMPARE);
        }

        // Spike markers along the top edge, the selected one brighter.
        for (SpikeReport.Spike spike : this.spikes) {
            // Markers are 3 px wide and sit just above the plot, which is why mouseClicked accepts
            // clicks up to 5 px above graphY.
            int x = this.graphX + Math.round((float) spike.atMillis() / length * this.graphW);
            int colour = spike == this.selectedSpike ? PerfTheme.TEXT : PerfTheme.BAD;
            graphics.fill(x - 1, this.graphY - 4, x + 2, this.graphY - 1, colour);
        }

        // The bound check skips the -1 default as well as any index past the trace.
        if (this.selectedFrame >= 0 && this.selectedFrame < count) {
            int x = this.graphX + Math.round(this.trace.timeAt(this.selectedFrame) / length * this.graphW);
            graphics.fill(x, this.graphY, x + 1, this.graphY + this.graphH, 0xC0FFFFFF);
        }
        if (mouseX >= this.graphX && mouseX < this.graphX + this.graphW && mouseY >= this.graphY && mouseY < this.graphY + this.graphH) {
            graphics.fill(mouseX, this.graphY, mouseX + 1, this.graphY + this.graphH, 0x40FFFFFF);
        }
    }

    private void reference(GuiGraphicsExtractor graphics, float millis, String label) {
        // A reference line that would fall above the plot is skipped rather than clamped onto the
        // top edge.
        if (millis > this.scaleMs) {
            return;
        }
        int y = yOf(millis);
        // Dashes are 3 px drawn and 3 px gap, and the last dash is clipped to the plot's right
        // edge.
        for (int x = this.graphX; x < this.graphX + this.graphW; x += 6) {
            graphics.fill(x, y, Math.min(x + 3, this.graphX + this.graphW), y + 1, 0x60FFFFFF);
        }
        graphics.text(this.font, label, this.graphX - 4 - this.font.width(label), y - 4, PerfTheme.MUTED, false);
    }

    private void line(GuiGraphicsExtractor graphics, float[] values, int colour) {
        int previous = -1;
        for (int column = 0; column < this.graphW; column++) {
            // Stretches any series length across graphW columns: with 150 values on a 450 px
            // graph, column 100 reads index 100 * 150 / 450 = 33. A value of zero or less breaks
            // the line, so gaps are not bridged.
            int index = column * values.length / this.graphW;
            float value = values[Math.min(index, values.length - 1)];
            if (value <= 0f) {
                previous = -1;
                continue;
            }
            int y = yOf(value);
            // Connecting verticals keep a steep ramp from reading as dashed.
            int from = previous < 0 ? y : previous;
            graphics.fill(this.graphX + column, Math.min(from, y), this.graphX + column + 1, Math.max(from, y) + 1, colour);
            previous = y;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // The hit area reaches 5 px above the graph to include the spike markers, and a hit
        // consumes the click so the widgets do not also receive it.
        if (mx >= this.graphX && mx < this.graphX + this.graphW && my >= this.graphY - 5 && my < this.graphY + this.graphH) {
            select((float) mx);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** Picks the spike marker nearest the click, or just the frame under it. */
    private void select(float mouseX) {
        float length = Math.max(1f, this.trace.lengthMs());
        SpikeReport.Spike nearest = null;
        // A spike is picked only within 5 px of the click; because the test is <=, a later spike
        // at equal distance wins.
        float best = 5f;
        for (SpikeReport.Spike spike : this.spikes) {
            float x = this.graphX + (float) spike.atMillis() / length * this.graphW;
            float distance = Math.abs(x - mouseX);
            if (distance <= best) {
                best = distance;
                nearest = spike;
            }
        }
        this.selectedSpike = nearest;
        // Without a nearby spike, the click's x is turned back into milliseconds for the trace's
        // frameNear, so a click inside the graph replaces the selection rather than clearing it.
        this.selectedFrame = nearest != null ? nearest.frame() : this.trace.frameNear((mouseX - this.graphX) / this.graphW * length);
    }

    /** The drill-down line: the clicked frame or spike, stated plainly. */
    private void drawSelection(GuiGraphicsExtractor graphics, int y) {
        Component line;
        int colour = PerfTheme.TEXT;
        if (this.selectedSpike != null) {
            SpikeReport.Spike spike = this.selectedSpike;
            // The spike line carries its time in seconds, the frame time, the suspect's translated
            // name and the milliseconds charged to that suspect, plus the collector name in
            // parentheses only when it is present and non-empty.
            line = Component.translatable(KEY + "spike",
                    seconds(spike.atMillis()), millis(spike.frameMs()),
                    Component.translatable(BENCH + "suspect." + spike.suspect().id()),
                    millis(cause(spike)),
                    spike.gcName() != null && !spike.gcName().isEmpty() ? " (" + spike.gcName() + ")" : "");
            colour = PerfTheme.WARN;
        } else if (this.selectedFrame >= 0 && this.selectedFrame < this.trace.count()) {
            int scene = this.trace.sceneAt(this.selectedFrame);
            // The frame's fps divides by its time floored at 0.01 ms, so a zero-length frame
            // cannot divide by zero.
            line = Component.translatable(KEY + "frame",
                    seconds(this.trace.timeAt(this.selectedFrame)), millis(this.trace.frameAt(this.selectedFrame)),
                    Math.round(1000f / Math.max(0.01f, this.trace.frameAt(this.selectedFrame))),
                    scene < this.trace.sceneNames().size() ? this.trace.sceneNames().get(scene) : "#" + scene);
        } else {
            // With no selection the line shows a hint, or a no-spikes notice when the report has
            // none; the spike count is passed either way.
            line = Component.translatable(this.spikes.isEmpty() ? KEY + "no_spikes" : KEY + "hint", this.spikes.size());
            colour = PerfTheme.MUTED;
        }
        graphics.text(this.font, PerfTheme.fit(this.font, line.getString(), this.cardW - 20), this.left + 10, y, colour, false);
    }

    /**
     * Returns the milliseconds attributed to the suspected cause from the matching field, with
     * UNKNOWN falling back to the whole frame time. The switch expression must stay exhaustive, so
     * a new suspect needs a case here.
     */
    private static float cause(SpikeReport.Spike spike) {
        return switch (spike.suspect()) {
            case CHUNKS -> spike.chunkMs();
            case GENESIS -> spike.genesisMs();
            case GC -> spike.gcMs();
            case SERVER -> spike.serverMs();
            case TICK -> spike.tickMs();
            case RENDER -> spike.renderMs();
            case GPU -> spike.gpuMs();
            case UNKNOWN -> spike.frameMs();
        };
    }

    private void drawCost(GuiGraphicsExtractor graphics, int y) {
        graphics.text(this.font, Component.translatable(KEY + "cost"), this.left + 10, y, PerfTheme.MUTED, false);
        float[] shares = this.trace.breakdown().shares();
        int barX = this.left + 10;
        int barW = this.cardW - 20;
        int x = barX;
        for (int i = 0; i < shares.length; i++) {
            // Each part's width is its share of the bar rounded to pixels, and the last part takes
            // whatever remains so rounding leaves no gap at the right end. A width of zero or less
            // is not drawn. For example, three shares of 0.333 on 100 px give 33, 33 and 34.
            int w = i == shares.length - 1 ? barX + barW - x : Math.round(shares[i] * barW);
            if (w > 0) {
                graphics.fill(x, y + 11, x + w, y + 18, PART_COLOURS[i]);
            }
            x += w;
        }
        int legendX = barX;
        int legendY = y + 22;
        for (int i = 0; i < shares.length; i++) {
            String label = Component.translatable(KEY + "part." + PARTS[i]).getString() + " " + Math.round(shares[i] * 100) + "%";
            int w = this.font.width(label) + 14;
            // A legend entry that would run past the bar's right edge starts a new row 10 px
            // lower, back at the bar's left.
            if (legendX + w > barX + barW) {
                legendX = barX;
                legendY += 10;
            }
            graphics.fill(legendX, legendY + 1, legendX + 6, legendY + 7, PART_COLOURS[i]);
            graphics.text(this.font, label, legendX + 9, legendY, PerfTheme.TEXT, false);
            legendX += w + 6;
        }
    }

    private BenchmarkHistory.@Nullable Entry comparedEntry() {
        // Returns null both for -1 and for an index past the list, so callers need only a null
        // check.
        return this.compared >= 0 && this.compared < this.history.size() ? this.history.get(this.compared) : null;
    }

    private void drawComparison(GuiGraphicsExtractor graphics, int y) {
        BenchmarkHistory.Entry other = comparedEntry();
        int x = this.left + 56;
        if (other == null) {
            graphics.text(this.font, Component.translatable(KEY + "compare.none"), x, y + 4, PerfTheme.MUTED, false);
            return;
        }
        // Replacing 'T' with a space and cutting to 16 characters keeps the date, hours and
        // minutes of a LocalDateTime string.
        String when = other.started().replace('T', ' ');
        if (when.length() > 16) {
            when = when.substring(0, 16);
        }
        Component label = Component.translatable(KEY + "compare", when, other.renderer(),
                Component.translatable(KEY + "mode." + other.mode()), other.score());
        graphics.fill(x, y + 7, x + 6, y + 9, COMPARE);
        graphics.text(this.font, PerfTheme.fit(this.font, label.getString(), this.cardW - 76), x + 9, y + 4, PerfTheme.TEXT, false);

        // Score, average and 1% low changes against the compared run.
        int delta = this.result.score() - other.score();
        float fps = this.result.averageFps() - other.averageFps();
        float low = this.result.low1() - other.low1();
        String change = Component.translatable(KEY + "delta", signed(delta), signed(Math.round(fps)), signed(Math.round(low))).getString();
        graphics.text(this.font, change, x + 9, y + 16, delta >= 0 ? PerfTheme.GOOD : PerfTheme.BAD, false);

        // The graph legend for the average line.
        graphics.fill(x, y + 30, x + 6, y + 31, MEAN);
        graphics.text(this.font, Component.translatable(KEY + "legend"), x + 9, y + 27, PerfTheme.MUTED, false);
    }

    /**
     * Positives get an explicit plus; zero and negatives print as they are.
     */
    private static String signed(long value) {
        return value > 0 ? "+" + value : Long.toString(value);
    }

    private static String seconds(double millis) {
        return String.format(Locale.ROOT, "%.1f", millis / 1_000d);
    }

    private static String millis(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // The parent may be null, in which case no screen is shown afterwards.
        this.minecraft.setScreen(this.parent);
    }

}
