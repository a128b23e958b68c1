package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * The saved reports, listed for the in-game comparison picker. Fields it does
 * not know are ignored.
 */
final class BenchmarkHistory {
    /** One saved run: its summary, frame-time series and per-scene averages. */
    record Entry(String file, String started, String mode, String renderer, int score, float averageFps,
                 float low1, float[] series, List<String> sceneNames, float[] sceneFps) {
    }

    /** At most this many saved runs are listed. */
    private static final int KEPT = 24;

    private BenchmarkHistory() {
    }

    /** Newest first (file names sort by their timestamp), excluding {@code skip}. */
    static List<Entry> list(Path folder, @Nullable String skip) {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        List<Path> files;
        try (Stream<Path> listing = Files.list(folder)) {
            // The report name already carries the run's start, so sorting by
            // name orders by time.
            files = listing
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .sorted(Comparator.<Path, String>comparing(path -> path.getFileName().toString()).reversed())
                    /* Headroom beyond the cap, for the freshly written report
                       the exclusion is about to remove. */
                    .limit(KEPT + 1L)
                    .toList();
        } catch (IOException unreadable) {
            return List.of();
        }
        List<Entry> entries = new ArrayList<>();
        for (Path file : files) {
            String name = file.getFileName().toString();
            if (name.equals(skip) || entries.size() >= KEPT) {
                continue;
            }
            try {
                Entry entry = parse(name, Files.readString(file, StandardCharsets.UTF_8));
                if (entry != null) {
                    entries.add(entry);
                }
            } catch (IOException | RuntimeException unreadable) {
                GenesisCore.LOGGER.debug("Skipped benchmark report {}", name, unreadable);
            }
        }
        return entries;
    }

    /** Parses one report; {@code null} when it is not a readable result at all. */
    @Nullable
    static Entry parse(String file, String text) {
        JsonElement root = JsonParser.parseString(text);
        if (!root.isJsonObject()) {
            return null;
        }
        JsonObject json = root.getAsJsonObject();
        JsonObject summary = json.getAsJsonObject("summary");
        if (summary == null) {
            return null;
        }
        return new Entry(file,
                text(json, "started", file),
                text(json, "mode", "live"),
                text(json, "renderer", "?"),
                summary.has("score") ? summary.get("score").getAsInt() : 0,
                summary.has("average_fps") ? summary.get("average_fps").getAsFloat() : 0f,
                summary.has("low_1_fps") ? summary.get("low_1_fps").getAsFloat() : 0f,
                floats(json.getAsJsonArray("series_ms")),
                names(json.getAsJsonArray("scenes"), "name"),
                fps(json.getAsJsonArray("scenes")));
    }

    private static String text(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    private static List<String> names(@Nullable JsonArray scenes, String key) {
        List<String> names = new ArrayList<>();
        if (scenes != null) {
            for (var element : scenes) {
                names.add(text(element.getAsJsonObject(), key, "?"));
            }
        }
        return names;
    }

    /** Per-scene average fps, in scene order. */
    private static float[] fps(@Nullable JsonArray scenes) {
        float[] fps = new float[scenes != null ? scenes.size() : 0];
        for (int i = 0; i < fps.length; i++) {
            JsonObject scene = scenes.get(i).getAsJsonObject();
            fps[i] = scene.has("average_fps") ? scene.get("average_fps").getAsFloat() : 0f;
        }
        return fps;
    }

    private static float[] floats(@Nullable JsonArray array) {
        if (array == null) {
            return new float[0];
        }
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsFloat();
        }
        return values;
    }
}
