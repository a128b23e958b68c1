package com.brarora.core.client.perf;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * One benchmark. The {@link #score} is the geometric mean over the stages of a blend of average FPS
 * and 1% low. When the run carries per stage GPU flags, the score is also split into a CPU score and
 * a GPU score. Smoothness is how much of the run came as smooth frames, judged against the median
 * frame time of each stage. The average, the 1% and 0.1% lows, the frame time percentiles and CPU
 * and GPU time back it up. {@link #rating} names the dominant limit. The {@link #summary()} folds
 * everything into one line.
 */
public record BenchmarkResult(
	int score,
	float averageFps,
	float low1,
	float low01,
	float p99Ms,
	float p999Ms,
	float worstMs,
	float cpuMs,
	float gpuMs,
	long gcPauses,
	long gcMillis,
	float allocationMbs,
	float[] sceneFps,
	List<String> sceneNames,
	float[] sceneLow1,
	int cpuScore,
	int gpuScore,
	int smoothness,
	int frames,
	double seconds,
	String renderer,
	Rating rating
) {
	/** What the run tells about the machine, used to pick the verdict line. */
	public enum Rating {
		EXCELLENT(PerfTheme.GOOD),
		SMOOTH_144(PerfTheme.GOOD),
		SMOOTH_60(PerfTheme.TEXT),
		STUTTER(PerfTheme.WARN),
		GPU_BOUND(PerfTheme.BAD),
		CPU_MEMORY_BOUND(PerfTheme.BAD);

		private final int colour;

		Rating(int colour) {
			this.colour = colour;
		}

		public int colour() {
			return this.colour;
		}

		/** Lang key of the verdict line. */
		public String key() {
			// SMOOTH_144 gives the key ending in rating.smooth_144.
			return "gui.genesis_core.benchmark.rating." + name().toLowerCase(Locale.ROOT);
		}
	}

	/** Compact constructor that stores private copies of the arrays and makes the names immutable. */
	public BenchmarkResult {
		// Arrays are cloned here and again in the accessors, so no caller can change a stored
		// result.
		sceneFps = sceneFps.clone();
		sceneNames = List.copyOf(sceneNames);
		sceneLow1 = sceneLow1.clone();
	}

	/** The FPS per stage. */
	public float[] sceneFps() {
		return this.sceneFps.clone();
	}

	/** The 1% lows FPS per stage. */
	public float[] sceneLow1() {
		return this.sceneLow1.clone();
	}

	/**
	 * Builds a result from the absolute frame times. {@code frameMillis[0..count)} is the run.
	 *
	 * @param frameMillis  frame latency per frame, or null if the run was degenerate
	 * @param count        number of captured frames in {@code frameMillis}
	 * @param sceneStart   sample index where each stage starts, plus a closing end index
	 * @param seconds      run duration in seconds
	 */
	public static BenchmarkResult of(float @Nullable [] frameMillis, int count, int[] sceneStart, double seconds, double cpuMs, double gpuMs, long gcPauses, long gcMillis, long allocatedBytes, String renderer) {
		return of(frameMillis, count, sceneStart, List.of(), seconds, cpuMs, gpuMs, gcPauses, gcMillis, allocatedBytes, renderer);
	}

	/** Same as above, with the stage names of the run attached. */
	public static BenchmarkResult of(float @Nullable [] frameMillis, int count, int[] sceneStart, List<String> sceneNames, double seconds, double cpuMs, double gpuMs, long gcPauses, long gcMillis, long allocatedBytes, String renderer) {
		return of(frameMillis, count, sceneStart, sceneNames, null, seconds, cpuMs, gpuMs, gcPauses, gcMillis, allocatedBytes, renderer);
	}

	/** Same as above, {@code gpuScenes} flags the GPU bound stages, null leaves CPU and GPU score off. */
	public static BenchmarkResult of(float @Nullable [] frameMillis, int count, int[] sceneStart, List<String> sceneNames, boolean @Nullable [] gpuScenes, double seconds, double cpuMs, double gpuMs, long gcPauses, long gcMillis, long allocatedBytes, String renderer) {
		// sceneStart carries one closing index, so n + 1 entries make n stages. An empty array
		// gives none.
		int scenes = Math.max(0, sceneStart.length - 1);
		if (frameMillis == null || count <= 0) {
			// A run without frames scores zero and rates as STUTTER, but keeps its GC counts and
			// duration.
			return new BenchmarkResult(0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, gcPauses, gcMillis, 0.0F, new float[scenes], sceneNames, new float[scenes], 0, 0, 0, 0, seconds, renderer, Rating.STUTTER);
		}

		// Average FPS over the whole run.
		double sum = 0.0;
		for (int i = 0; i < count; i++) {
			sum += frameMillis[i];
		}

		float averageFps = (float) (count * 1000.0 / sum);

		// Lows, percentiles and the worst frame over the frame times of the run.
		float[] sorted = Arrays.copyOf(frameMillis, count);
		Arrays.sort(sorted);
		float low1 = lowFps(sorted, count, 0.01);
		float low01 = lowFps(sorted, count, 0.001);
		float p99 = percentile(sorted, count, 0.99);
		float p999 = percentile(sorted, count, 0.999);
		float worst = sorted[count - 1];

		// Per stage average FPS, its own 1% low and the time that came as smooth frames.
		float[] perScene = new float[scenes];
		float[] perSceneLow1 = new float[scenes];
		double smoothMillis = 0.0;
		for (int scene = 0; scene < scenes; scene++) {
			// Clamping turns out of range or reversed bounds into an empty stage rather than an
			// exception.
			int from = Math.clamp(sceneStart[scene], 0, count);
			int to = Math.clamp(sceneStart[scene + 1], from, count);
			double time = 0.0;
			for (int i = from; i < to; i++) {
				time += frameMillis[i];
			}

			// An empty stage gets 0 FPS, which sceneScore skips.
			perScene[scene] = time <= 0.0 ? 0.0F : (float) ((to - from) * 1000.0 / time);
			if (to > from) {
				float[] window = Arrays.copyOfRange(frameMillis, from, to);
				Arrays.sort(window);
				perSceneLow1[scene] = lowFps(window, window.length, 0.01);

				// A frame is smooth when it stays within twice the median, and never below a 144 FPS frame.
				float smooth = Math.max(window[window.length / 2] * 2.0F, 1000.0F / 144.0F);
				for (float frame : window) {
					if (frame <= smooth) {
						smoothMillis += frame;
					}
				}
			}
		}

		// Bytes to MiB per second.
		float allocationMbs = seconds <= 0.0 ? 0.0F : (float) (allocatedBytes / (1024.0 * 1024.0) / seconds);

		// The score is the stage score over all stages; without stages it falls back to a weighted
		// mix of the average and the lows.
		int stageScore = sceneScore(perScene, perSceneLow1, null, false);
		// Example of the fallback: average 100, 1% low 60, 0.1% low 40 give (50 + 21 + 6) * 10 =
		// 770.
		int score = stageScore > 0 ? stageScore : Math.round((averageFps * 0.50F + low1 * 0.35F + low01 * 0.15F) * 10.0F);

		// CPU and GPU scores over the stages flagged accordingly.
		int cpuScore = gpuScenes == null ? 0 : sceneScore(perScene, perSceneLow1, gpuScenes, false);
		int gpuScore = gpuScenes == null ? 0 : sceneScore(perScene, perSceneLow1, gpuScenes, true);

		// Share of the run's time spent in smooth frames, in percent.
		int smoothness = scenes == 0 || sum <= 0.0 ? 0 : (int) Math.round(Math.clamp(smoothMillis / sum, 0.0, 1.0) * 100.0);

		Rating rating = rate(averageFps, low1, (float) cpuMs, (float) gpuMs, seconds <= 0.0 ? 0.0F : (float) (gcMillis / seconds), allocationMbs);
		return new BenchmarkResult(score, averageFps, low1, low01, p99, p999, worst, (float) cpuMs, (float) gpuMs, gcPauses, gcMillis, allocationMbs, perScene, sceneNames, perSceneLow1, cpuScore, gpuScore, smoothness, count, seconds, renderer, rating);
	}

	/**
	 * Geometric mean over the counted stages of a blend of average FPS and 1% low, times 10. With
	 * {@code gpuScenes} set, only the stages whose flag equals {@code gpu} count.
	 */
	static int sceneScore(float[] fps, float[] low, boolean @Nullable [] gpuScenes, boolean gpu) {
		double log = 0.0;
		int count = 0;
		for (int i = 0; i < fps.length; i++) {
			// Stages with no FPS, or beyond the end of the flag array, are left out.
			if (fps[i] <= 0.0F || gpuScenes != null && (i >= gpuScenes.length || gpuScenes[i] != gpu)) {
				continue;
			}

			// A stage has its score from the mean FPS and the 1% low, so a stutter stage pays for its
			// misses and a smooth one keeps its mean FPS.
			double score = 0.7 * fps[i] + 0.3 * (low[i] > 0.0F ? low[i] : fps[i]);
			log += Math.log(score);
			count++;
		}

		// Stages of 100 and 400 give a geometric mean of 200, a score of 2000.
		return count == 0 ? 0 : (int) Math.round(Math.exp(log / count) * 10.0);
	}

	/** Picks the dominant limit from the absolute numbers a run carries. */
	static Rating rate(float averageFps, float low1, float cpuMs, float gpuMs, float gcMillisPerSecond, float allocationMbs) {
		// The checks run in order and the first match wins.
		float stability = averageFps <= 0.0F ? 0.0F : low1 / averageFps;
		boolean memoryPressure = gcMillisPerSecond > 20.0F || allocationMbs > 600.0F;
		if (averageFps >= 144.0F && stability >= 0.7F && !memoryPressure) {
			return Rating.EXCELLENT;
		}

		if (averageFps >= 144.0F && low1 >= 72.0F) {
			return Rating.SMOOTH_144;
		}

		if (memoryPressure && stability < 0.6F) {
			return Rating.CPU_MEMORY_BOUND;
		}

		if (averageFps >= 60.0F && stability < 0.4F) {
			return Rating.STUTTER;
		}

		if (averageFps >= 60.0F && low1 >= 40.0F) {
			return Rating.SMOOTH_60;
		}

		// GPU bound needs a measured GPU time more than 15% above the CPU time.
		if (gpuMs > 0.0F && gpuMs > cpuMs * 1.15F) {
			return Rating.GPU_BOUND;
		}

		return averageFps >= 60.0F ? Rating.STUTTER : Rating.CPU_MEMORY_BOUND;
	}

	/** FPS of the worst {@code share} of the frames, "1% low" at 0.01, "0.1% low" at 0.001. */
	static float lowFps(float[] sortedAscending, int frames, double share) {
		// Always at least one frame. 500 frames at 0.01 average the 5 slowest.
		int count = Math.max(1, (int) Math.ceil(frames * share));
		double sum = 0.0;
		for (int i = frames - count; i < frames; i++) {
			sum += sortedAscending[i];
		}

		return sum <= 0.0 ? 0.0F : (float) (count * 1000.0 / sum);
	}

	/** The frame time value at the requested share of the sorted frame times. */
	static float percentile(float[] sortedAscending, int frames, double share) {
		// Nearest rank: 1000 frames at 0.99 give index 989. The clamp keeps tiny runs in range.
		int index = (int) Math.ceil(frames * share) - 1;
		return sortedAscending[Math.clamp(index, 0, frames - 1)];
	}

	/** One line summing up the result. */
	public String summary() {
		return String.format(Locale.ROOT, "score %d, avg %.1f FPS, 1%% low %.1f, 0.1%% low %.1f, p99 %.2f ms, p99.9 %.2f ms, worst %.2f ms, CPU %.2f ms, GPU %.2f ms, GC %d pauses / %d ms, %.0f MB/s, %d frames in %.1f s on %s: %s", this.score, this.averageFps, this.low1, this.low01, this.p99Ms, this.p999Ms, this.worstMs, this.cpuMs, this.gpuMs, this.gcPauses, this.gcMillis, this.allocationMbs, this.frames, this.seconds, this.renderer, this.rating);
	}
}
