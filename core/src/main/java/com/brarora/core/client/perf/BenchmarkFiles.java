/*
 * Builds a run's JSON and CSV reports on the calling thread, then writes both under
 * genesis/benchmarks on the IO pool. After writing, it records the JSON file name in lastFile for
 * the history list to skip. It then returns to the client thread to post a chat message with a
 * clickable link to the folder. A write failure is only logged.
 */
package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.util.Util;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;

/** Writes finished reports to {@code genesis/benchmarks/} off the render thread. */
final class BenchmarkFiles {
    /** The most recently written report's file name, comparisons skip it. */
    private static volatile @Nullable String lastFile;

    /**
     * Volatile because the IO pool writes it and the client thread reads it; null until the first
     * report of the session is written.
     */
    static @Nullable String lastFile() {
        return lastFile;
    }

    /** The reports folder — created on first write, listed (if present) by the history. */
    static Path folder(Minecraft minecraft) {
        return minecraft.gameDirectory.toPath().resolve("genesis").resolve("benchmarks");
    }

    /**
     * Stamps have one-second resolution, so two reports saved in the same second share names and
     * the later write replaces the earlier files.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss", Locale.ROOT);
    // Mods whose versions are noted in the report when present.
    private static final String[] NOTED = {
            "genesis_core", "genesis_horizon", "genesis_atlas", "sodium", "embeddium", "iris", "oculus",
            "immediatelyfast", "ferritecore", "modernfix", "entityculling", "moreculling", "c2me"
    };

    private BenchmarkFiles() {
    }

    /** Serializes on the caller's thread, writes on the IO pool. */
    static void save(Minecraft minecraft,
                     BenchmarkResult result,
                     List<SpikeReport.Spike> spikes,
                     float factor,
                     RunTrace trace,
                     boolean standard,
                     @Nullable String sections) {
        LocalDateTime now = LocalDateTime.now();
        String stamp = STAMP.format(now);

        List<String> mods = new ArrayList<>();
        // Only mods that are actually loaded are recorded, each as its id followed by its version.
        for (String id : NOTED) {
            ModList.get().getModContainerById(id).ifPresent(container ->
                    mods.add(id + " " + container.getModInfo().getVersion()));
        }
        // Everything the IO task needs is turned into strings here, so the pool task does not read
        // the trace or result.
        String json = SpikeReport.json(result, spikes, factor, now.toString(),
                SharedConstants.getCurrentVersion().name(), mods, standard ? "standard" : "world",
                trace.series(150), trace.breakdown(), sections);
        String csv = SpikeReport.csv(spikes, result.sceneNames());
        Path folder = folder(minecraft);

        Util.ioPool().execute(() -> {
            try {
                Files.createDirectories(folder);
                Path jsonFile = folder.resolve("benchmark_" + stamp + ".json");
                Path csvFile = folder.resolve("benchmark_" + stamp + ".csv");
                Files.writeString(jsonFile, json, StandardCharsets.UTF_8);
                // Set once the JSON exists but before the CSV is written, so a CSV failure still
                // leaves it naming the new report.
                lastFile = jsonFile.getFileName().toString();
                Files.writeString(csvFile, csv, StandardCharsets.UTF_8);
                GenesisCore.LOGGER.info("Genesis benchmark report written to {}", jsonFile.toAbsolutePath());
                // The chat message is posted through minecraft.execute so it runs on the client
                // thread rather than the IO pool.
                minecraft.execute(() -> announce(minecraft, folder, jsonFile, spikes.size()));
            } catch (IOException | RuntimeException ex) {
                // RuntimeException is caught too, so any failure is logged instead of escaping
                // into the pool.
                GenesisCore.LOGGER.warn("Could not write the Genesis benchmark report", ex);
            }
        });
    }

    /** Tells the player where the report landed. */
    private static void announce(Minecraft minecraft, Path folder, Path file, int spikes) {
        LocalPlayer player = minecraft.player;
        // With no player, for example after leaving the world, no message is sent, but the report
        // stays on disk.
        if (player == null) {
            return;
        }
        String absolute = folder.toAbsolutePath().toString();
        // The shown name replaces .json with .{json,csv} to stand for both files; clicking opens
        // the folder, and hovering shows its absolute path.
        Component link = Component.literal(file.getFileName().toString().replace(".json", ".{json,csv}"))
                .withStyle(style -> style.withUnderlined(true).withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent.OpenFile(absolute))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(absolute))));
        player.sendSystemMessage(Component.translatable(
                "gui.genesis_core.benchmark.saved", link, spikes).withStyle(ChatFormatting.GRAY));
    }
}
