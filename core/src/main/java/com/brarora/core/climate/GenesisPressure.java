package com.brarora.core.climate;

import com.brarora.core.weather.GenesisWeather;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Air pressure, as a function of where you are and what the sky is doing.
 */
public final class GenesisPressure {

    /** Standard sea-level pressure in millibars. */
    public static final float SEA_LEVEL = 1013.25f;

    /** Pressure falls this many mb per block of altitude above sea level. */
    private static final float PER_BLOCK = 0.12f;

    /** Drop in mb at full rain level and full weather intensity. */
    public static final float STORM_DROP = 42f;

    /** Drop in mb at full wind. */
    private static final float WIND_DROP = 10f;

    /** Drop in mb at full thunder level. */
    private static final float THUNDER_DROP = 8f;

    /** Lowest pressure returned, in mb. */
    private static final float FLOOR = 860f;

    /** Highest pressure returned, in mb. */
    private static final float CEILING = 1060f;

    private GenesisPressure() {
    }

    /**
     * Sea-level pressure plus the altitude and weather signals,
     * clamped to {@code [FLOOR, CEILING]}.
     */
    public static float at(Level level, BlockPos pos) {
        // For example, 100 blocks above sea level in calm weather gives 1013.25 - 12 = 1001.25 mb.
        // Weather alone can take at most 60 mb off.
        return Mth.clamp(SEA_LEVEL + altitude(level, pos.getY()) + weather(level), FLOOR, CEILING);
    }

    /** The altitude signal: negative above sea level, positive below. */
    public static float altitude(Level level, int y) {
        // For example, 50 blocks below sea level gives +6 mb.
        return -(y - level.getSeaLevel()) * PER_BLOCK;
    }

    /** The weather signal: negative under rain, wind or thunder, zero when calm. Pure. */
    public static float weather(Level level) {
        // A partial tick of 1 reads the levels as of the current tick, without blending toward the
        // previous one.
        float precipitation = level.getRainLevel(1f) * GenesisWeather.intensity(level);
        float wind = GenesisWeather.wind(level);
        // Precipitation is squared, so half-strength rain drops only 10.5 mb, a quarter of the
        // full 42.
        return -(precipitation * precipitation * STORM_DROP + wind * WIND_DROP + level.getThunderLevel(1f) * THUNDER_DROP);
    }
}
