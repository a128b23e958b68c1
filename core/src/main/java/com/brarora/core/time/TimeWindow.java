/*
 * Weighs a point in the day against named time windows, returning values from 0 to 1 computed from
 * day progress and sunrise and sunset moments. DAY ramps linearly across a band of ±0.035 around
 * each of the two moments, and NIGHT is its complement. TWILIGHT_HOURS and AFTERGLOW are
 * triangular peaks measured around the wrapped day circle, with AFTERGLOW shifted outward from
 * sunrise and sunset.
 */
package com.brarora.core.time;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;

public enum TimeWindow implements StringRepresentable {

    ANY,

    DAY,

    NIGHT,

    TWILIGHT_HOURS,

    AFTERGLOW;

    private static final double TWILIGHT = 0.035;

    private static final double AFTERGLOW_OFFSET = 1.5;

    public float weight(final double dayProgress, final double sunrise, final double sunset) {
        return switch (this) {
            case ANY -> 1.0F;
            case DAY -> (float) day(dayProgress, sunrise, sunset);
            case NIGHT -> (float) (1.0 - day(dayProgress, sunrise, sunset));
            case TWILIGHT_HOURS -> (float) Math.max(peak(dayProgress, sunrise), peak(dayProgress, sunset));
            // The peaks sit 1.5 × 0.035 = 0.0525 before sunrise and after sunset.
            case AFTERGLOW -> (float) Math.max(peak(dayProgress, sunrise - AFTERGLOW_OFFSET * TWILIGHT), peak(dayProgress, sunset + AFTERGLOW_OFFSET * TWILIGHT));
        };
    }

    private static double day(final double dayProgress, final double sunrise, final double sunset) {
        // For sunrise 0.25, rising is 0 at 0.215, 0.5 at 0.25 and 1 at 0.285. Unlike peak, this
        // ramp does not wrap around the day boundary.
        final double rising = Mth.clamp((dayProgress - (sunrise - TWILIGHT)) / (2.0 * TWILIGHT), 0.0, 1.0);

        final double setting = Mth.clamp((sunset + TWILIGHT - dayProgress) / (2.0 * TWILIGHT), 0.0, 1.0);

        return Math.min(rising, setting);
    }

    /**
     * Falls from 1 at the moment to 0 at distance 0.07, measured the short way around the day:
     * moment 0.98 and progress 0.01 give a distance of 0.03 and a weight of about 0.571.
     */
    private static double peak(final double dayProgress, final double moment) {
        final double wrapped = wrap(moment);

        double distance = Math.abs(dayProgress - wrapped);
        distance = Math.min(distance, 1.0 - distance);

        return Mth.clamp(1.0 - distance / (2.0 * TWILIGHT), 0.0, 1.0);
    }

    private static double wrap(final double moment) {
        return moment - Math.floor(moment);
    }

    public static final Codec<TimeWindow> CODEC = StringRepresentable.fromEnum(TimeWindow::values);

    @Override
    public String getSerializedName() {
        // TWILIGHT_HOURS serializes as "twilight"; every other constant serializes as its
        // lowercase name.
        return this == TWILIGHT_HOURS ? "twilight" : name().toLowerCase(Locale.ROOT);
    }
}
