package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Writes a run's score card, the figures of the report screen, as a plain text file beside the
 * benchmark reports.
 */
final class Scorecards {
    private static final String KEY = "gui.genesis_core.benchmark.";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss", Locale.ROOT);

    private Scorecards() {
    }

    /**
     * Builds the card on the caller's thread, in the game's language, and writes it on the IO
     * pool.
     *
     * @param result   the run
     * @param standard whether it flew the standard course rather than the player's world
     * @param saved    given the written file on the client thread; not called when writing fails
     */
    static void save(final BenchmarkResult result, final boolean standard, final Consumer<Path> saved) {
        Minecraft minecraft = Minecraft.getInstance();
        String card = card(result, standard);
        Path folder = BenchmarkFiles.folder(minecraft);
        Path file = folder.resolve("scorecard_" + STAMP.format(LocalDateTime.now()) + ".txt");

        Util.ioPool().execute(() -> {
            try {
                Files.createDirectories(folder);
                Files.writeString(file, card, StandardCharsets.UTF_8);
                GenesisCore.LOGGER.info("Genesis benchmark scorecard written to {}", file.toAbsolutePath());
                minecraft.execute(() -> saved.accept(file));
            } catch (IOException | RuntimeException ex) {
                GenesisCore.LOGGER.warn("Could not write the Genesis benchmark scorecard", ex);
            }
        });
    }

    /** The card's text: course, score and badge, verdict, subscores, stats, stages, frames. */
    private static String card(final BenchmarkResult result, final boolean standard) {
        StringBuilder out = new StringBuilder();
        line(out, text(standard ? "title.standard" : "title.world"));
        line(out, text("renderer", result.renderer()));
        line(out, "");
        line(out, text("score") + ": " + result.score() + " ("
                + text("badge", Component.translatable(ScoreBadge.of(result.score()).key())) + ")");
        line(out, Component.translatable(result.rating().key()).getString());
        // A subscore of 0 means the run had no CPU or GPU stages, shown as a dash like on screen.
        line(out, text("subscores", result.cpuScore() > 0 ? Integer.toString(result.cpuScore()) : "–",
                result.gpuScore() > 0 ? Integer.toString(result.gpuScore()) : "–", result.smoothness()));
        line(out, "");

        stat(out, "avg", Math.round(result.averageFps()) + " FPS");
        stat(out, "low1", Math.round(result.low1()) + " FPS");
        stat(out, "low01", Math.round(result.low01()) + " FPS");
        stat(out, "p99", millis(result.p99Ms()));
        stat(out, "p999", millis(result.p999Ms()));
        stat(out, "worst", millis(result.worstMs()));
        stat(out, "cpu", millis(result.cpuMs()));
        stat(out, "gpu", result.gpuMs() <= 0.0F ? "–" : millis(result.gpuMs()));
        stat(out, "gc", text("gc.value", result.gcPauses(), result.gcMillis()));
        stat(out, "alloc", Math.round(result.allocationMbs()) + " MB/s");
        line(out, "");

        float[] fps = result.sceneFps();
        List<String> names = result.sceneNames();
        for (int i = 0; i < fps.length; i++) {
            // Stages without a name are numbered from 1, as on the report screen.
            row(out, i < names.size() ? names.get(i) : "#" + (i + 1), Math.round(fps[i]) + " FPS");
        }
        line(out, text("footnote", result.frames(), String.format(Locale.ROOT, "%.1f", result.seconds())));
        return out.toString();
    }

    private static void stat(final StringBuilder out, final String stat, final String value) {
        row(out, text("stat." + stat), value);
    }

    private static void row(final StringBuilder out, final String label, final String value) {
        // Labels are padded so the values line up in a fixed-width font.
        line(out, String.format(Locale.ROOT, "%-20s %s", label, value));
    }

    private static String millis(final float value) {
        return String.format(Locale.ROOT, "%.1f ms", value);
    }

    private static void line(final StringBuilder out, final String text) {
        out.append(text).append('\n');
    }

    private static String text(final String key, final Object... args) {
        return Component.translatable(KEY + key, args).getString();
    }
}
