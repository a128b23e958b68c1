// Stand-in for Minecraft's Biome: a climate (temperature, downfall, whether anything falls) and what falls where.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    /** What falls from the sky in a biome at a place. */
    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }

    /** A biome's climate. The mod reads {@code climateSettings.downfall} reflectively, so both names matter. */
    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
    }

    /** Below this temperature precipitation falls as snow. */
    private static final float SNOW_BELOW = 0.15F;
    /** Height above sea level where air starts cooling with altitude. */
    private static final int COOLING_STARTS_ABOVE_SEA = 17;
    /** Temperature lost per block above that height. */
    private static final float COOLING_PER_BLOCK = 0.05F / 40.0F;

    private final ClimateSettings climateSettings;

    public Biome(ClimateSettings climateSettings) {
        this.climateSettings = climateSettings;
    }

    public boolean hasPrecipitation() {
        return climateSettings.hasPrecipitation();
    }

    public float getBaseTemperature() {
        return climateSettings.temperature();
    }

    /** The climate after modifiers; this stand-in has none, so it is the biome's own. */
    public ClimateSettings getModifiedClimateSettings() {
        return climateSettings;
    }

    /** The base temperature, cooled with altitude high above sea level. */
    private float getHeightAdjustedTemperature(BlockPos pos, int seaLevel) {
        int above = pos.getY() - (seaLevel + COOLING_STARTS_ABOVE_SEA);
        return above > 0 ? getBaseTemperature() - above * COOLING_PER_BLOCK : getBaseTemperature();
    }

    /** The temperature at a place (the mod's mixin adds its seasonal offset to this one). */
    private float getTemperature(BlockPos pos, int seaLevel) {
        return getHeightAdjustedTemperature(pos, seaLevel);
    }

    /** Nothing where the biome has no precipitation, otherwise snow where it is cold enough and rain elsewhere. */
    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation()) {
            return Precipitation.NONE;
        }
        return getTemperature(pos, seaLevel) < SNOW_BELOW ? Precipitation.SNOW : Precipitation.RAIN;
    }

    @Override
    public String toString() {
        return "Biome" + climateSettings;
    }
}
