package com.brarora.core.climate;

import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;

/**
 * Supplies the world's current temperature offset.
 *
 * <p>The default {@link #NEUTRAL} contributes nothing, which preserves vanilla.
 */
@FunctionalInterface
public interface ClimateProvider {

    /**
     * Samples the temperature offset for a given moment.
     *
     * @param time           the current game-time instant
     * @param season         the season active at {@code time}
     * @param seasonProgress progress through that season in {@code [0, 1]}
     * @return           a temperature offset added to vanilla's per-biome value; {@code 0} for no change
     */
    float temperatureOffset(GenesisTime time, Season season, float seasonProgress);

    /** Contributes nothing; the world behaves exactly as vanilla. */
    ClimateProvider NEUTRAL = (time, season, progress) -> 0f;
}
