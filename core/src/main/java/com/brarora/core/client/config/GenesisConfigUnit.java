package com.brarora.core.client.config;

import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * How a slider's raw number should be read aloud.
 *
 * <p>A slider stores plain units (ticks, blocks, chunks, degrees) and this type turns one into
 * text, so the hub can label a slider without knowing anything about the setting it edits.
 *
 * <p>All suffixes are lang keys, so they localise along with everything else.
 */
public enum GenesisConfigUnit {

    /** A bare number; for knobs whose meaning the label already carries. */
    PLAIN(null),
    /** Stored as a fraction (0.35) and shown as a percentage (35%). */
    PERCENT("genesis.config.unit.percent"),
    /** A dimensionless multiplier, e.g. density bonus (1.4x). */
    MULTIPLIER("genesis.config.unit.multiplier"),
    /** Distance or radius in blocks. */
    BLOCKS("genesis.config.unit.blocks"),
    /** Distance measured in chunks. */
    CHUNKS("genesis.config.unit.chunks"),
    /** Game time, as the ticks the value is actually stored in. */
    TICKS("genesis.config.unit.ticks"),
    /** Time, seconds. */
    SECONDS("genesis.config.unit.seconds"),
    /** Time, minutes. */
    MINUTES("genesis.config.unit.minutes"),
    /** Time, hours. */
    HOURS("genesis.config.unit.hours"),
    /** Time, days. */
    DAYS("genesis.config.unit.days"),
    /** An angle, in degrees. */
    DEGREES("genesis.config.unit.degrees"),
    /** A temperature, in degrees Celsius. */
    CELSIUS("genesis.config.unit.celsius");

    /** Lang key with a single {@code %s} for the number, or null for a bare number. */
    private final @Nullable String key;

    GenesisConfigUnit(@Nullable String key) {
        this.key = key;
    }

    /**
     * Format {@code value} for a slider readout.
     *
     * @param value    plain units
     * @param decimals decimal places to show; pass 0 for integer-only fields
     */
    public Component format(double value, int decimals) {
        return switch (this) {
            case PLAIN -> Component.literal(number(value, decimals));
            // Scaling by 100 moves two of the decimals in front of the point.
            case PERCENT -> Component.translatable(key, number(value * 100.0, Math.max(0, decimals - 2)));
            // Multipliers and temperatures always show at least one decimal.
            case MULTIPLIER, CELSIUS -> Component.translatable(key, number(value, Math.max(decimals, 1)));
            default -> Component.translatable(key, number(value, decimals));
        };
    }

    private static String number(double value, int decimals) {
        // Locale.ROOT keeps the point a dot whatever the player's locale. Decimals are capped at 3
        // and must not be negative, or the format string breaks.
        return String.format(Locale.ROOT, "%." + Math.min(decimals, 3) + "f", value);
    }

    /**
     * Guess a unit from a setting's key and range, for authors who register a slider without
     * saying what the number means.
     *
     * <p>A guess, deliberately: the right answer is to pass an explicit unit, and a wrong one
     * is merely a label. The rules run most-specific first and default to {@link #PLAIN}.
     */
    public static GenesisConfigUnit guess(String key, double rangeMax, boolean integer) {
        // The first rule that matches wins, so order matters. "fog_intensity" with max 1.0 becomes
        // PERCENT before any later rule is tried.
        String k = key.toLowerCase(Locale.ROOT);

        // Percent applies only to fractional values that stay within 0–1, such as a double
        // "spawn_chance" with max 1.0.
        if (!integer && rangeMax <= 1.0 && (k.endsWith("chance") || k.contains("intensity") || k.contains("opacity") || k.contains("brightness"))) {
            return PERCENT;
        }
        // Ticks are only ever whole numbers, so a double "_ticks" key falls through.
        if (integer && (k.startsWith("ticks_") || k.endsWith("_ticks"))) {
            return TICKS;
        }
        if (k.endsWith("_seconds")) {
            return SECONDS;
        }
        // A key that is exactly "minutes" counts too, not only the suffix.
        if (k.endsWith("_minutes") || k.equals("minutes")) {
            return MINUTES;
        }
        if (k.endsWith("_hours")) {
            return HOURS;
        }
        if (k.endsWith("_days")) {
            return DAYS;
        }
        if (k.equals("radius") || k.endsWith("_radius") || k.endsWith("_height")) {
            return BLOCKS;
        }
        // Density and rate read as multipliers only when fractional. Integer ones stay PLAIN.
        if (!integer && (k.endsWith("_density") || k.endsWith("_rate"))) {
            return MULTIPLIER;
        }
        return PLAIN;
    }
}
