package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.jspecify.annotations.Nullable;

/**
 * The machine's kept benchmark result.
 *
 * <p>Persisted once per machine in the config folder, not per world. Storage
 * is one Java {@link Properties} file - everything kept is strings.
 *
 * @param version      the course revision that earned this number;
 *                     {@link #current} decides whether it may be read
 * @param score        the whole-number score
 * @param averageFps   average FPS
 * @param low1         worst 1% of frames
 * @param cpuMs        CPU frame time
 * @param gpuMs        GPU frame time
 * @param genesisMs    the share of the cost attributed to Genesis
 * @param chunkMs      the share of the cost attributed to chunks
 * @param renderer     the renderer of this run
 * @param measuredAt   when the run was measured
 * @param standard     whether the run flew the standard course rather than
 *                     a world run
 * @param cpuScore     the CPU score of the run
 * @param gpuScore     the GPU score of the run
 */
public record BenchmarkProfile(
        int version, int score, float averageFps, float low1,
        float cpuMs, float gpuMs, float genesisMs, float chunkMs,
        String renderer, String measuredAt,
        boolean standard, int cpuScore, int gpuScore) {

    /** The course revision a profile must carry to be read. */
    public static final int COURSE_VERSION = 2;

    public static final String FILE = "genesis-benchmark-profile.properties";

    /** The loaded (or just-finished) profile - null on a machine that has not
     *  run the benchmark yet.
     */
    private static volatile @Nullable BenchmarkProfile current;
    private static volatile boolean loaded;
    private static volatile @Nullable Path location;

    /** Whether the GPU was clearly the longer pole. */
    public boolean gpuBound() {
        // A 15% margin: with 10 ms of CPU time the GPU must exceed 11.5 ms. A missing GPU time,
        // read back as 0, never counts as GPU-bound.
        return gpuMs > 0f && gpuMs > cpuMs * 1.15f;
    }

    /** Whether this profile was earned on the current course revision. */
    public boolean current() {
        return version == COURSE_VERSION;
    }

    /** Folds a finished run and its cost breakdown into a profile. */
    public static BenchmarkProfile of(
            BenchmarkResult result, CostBreakdown breakdown, String when, boolean standard) {
        return new BenchmarkProfile(
                COURSE_VERSION, result.score(), result.averageFps(), result.low1(),
                result.cpuMs(), result.gpuMs(),
                breakdown.genesis(), breakdown.chunks(),
                result.renderer(), when, standard,
                result.cpuScore(), result.gpuScore());
    }

    /**
     * Decides whether a fresh profile may replace the kept one.
     *
     * <p>A standard-course result always replaces; a world result only
     * replaces when nothing is kept, the kept one is not from the standard
     * course, or the kept one is from an older course revision.
     */
    public static boolean supersedes(@Nullable BenchmarkProfile held, BenchmarkProfile fresh) {
        // A kept standard result of the current revision blocks a world result; a fresh standard
        // result always wins.
        return fresh.standard() || held == null || !held.standard() || !held.current();
    }

    /** The on-disk shape. */
    public Properties toProperties() {
        var out = new Properties();
        out.setProperty("version", Integer.toString(version));
        out.setProperty("score", Integer.toString(score));
        // Three decimals under Locale.ROOT always write '.', which Float.parseFloat reads back in
        // any locale.
        out.setProperty("average_fps", number(averageFps));
        out.setProperty("low1", number(low1));
        out.setProperty("cpu_ms", number(cpuMs));
        out.setProperty("gpu_ms", number(gpuMs));
        out.setProperty("genesis_ms", number(genesisMs));
        out.setProperty("chunk_ms", number(chunkMs));
        out.setProperty("renderer", renderer);
        out.setProperty("measured_at", measuredAt);
        // Reading treats any value other than "world" as standard.
        out.setProperty("course", standard ? "standard" : "world");
        out.setProperty("cpu_score", Integer.toString(cpuScore));
        out.setProperty("gpu_score", Integer.toString(gpuScore));
        return out;
    }

    /** Null for a malformed file - an old file must not crash a boot. */
    public static @Nullable BenchmarkProfile fromProperties(Properties props) {
        // A missing score, average_fps, low1 or cpu_ms makes trim throw, and any parse failure
        // lands in the catch too. Keys with defaults may be absent; a missing version reads as 0,
        // which get then hides as not current.
        try {
            return new BenchmarkProfile(
                    Integer.parseInt(props.getProperty("version", "0").trim()),
                    Integer.parseInt(props.getProperty("score").trim()),
                    Float.parseFloat(props.getProperty("average_fps").trim()),
                    Float.parseFloat(props.getProperty("low1").trim()),
                    Float.parseFloat(props.getProperty("cpu_ms").trim()),
                    Float.parseFloat(props.getProperty("gpu_ms", "0").trim()),
                    Float.parseFloat(props.getProperty("genesis_ms", "0").trim()),
                    Float.parseFloat(props.getProperty("chunk_ms", "0").trim()),
                    props.getProperty("renderer", "?"),
                    props.getProperty("measured_at", ""),
                    !"world".equals(props.getProperty("course", "standard").trim()),
                    Integer.parseInt(props.getProperty("cpu_score", "0").trim()),
                    Integer.parseInt(props.getProperty("gpu_score", "0").trim()));
        } catch (RuntimeException malformed) {
            return null;
        }
    }

    private static String number(float value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    // === The on-disk store ===
    //
    // The machine holds one profile. put overwrites and creates the folder,
    // get misses quietly, and a broken file is treated as no file.

    public static void locate(Path configFolder) {
        // Clears the cache so the next get reads from the new location.
        location = configFolder.resolve(FILE);
        loaded = false;
    }

    /** The kept profile, read from disk on first use and cached after. */
    public static @Nullable BenchmarkProfile get() {
        if (!loaded) {
            // Set before reading, so a missing or broken file is read once and not retried until
            // locate is called again.
            loaded = true;
            current = read(location);
        }
        // A profile from an older course revision is not handed out.
        var profile = current;
        // current itself may hold an older revision; only this accessor filters it out.
        return profile != null && profile.current() ? profile : null;
    }

    /**
     * Keeps {@code profile} only if it {@link #supersedes} the kept one.
     *
     * @return whether it was kept
     */
    public static boolean offer(BenchmarkProfile profile) {
        // The kept file must be read first, or a still-null current would let any world result
        // overwrite a standard one on disk.
        if (!loaded) {
            get();
        }
        // Gets the raw cached profile, so an outdated one can be replaced even by a world run.
        if (!supersedes(current, profile)) {
            return false;
        }
        put(profile);
        return true;
    }

    public static void put(BenchmarkProfile profile) {
        // Kept in memory first, so with no location or a failed write the profile still holds for
        // this session.
        current = profile;
        loaded = true;
        var file = location;
        if (file == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                profile.toProperties().store(out,
                        "Genesis benchmark result (course " + profile.version() + ")");
            }
        } catch (IOException failed) {
            GenesisCore.LOGGER.warn("Could not keep the benchmark profile", failed);
        }
    }

    private static @Nullable BenchmarkProfile read(@Nullable Path file) {
        // No file reads as no run, not as an error.
        if (file == null || !Files.isRegularFile(file)) {
            return null;
        }
        var props = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            props.load(in);
        } catch (IOException unreadable) {
            // An unreadable file is treated like a missing one.
            return null;
        }
        return fromProperties(props);
    }
}
