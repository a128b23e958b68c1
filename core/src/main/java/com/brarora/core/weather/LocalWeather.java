package com.brarora.core.weather;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * The weather at a particular place, resolved into one reading.
 *
 * @param kind the resolved weather kind at this point, see {@link #kindFor}.
 * @param precipitation the amount falling here, 0 to 1: the level's rain level times the
 *             weather intensity, or 0 where nothing falls.
 * @param wind the wind strength passed in, unchanged.
 * @param thunder the level's thunder level (0 to 1).
 * @param falling what the biome at this point lets fall, or NONE when it isn't raining.
 */
public record LocalWeather(WeatherKind kind, float precipitation, float wind, float thunder,
                           Biome.Precipitation falling) {

    /** The amount at or below which a point counts as clear. */
    private static final float DRY = 0.02F;

    /**
     * Resolves the weather at {@code pos} from the level's rain and thunder levels, the biome's
     * precipitation at the point, and the given intensity and wind.
     */
    public static LocalWeather of(Level level, BlockPos pos, float intensity, float wind) {
        // Partial tick 1.0 takes the current tick's level rather than one interpolated from the
        // previous tick.
        float rain = level.getRainLevel(1.0F);
        float thunder = level.getThunderLevel(1.0F);
        // The biome is only consulted while it is raining. Otherwise nothing falls anywhere.
        Biome.Precipitation falling = rain > 0.0F
                ? level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel())
                : Biome.Precipitation.NONE;
        // For example, rain 0.8 at intensity 0.5 gives 0.4, which resolves to LIGHT_RAIN.
        float precipitation = falling == Biome.Precipitation.NONE ? 0F : rain * intensity;
        return new LocalWeather(kindFor(falling, precipitation, wind, thunder), precipitation, wind, thunder, falling);
    }

    /**
     * Picks the weather kind for the given precipitation type, amount, wind and thunder level.
     */
    public static WeatherKind kindFor(Biome.Precipitation falling, float precipitation, float wind, float thunder) {
        // DRY is inclusive: exactly 0.02 still counts as clear.
        if (falling == Biome.Precipitation.NONE || precipitation <= DRY) return WeatherKind.CLEAR;
        if (falling == Biome.Precipitation.SNOW) {
            // Thunder, or heavy snow in strong wind, makes a blizzard.
            if (thunder > 0.5F || precipitation > 0.75F && wind > 0.6F) return WeatherKind.BLIZZARD;
            return precipitation > 0.55F ? WeatherKind.HEAVY_SNOW : WeatherKind.SNOW;
        }
        // Thunder is checked before amount, so a thunder level above 0.5 makes any rain above DRY
        // a STORM.
        if (thunder > 0.5F) return WeatherKind.STORM;
        if (precipitation > 0.75F) return WeatherKind.HEAVY_RAIN;
        if (precipitation > 0.45F) return WeatherKind.RAIN;
        return precipitation > 0.2F ? WeatherKind.LIGHT_RAIN : WeatherKind.DRIZZLE;
    }
}
