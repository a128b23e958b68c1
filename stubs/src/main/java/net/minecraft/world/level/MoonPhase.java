// Stand-in for Minecraft's MoonPhase: the eight phases in sky order, index 0 being the full moon.
package net.minecraft.world.level;

import net.minecraft.util.StringRepresentable;

public enum MoonPhase implements StringRepresentable {
    FULL_MOON("full_moon"),
    WANING_GIBBOUS("waning_gibbous"),
    THIRD_QUARTER("third_quarter"),
    WANING_CRESCENT("waning_crescent"),
    NEW_MOON("new_moon"),
    WAXING_CRESCENT("waxing_crescent"),
    FIRST_QUARTER("first_quarter"),
    WAXING_GIBBOUS("waxing_gibbous");

    /** How many phases make one cycle. */
    public static final int COUNT = values().length;

    private final String serializedName;

    MoonPhase(String serializedName) {
        this.serializedName = serializedName;
    }

    /** Position in the cycle, 0 (full) to 7. */
    public int index() {
        return ordinal();
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
