package com.brarora.core.client.perf;

import java.util.Locale;

/**
 * The band a score lands in, checked from the highest minimum down.
 */
public enum ScoreBadge {
    /**
     * Constants must stay in descending minimum order, because of() returns the first band whose
     * minimum is met.
     */
    TITANIUM(2000, 0xFFD9E4F0, 0xFF8FA3B8),
    GOLD(1200, 0xFFFFD66B, 0xFFC8962C),
    SILVER(600, 0xFFE3E6EA, 0xFF9AA0A8),
    BRONZE(0, 0xFFE0A070, 0xFF9A5E34);

    private final int minimum;
    private final int light;
    private final int dark;

    ScoreBadge(final int minimum, final int light, final int dark) {
        this.minimum = minimum;
        this.light = light;
        this.dark = dark;
    }

    /** @return the lowest score this band covers */
    public int minimum() {
        return minimum;
    }

    /** @return the light face of the medal */
    public int light() {
        return light;
    }

    /** @return the shaded face of the medal */
    public int dark() {
        return dark;
    }

    /** @return the band's translation key */
    public String key() {
        return "gui.genesis_core.benchmark.badge." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * @param score a Genesis Score
     * @return the band that score lands in
     */
    public static ScoreBadge of(final int score) {
        for (ScoreBadge badge : values()) {
            if (score >= badge.minimum) {
                return badge;
            }
        }
        // This is only reached for negative scores, since BRONZE covers 0 and above.
        return BRONZE;
    }
}
