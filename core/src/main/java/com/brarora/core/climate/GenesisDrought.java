package com.brarora.core.climate;

import com.brarora.core.weather.GenesisWeather;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * How dry a place <em>is</em> — temporarily — as opposed to how dry it was built to be.
 *
 * <p>Downfall answers the second question and is a constant per biome. This class combines the
 * world's run of dry days with a place's humidity.
 */
public final class GenesisDrought {

    /** Dry days at which the world counts as {@link #worldDryness fully dry}. */
    public static final float FULL_DROUGHT_DAYS = 12f;

    /** Humidity at or below which a drought has no effect. */
    private static final float ARID_FLOOR = 0.25f;

    private GenesisDrought() {
    }

    /** The world's dry days as a fraction of {@link #FULL_DROUGHT_DAYS}, in {@code [0, 1]}. */
    public static float worldDryness(Level level) {
        // For example, 6 dry days give 0.5, and 24 give 1. A negative count clamps to 0.
        return Mth.clamp(GenesisWeather.dryDays(level) / FULL_DROUGHT_DAYS, 0f, 1f);
    }

    /**
     * How much of this place's moisture has been drawn down, in {@code [0, 1]}.
     * {@code 0} is untouched.
     */
    public static float at(Level level, BlockPos pos) {
        float dryness = worldDryness(level);
        // With no dryness the humidity lookup is skipped.
        return dryness <= 0f ? 0f : dryness * bite(GenesisTemperature.humidityAt(level, pos));
    }

    /**
     * How hard a drought bites a place with this much moisture:
     * {@code 0} at or below {@link #ARID_FLOOR}, {@code 1} at full humidity.
     */
    public static float bite(float humidity) {
        // For example, a humidity of 0.625 gives 0.375 / 0.75 = 0.5.
        return Mth.clamp((humidity - ARID_FLOOR) / (1f - ARID_FLOOR), 0f, 1f);
    }
}
