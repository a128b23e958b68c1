package com.brarora.core.client.perf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * A scripted stage of the benchmark.
 *
 * <p>{@link #rain()} and {@link #thunder()} set the weather the stage runs in.</p>
 */
public interface BenchmarkScene {

	Component label();

	/** World rain level of the stage, 0 clear skies up to {@code 1} full rain. */
	default float rain() {
		// Clear skies unless a stage overrides this.
		return 0.0F;
	}

	/** Thunder level of the stage, 0 no thunder up to 1 full thunder. */
	default float thunder() {
		// No thunder unless overridden, even in a stage that sets rain.
		return 0.0F;
	}

	/** Called once on entering the stage. */
	default void begin(Minecraft minecraft) {
	}

	/** Called per tick, {@code sceneTick} is the stage tick from 0. */
	default void tick(Minecraft minecraft, ClientLevel level, LocalPlayer player, int sceneTick) {
	}

	/** Called on leaving the stage. */
	default void end(Minecraft minecraft) {
	}
}
