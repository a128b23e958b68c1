package com.brarora.core.time;

import com.brarora.core.calendar.GenesisCalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * The named unit vocabulary of the Genesis clock.
 *
 * <p>A unit's {@linkplain #lengthInTicks(GenesisCalendar) length} is read off the
 * calendar rather than hard-coded, so the same unit names follow whatever lengths
 * the given calendar reports.
 *
 * <p>Each unit answers to a canonical name plus short aliases via {@link #byName(String)},
 * and every unit carries a {@linkplain #getTranslationKey() translation key} a
 * client can localize.
 */
public enum GenesisTimeUnit {
    TICK("tick", "ticks", "t"),
    SECOND("second", "seconds", "sec", "s"),
    MINUTE("minute", "minutes", "min", "m"),
    HOUR("hour", "hours", "hr", "h"),
    DAY("day", "days", "d"),
    MONTH("month", "months", "mo"),
    YEAR("year", "years", "yr", "y");

    /**
     * Cached once because values() returns a fresh copy on every call, and byName and allNames
     * loop over it.
     */
    private static final GenesisTimeUnit[] VALUES = values();

    private final String serializedName;
    private final List<String> aliases;

    GenesisTimeUnit(String serializedName, String... aliases) {
        this.serializedName = serializedName;
        // List.of makes the aliases immutable and throws on a null alias. allNames reads the first
        // alias, so every unit needs at least one.
        this.aliases = List.of(aliases);
    }

    /**
     * Returns the unit that answers to {@code name} as either its canonical name
     * or one of its aliases — both case-insensitively — or {@code null} when no
     * unit recognises it. A {@code null} argument also yields {@code null}.
     */
    public static @Nullable GenesisTimeUnit byName(@Nullable String name) {
        if (name == null) return null;
        // Locale.ROOT keeps matching independent of the default locale. Only the input is
        // lower-cased, so names and aliases must be written in lower case.
        String normalized = name.toLowerCase(Locale.ROOT);
        // The first match in declaration order wins, so an alias shared by two units always
        // resolves to the earlier one.
        for (GenesisTimeUnit unit : VALUES) {
            if (unit.serializedName.equals(normalized) || unit.aliases.contains(normalized)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Each unit's canonical name and its first alias, in declaration order, as an
     * immutable list.
     */
    public static List<String> allNames() {
        List<String> names = new ArrayList<>();
        for (GenesisTimeUnit unit : VALUES) {
            names.add(unit.serializedName);
            // For SECOND this adds "second" and then "seconds". getFirst throws if a unit has no
            // aliases.
            names.add(unit.aliases.getFirst());
        }
        return List.copyOf(names);
    }

    /** The lower-case canonical name of this unit. */
    public String getSerializedName() {
        return serializedName;
    }

    /** The localization key for this unit's display name. */
    public String getTranslationKey() {
        return "time_unit.genesis_core." + serializedName;
    }

    /**
     * This unit, expressed as however many ticks it holds in {@code calendar}.
     */
    public long lengthInTicks(GenesisCalendar calendar) {
        return switch (this) {
            // TICK is the base unit, so its length is 1 in every calendar.
            case TICK   -> 1L;
            case SECOND -> calendar.ticksPerSecond();
            case MINUTE -> calendar.ticksPerMinute();
            case HOUR   -> calendar.ticksPerHour();
            case DAY    -> calendar.ticksPerDay();
            case MONTH  -> calendar.ticksPerMonth();
            case YEAR   -> calendar.ticksPerYear();
        };
    }
}
