package com.brarora.core.weather;

/**
 * The wind heading shared by everything that drifts with the weather.
 *
 * <p>A pure function of the {@code gameTime}, so every side computes the same heading with no sync.
 */
public final class GenesisWind
{
    private GenesisWind()
    {
    }

    /**
     * The drift angle, in radians, at {@code gameTime} ticks: a slow steady turn plus two small
     * sine wobbles.
     */
    public static double angle(long gameTime)
    {
        // Ticks to seconds, at 20 ticks per second. The steady term turns one radian every 240 s,
        // so a full circle takes about 1508 s, roughly 25 minutes.
        var t = gameTime / 20D;

        return t / 240D
                + Math.sin(t / 95D) * 0.2D
                + Math.sin(t / 37D + 1.3D) * 0.08D;
    }

    /** The unit heading's X component. */
    public static double headingX(long gameTime)
    {
        // The angle grows without bound. cos and sin take care of the wrap.
        return Math.cos(angle(gameTime));
    }

    /** The unit heading's Z component. */
    public static double headingZ(long gameTime)
    {
        return Math.sin(angle(gameTime));
    }
}
