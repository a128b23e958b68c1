package com.brarora.core.client.perf;

import java.util.Locale;

/** The stages of the benchmark probe. */
public enum BenchmarkStage {
	/**
	 * Arguments are the GPU flag, rain and thunder. Only STORM and COSMOS are flagged GPU bound.
	 */
	VALLEY(false, 0.0F, 0.0F),
	CROWD(false, 0.0F, 0.0F),
	LIGHTS(false, 0.0F, 0.0F),
	BLAST(false, 0.0F, 0.0F),
	/**
	 * The only stage with weather, at full rain and thunder.
	 */
	STORM(true, 1.0F, 1.0F),
	COSMOS(true, 0.0F, 0.0F);

	private final boolean gpu;
	private final float rain;
	private final float thunder;

	BenchmarkStage(boolean gpu, float rain, float thunder) {
		this.gpu = gpu;
		this.rain = rain;
		this.thunder = thunder;
	}

	/** Whether the stage is GPU bound rather than CPU bound. */
	public boolean gpu() {
		return this.gpu;
	}

	/** World rain level the stage brings along. */
	public float rain() {
		return this.rain;
	}

	/** Thunder level the stage brings along. */
	public float thunder() {
		return this.thunder;
	}

	/** Whether the stage runs at night. */
	public boolean night() {
		return this == STORM || this == COSMOS;
	}

	/** The lowercase name of the stage. */
	public String id() {
		// STORM gives storm.
		return name().toLowerCase(Locale.ROOT);
	}
}
