package com.brarora.core.client.perf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The spikes of a run: every frame that took at least the configured factor times the run's
 * average frame time, with the part of the frame most likely behind it. Also writes them out with
 * the result, as the saved report's JSON and CSV.
 */
public final class SpikeReport {
    /** What a spike is blamed on, in the order ties are settled. */
    public enum Suspect {
        CHUNKS, GENESIS, GC, SERVER, TICK, RENDER, GPU, UNKNOWN;

        /** @return the lower-case name, as used in translation keys and the saved reports */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * One spike frame and what its parts cost.
     *
     * @param frame     the frame's index in the run
     * @param atMillis  when it ended, in milliseconds from the first frame's end
     * @param frameMs   the whole frame
     * @param chunkMs   chunk uploads
     * @param genesisMs Genesis's own code
     * @param gcMs      collector pauses charged to the frame
     * @param serverMs  the integrated server's latest tick
     * @param tickMs    the client tick loop
     * @param renderMs  the render path, net of {@code genesisMs}
     * @param gpuMs     GPU time, 0 without a reading
     * @param gcName    the collector behind {@code gcMs}, or null when none paused
     * @param stage     the stage it was taken in, an index into the run's scene names
     * @param suspect   what the spike is blamed on
     */
    public record Spike(int frame, double atMillis, float frameMs, float chunkMs, float genesisMs,
                        float gcMs, float serverMs, float tickMs, float renderMs, float gpuMs,
                        @Nullable String gcName, int stage, Suspect suspect) {
    }

    /**
     * The largest part must cover at least this share of the spike frame to be blamed. Below a
     * third no part explains the frame on its own, and the spike goes to UNKNOWN.
     */
    private static final float MEANINGFUL = 1.0F / 3.0F;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .serializeSpecialFloatingPointValues().create();

    private SpikeReport() {
    }

    /**
     * @param columns the run's frames
     * @param factor  how many times the average frame time a spike takes at least
     * @return the spike frames, in run order
     */
    static List<Spike> find(final FrameColumns columns, final float factor) {
        int count = columns.count;
        double sum = 0.0;
        for (int i = 0; i < count; i++) {
            sum += columns.frame[i];
        }
        List<Spike> spikes = new ArrayList<>();
        // Without measured time every frame would pass the bar, so a run averaging 0 has none.
        if (sum <= 0.0) {
            return spikes;
        }
        float bar = (float) (sum / count) * factor;
        Suspect[] suspects = Suspect.values();
        for (int i = 0; i < count; i++) {
            float frame = columns.frame[i];
            if (frame < bar) {
                continue;
            }
            // As in CostBreakdown, the render column holds Genesis's slice, which is taken out.
            float render = Math.max(0.0F, columns.render[i] - columns.genesis[i]);
            // In Suspect order, so the index of the largest part is its suspect and ties go to
            // the earlier one.
            float[] parts = {columns.chunks[i], columns.genesis[i], columns.gc[i], columns.server[i],
                    columns.tick[i], render, columns.gpu[i]};
            int largest = 0;
            for (int part = 1; part < parts.length; part++) {
                if (parts[part] > parts[largest]) {
                    largest = part;
                }
            }
            Suspect suspect = parts[largest] >= frame * MEANINGFUL ? suspects[largest] : Suspect.UNKNOWN;
            // The same time base as RunTrace: the first frame's end is 0.
            double at = (columns.endNanos[i] - columns.endNanos[0]) / 1.0e6;
            // The scene is stored as a byte; the mask reads indices up to 255 back unwrapped.
            spikes.add(new Spike(i, at, frame, parts[0], parts[1], parts[2], parts[3], parts[4], render,
                    parts[6], columns.gcName[i], columns.scene[i] & 0xFF, suspect));
        }
        return spikes;
    }

    /** @return the suspect most spikes blame, the earlier one on a tie, or null without spikes */
    public static @Nullable Suspect leading(final List<Spike> spikes) {
        Suspect lead = null;
        int most = 0;
        // An EnumMap iterates in Suspect order, so the strict comparison keeps the earlier on a tie.
        for (Map.Entry<Suspect, Integer> entry : tally(spikes).entrySet()) {
            if (entry.getValue() > most) {
                lead = entry.getKey();
                most = entry.getValue();
            }
        }
        return lead;
    }

    /** @return how many spikes blame each suspect; suspects no spike blames are absent */
    public static Map<Suspect, Integer> tally(final List<Spike> spikes) {
        Map<Suspect, Integer> tally = new EnumMap<>(Suspect.class);
        for (Spike spike : spikes) {
            tally.merge(spike.suspect(), 1, Integer::sum);
        }
        return tally;
    }

    /**
     * The saved report, as {@link BenchmarkHistory#parse} reads it back.
     *
     * @param result    the run's figures
     * @param spikes    its spikes
     * @param factor    the spike factor they were found with
     * @param started   when the run was saved, ISO local date-time
     * @param version   the game version
     * @param mods      noted mods, each "id version"
     * @param mode      "standard" or "world"
     * @param series    the mean frame time of each slice of the run, in ms
     * @param breakdown the run's average frame cost
     * @param sections  the render phases' totals, already JSON, or null when not timed
     * @return the report JSON
     */
    static String json(final BenchmarkResult result, final List<Spike> spikes, final float factor,
                       final String started, final String version, final List<String> mods,
                       final String mode, final float[] series, final CostBreakdown breakdown,
                       final @Nullable String sections) {
        JsonObject root = new JsonObject();
        root.addProperty("started", started);
        root.addProperty("mode", mode);
        root.addProperty("renderer", result.renderer());
        root.addProperty("version", version);
        JsonArray modList = new JsonArray();
        mods.forEach(modList::add);
        root.add("mods", modList);

        JsonObject summary = new JsonObject();
        summary.addProperty("score", result.score());
        summary.addProperty("rating", result.rating().name().toLowerCase(Locale.ROOT));
        summary.addProperty("cpu_score", result.cpuScore());
        summary.addProperty("gpu_score", result.gpuScore());
        summary.addProperty("smoothness", result.smoothness());
        summary.addProperty("average_fps", result.averageFps());
        summary.addProperty("low_1_fps", result.low1());
        summary.addProperty("low_01_fps", result.low01());
        summary.addProperty("p99_ms", result.p99Ms());
        summary.addProperty("p999_ms", result.p999Ms());
        summary.addProperty("worst_ms", result.worstMs());
        summary.addProperty("cpu_ms", result.cpuMs());
        summary.addProperty("gpu_ms", result.gpuMs());
        summary.addProperty("gc_pauses", result.gcPauses());
        summary.addProperty("gc_ms", result.gcMillis());
        summary.addProperty("allocation_mb_s", result.allocationMbs());
        summary.addProperty("frames", result.frames());
        summary.addProperty("seconds", result.seconds());
        root.add("summary", summary);

        JsonArray seriesMs = new JsonArray();
        for (float value : series) {
            seriesMs.add(value);
        }
        root.add("series_ms", seriesMs);

        // Scenes past the end of the names, or of the lows, get a placeholder name and no low.
        List<String> names = result.sceneNames();
        float[] fps = result.sceneFps();
        float[] lows = result.sceneLow1();
        JsonArray scenes = new JsonArray();
        for (int i = 0; i < fps.length; i++) {
            JsonObject scene = new JsonObject();
            scene.addProperty("name", stageName(names, i));
            scene.addProperty("average_fps", fps[i]);
            scene.addProperty("low_1_fps", i < lows.length ? lows[i] : 0.0F);
            scenes.add(scene);
        }
        root.add("scenes", scenes);

        JsonObject cost = new JsonObject();
        cost.addProperty("frame_ms", breakdown.frame());
        cost.addProperty("cpu_ms", breakdown.cpu());
        cost.addProperty("gpu_ms", breakdown.gpu());
        cost.addProperty("chunk_ms", breakdown.chunks());
        cost.addProperty("render_ms", breakdown.render());
        cost.addProperty("genesis_ms", breakdown.genesis());
        cost.addProperty("tick_ms", breakdown.tick());
        cost.addProperty("server_ms", breakdown.server());
        cost.addProperty("gc_ms", breakdown.gc());
        cost.addProperty("other_ms", breakdown.other());
        root.add("breakdown", cost);
        if (sections != null) {
            root.add("sections", JsonParser.parseString(sections));
        }

        root.addProperty("spike_factor", factor);
        JsonArray list = new JsonArray();
        for (Spike spike : spikes) {
            JsonObject entry = new JsonObject();
            entry.addProperty("frame", spike.frame());
            entry.addProperty("at_ms", spike.atMillis());
            entry.addProperty("stage", stageName(names, spike.stage()));
            entry.addProperty("frame_ms", spike.frameMs());
            entry.addProperty("chunk_ms", spike.chunkMs());
            entry.addProperty("genesis_ms", spike.genesisMs());
            entry.addProperty("gc_ms", spike.gcMs());
            entry.addProperty("server_ms", spike.serverMs());
            entry.addProperty("tick_ms", spike.tickMs());
            entry.addProperty("render_ms", spike.renderMs());
            entry.addProperty("gpu_ms", spike.gpuMs());
            entry.addProperty("gc_name", spike.gcName());
            entry.addProperty("suspect", spike.suspect().id());
            list.add(entry);
        }
        root.add("spikes", list);
        return GSON.toJson(root);
    }

    /**
     * @param spikes     the spikes
     * @param sceneNames the names their stage indices point into
     * @return a header line, then one line per spike
     */
    static String csv(final List<Spike> spikes, final List<String> sceneNames) {
        StringBuilder out = new StringBuilder("frame,at_ms,stage,frame_ms,chunk_ms,genesis_ms,gc_ms,"
                + "server_ms,tick_ms,render_ms,gpu_ms,gc_name,suspect\n");
        for (Spike spike : spikes) {
            // Text fields are quoted, so a comma in a stage name cannot shift the columns.
            out.append(spike.frame()).append(',')
                    .append(String.format(Locale.ROOT, "%.1f,", spike.atMillis()))
                    .append(quote(stageName(sceneNames, spike.stage()))).append(',')
                    .append(String.format(Locale.ROOT, "%.3f,%.3f,%.3f,%.3f,%.3f,%.3f,%.3f,%.3f,",
                            spike.frameMs(), spike.chunkMs(), spike.genesisMs(), spike.gcMs(),
                            spike.serverMs(), spike.tickMs(), spike.renderMs(), spike.gpuMs()))
                    .append(spike.gcName() == null ? "" : quote(spike.gcName())).append(',')
                    .append(spike.suspect().id()).append('\n');
        }
        return out.toString();
    }

    private static String stageName(final List<String> names, final int stage) {
        // Stages without a name are numbered from 1, as on the report screen.
        return stage >= 0 && stage < names.size() ? names.get(stage) : "#" + (stage + 1);
    }

    private static String quote(final String text) {
        // CSV doubles a quote inside a quoted field: a"b becomes "a""b".
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
