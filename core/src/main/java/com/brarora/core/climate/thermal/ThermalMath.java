package com.brarora.core.climate.thermal;

/**
 * The pure core of the room model.
 *
 * <p>Every function here takes plain numbers and returns plain numbers. The
 * flood fill that finds the room, its openings and its face composition is
 * in {@link ShelterScan}, which reaches the world only through its
 * {@link ShelterScan.Cells} interface.
 */
public final class ThermalMath {

    /** Radiant heat reaches no farther than this many blocks. */
    public static final int REACH = 6;
    private static final float REACH_SQ = REACH * REACH;

    /** Saturation limits of the radiant sum, hot and cold. */
    public static final float HEAT_CAP = 25F;
    public static final float COLD_CAP = 15F;

    /** The temperature an insulated room is pulled toward. */
    public static final float COMFORT = 18F;

    /** How far a fully insulated room is pulled toward comfort. */
    public static final float PASSIVE_PULL = 0.35F;

    public static final float ROOM_HEAT_SCALE = 2F;
    public static final float ROOM_HEAT_CAP = 20F;

    /** The exchange every opening has, even without wind. */
    public static final float BASE_EXCHANGE = 0.3F;
    /** Extra exchange per unit of wind for an opening facing into it. */
    public static final float WINDWARD_EXCHANGE = 1.5F;
    /** Extra exchange per unit of wind for any opening. */
    public static final float GUST_EXCHANGE = 0.25F;

    /** Wind chill at full wind and full exposure, in degrees. */
    public static final float WIND_CHILL = 8F;

    private ThermalMath() {}

    /** (1 - d²/r²)² / d² inside the reach, 0 past it; d² below 1 counts as 1. */
    public static float falloff(double distanceSq) {
        // Example: d² = 4 gives (1 − 4/36)² / 4 ≈ 0.198. At the reach, d² = 36, it gives 0.
        if (distanceSq >= REACH_SQ) return 0F;

        float falloff = 1F - (float) distanceSq / REACH_SQ;
        return (falloff * falloff) / (float) Math.max(1, distanceSq);
    }

    /** Soft clamp: tanh toward {@link #HEAT_CAP} above zero and {@link #COLD_CAP} below. */
    public static float saturate(float sum) {
        if (sum >= 0F) {
            // Example: a sum of 25 saturates to 25 · tanh(1) ≈ 19.0. The result never exceeds the
            // cap.
            return HEAT_CAP * (float) Math.tanh(sum / HEAT_CAP);
        }
        return -COLD_CAP * (float) Math.tanh(-sum / COLD_CAP);
    }

    /** The felt heat of a room's own sources, scaled by its volume, clamped. */
    public static float roomHeat(float sources, int cells) {
        if (cells <= 0 || sources == 0F) return 0F;

        // Example: sources 10 in 100 cells give 2 · 10 / 10 = 2. Rooms under eight cells count as
        // eight.
        float heat = ROOM_HEAT_SCALE * sources / (float) Math.sqrt(Math.max(cells, 8));
        return Math.max(-ROOM_HEAT_CAP, Math.min(ROOM_HEAT_CAP, heat));
    }

    /**
     * The exchange one opening adds. The step points from the room out of
     * the opening; an opening facing against the wind heading takes the
     * wind in and exchanges more.
     */
    public static float openingExchange(int stepX, int stepZ, double windX, double windZ, float windSpeed) {
        // Positive when the outward step points against the heading. Example: an opening facing
        // +x, wind heading −x at speed 1 gives 0.3 + 0.25 + 1.5 = 2.05.
        float windward = (float) -(stepX * windX + stepZ * windZ);
        return BASE_EXCHANGE + windSpeed * (GUST_EXCHANGE + WINDWARD_EXCHANGE * Math.max(0F, windward));
    }

    /**
     * The scan's exchange sum becomes draft = 1 - e^(-sum/s), with s growing
     * as the square root of the cell count: thirty-two cells give s = 1, and
     * rooms below sixteen cells count as sixteen.
     */
    public static float draft(float exchangeSum, int cells) {
        if (exchangeSum <= 0F) return 0F;

        // Example: 128 cells give s = 2. An exchange sum of 2 then gives draft 1 − e⁻¹ ≈ 0.63.
        float scale = (float) Math.sqrt(Math.max(cells, 16) / 32F);
        return 1F - (float) Math.exp(-exchangeSum / scale);
    }

    /** The indoor air: the outdoor mean pulled toward comfort by insulation. */
    public static float indoor(float outdoorMean, float insulation) {
        // Example: a mean of 0 at full insulation gives 0 + 18 · 0.35 = 6.3.
        return outdoorMean + (COMFORT - outdoorMean) * PASSIVE_PULL * clamp01(insulation);
    }

    /**
     * The walls' insulation: 0.8 for plain walls, raised by the wool share
     * and lowered by the glass share, clamped to [0.2, 1.0]. No faces at all
     * also counts as 0.8.
     */
    public static float insulation(int boundary, int glass, int wool) {
        if (boundary <= 0) return 0.8F;

        float glassFraction = (float) glass / boundary;
        float woolFraction = (float) wool / boundary;
        // Example: ten faces, five of them glass, give 0.8 − 0.3 = 0.5. All wool would give 1.2,
        // clamped to 1.0.
        return Math.max(0.2F, Math.min(1F,
                0.8F + 0.4F * woolFraction - 0.6F * glassFraction));
    }

    /**
     * Wind chill grows with wind and with how far the air is below twenty
     * degrees, and never drops below a fifth of its full strength.
     */
    public static float windChill(float airTemperature, float windSpeed) {
        // Example: air at 0 gives 20/20 = 1, full strength. Air at 20 or above is held at the 0.2
        // floor.
        float below = Math.max(0.2F, Math.min(1F, (COMFORT + 2F - airTemperature) / (COMFORT + 2F)));

        return WIND_CHILL * clamp01(windSpeed) * below;
    }

    private static float clamp01(float value) {
        return value < 0F ? 0F : Math.min(value, 1F);
    }

}
