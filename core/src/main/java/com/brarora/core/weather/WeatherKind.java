package com.brarora.core.weather;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.Nullable;

/**
 * The discrete weather states Genesis distinguishes, each with a typical intensity on a shared
 * 0–1 scale.
 */
public enum WeatherKind implements StringRepresentable {
    /** No precipitation. */
    CLEAR(0.0F),
    /** Fine, faint rain. */
    DRIZZLE(0.12F),
    /** Light rain. */
    LIGHT_RAIN(0.35F),
    /** Ordinary rain. */
    RAIN(0.6F),
    /** A hard downpour. */
    HEAVY_RAIN(0.85F),
    /** Thunder and lightning over a downpour. */
    STORM(1.0F),
    /** Light snow. */
    SNOW(0.35F),
    /** Heavy snow. */
    HEAVY_SNOW(0.7F),
    /** A whiteout of snow, with thunder. */
    BLIZZARD(1.0F);

    private static final WeatherKind[] VALUES = values();

    /**
     * The codec reads and writes getSerializedName, so renaming a constant changes its saved form.
     */
    public static final Codec<WeatherKind> CODEC = StringRepresentable.fromEnum(() -> VALUES);

    private final float typicalIntensity;

    WeatherKind(float typicalIntensity) {
        this.typicalIntensity = typicalIntensity;
    }

    /** Whether this kind is any flavour of rain (including drizzle and the storm). */
    public boolean isRain() {
        // CLEAR is neither rain nor snow. Every other kind is exactly one of the two.
        return this == DRIZZLE || this == LIGHT_RAIN || this == RAIN || this == HEAVY_RAIN || this == STORM;
    }

    /** Whether this kind is any flavour of snow (including the blizzard). */
    public boolean isSnow() {
        return this == SNOW || this == HEAVY_SNOW || this == BLIZZARD;
    }

    /**
     * The intensity typical for this kind, 0 to 1; used as the intensity when the weather is
     * forced to this kind.
     */
    public float typicalIntensity() {
        return typicalIntensity;
    }

    @Override
    public String getSerializedName() {
        // The serialized name comes from the constant name. Renaming a constant also changes its
        // translation key and byName lookup.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The localization key for this kind's display name. */
    public String getTranslationKey() {
        return "weather.genesis_core." + getSerializedName();
    }

    /** Looks a kind up by its serialized name, case-insensitively; {@code null} if unknown. */
    public static @Nullable WeatherKind byName(@Nullable String name) {
        if (name == null) {
            return null;
        }

        for (WeatherKind kind : VALUES) {
            // Only the input is lower-cased; serialized names are already lower case by
            // construction.
            if (kind.getSerializedName().equals(name.toLowerCase(Locale.ROOT))) {
                return kind;
            }
        }

        return null;
    }

    /**
     * The cached array of every kind, avoiding the copy {@code values()} makes on each call.
     */
    public static WeatherKind[] valuesView() {
        // This hands out the shared array itself. Writing into it changes what CODEC and byName
        // see for every caller.
        return VALUES;
    }
}
