/*
 * Declares the config values of genesis_core and builds them into one NeoForge ModConfigSpec,
 * grouped into the sections progression, calendar, network, world_clock, moon and environment. The
 * static block defines every value on one builder, pushing and popping each section in turn. SPEC
 * is built only after all values exist. The calendar values take their defaults from the session
 * preset, and readCalendar turns the six current values into a GenesisCalendar. GenesisEnvironment
 * reads the environment values on each sample, so edits to those apply on the next reading.
 */
package com.brarora.core.config;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.calendar.GenesisCalendarPreset;
import com.brarora.core.time.GenesisTimeUnit;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuración de {@code genesis_core}: calendario, sincronización con los
 * clientes, reloj del mundo, luna y temperatura ambiental.
 */
public final class GenesisCoreConfig {

    /** Calendario cuyos valores sirven de valores por defecto de la sección {@code calendar}. */
    private static final GenesisCalendar DEFAULT_CALENDAR = GenesisCalendarPreset.SESSION.calendar();

    /**
     * Built last in the static block, so it includes every value below. The values can only be
     * read once this spec is registered and loaded.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Each calendar value defaults to the matching component of DEFAULT_CALENDAR.
     */
    public static final ModConfigSpec.IntValue TICKS_PER_DAY;
    public static final ModConfigSpec.IntValue SECONDS_PER_MINUTE;
    public static final ModConfigSpec.IntValue MINUTES_PER_HOUR;
    public static final ModConfigSpec.IntValue HOURS_PER_DAY;
    public static final ModConfigSpec.IntValue DAYS_PER_MONTH;
    public static final ModConfigSpec.IntValue MONTHS_PER_YEAR;

    /**
     * Picks the calendar unit whose rollover makes the server send clients a clock correction.
     */
    public static final ModConfigSpec.EnumValue<GenesisTimeUnit> SYNC_UNIT;

    public static final ModConfigSpec.BooleanValue SYNC_WORLD_CLOCK;
    public static final ModConfigSpec.DoubleValue DAY_LENGTH_SWING_HOURS;
    public static final ModConfigSpec.BooleanValue BLOCK_VANILLA_TIME_COMMANDS;

    public static final ModConfigSpec.IntValue MOON_CYCLE_DAYS;
    public static final ModConfigSpec.DoubleValue MOON_BRIGHTNESS;

    public static final ModConfigSpec.DoubleValue DIURNAL_AMPLITUDE;
    public static final ModConfigSpec.DoubleValue DRY_SWING;
    public static final ModConfigSpec.DoubleValue RAIN_COOLING;
    public static final ModConfigSpec.DoubleValue SNOW_COOLING;
    public static final ModConfigSpec.DoubleValue STORM_COOLING;
    public static final ModConfigSpec.DoubleValue CAVE_TEMPERATURE;

    static {
        // A single builder is shared by every section, so each push must be matched by a pop
        // before the next section starts. Otherwise later values would nest under the previous
        // path.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // La sección `progression` solo lleva su comentario; no define ningún valor.
        builder.comment(
                "How fast Genesis time runs.",
                "Expressed as Genesis minutes per real-time second.",
                "1.0 means one real second advances the clock by one Genesis minute.",
                "The default of 2.0, together with the calendar below, gives 12 minute days",
                "and a full year in 12 real hours, so one session covers every season.",
                "Change it in game with: /genesis time scale <value>"
        ).push("progression");
        // Popped straight away, so progression holds only its comment text and no value.
        builder.pop();

        builder.comment(
                "Shape of the Genesis year.",
                "Changing these values reinterprets the elapsed time of existing worlds;",
                "the absolute tick counter in the save file is never rewritten.",
                "Ready-made combinations of calendar and speed are available in game with:",
                "  /genesis calendar preset <classic|session|sprint|showcase|realtime>"
        ).push("calendar");

        // The lower bound of 20 keeps a day at least one second long at twenty ticks a second. The
        // default session day is 14400 ticks, which is twelve minutes.
        TICKS_PER_DAY = builder.comment(
                "How many server ticks one Genesis day lasts. This is the only speed knob:",
                "the Genesis epoch tick always advances twenty times a second, and the",
                "calendar decides how much of a day that is.",
                "  14400 = a twelve minute day (default)   72000 = an hour   1728000 = real time"
        ).defineInRange("ticks_per_day", DEFAULT_CALENDAR.ticksPerDay(), 20, 100000000);

        SECONDS_PER_MINUTE = builder
                .comment("Genesis seconds per Genesis minute.")
                .defineInRange("seconds_per_minute", DEFAULT_CALENDAR.secondsPerMinute(), 1, 1000);

        MINUTES_PER_HOUR = builder
                .comment("Genesis minutes per Genesis hour.")
                .defineInRange("minutes_per_hour", DEFAULT_CALENDAR.minutesPerHour(), 1, 1000);

        HOURS_PER_DAY = builder
                .comment("Genesis hours per Genesis day.")
                .defineInRange("hours_per_day", DEFAULT_CALENDAR.hoursPerDay(), 1, 1000);

        DAYS_PER_MONTH = builder
                .comment("Genesis days per Genesis month.")
                .defineInRange("days_per_month", DEFAULT_CALENDAR.daysPerMonth(), 1, 1000);

        MONTHS_PER_YEAR = builder
                .comment("Genesis months per Genesis year.")
                .defineInRange("months_per_year", DEFAULT_CALENDAR.monthsPerYear(), 1, 1000);

        // Closes calendar so that network sits at the top level beside it.
        builder.pop();

        builder.comment("How often the server pushes the clock to connected clients.").push("network");
        SYNC_UNIT = builder
                .comment(
                        "Clients receive a correction whenever this unit of Genesis time rolls over.",
                        "The client runs its own tick counter between corrections, so this does not",
                        "control how smoothly the clock reads; it controls how far the client may",
                        "drift before being pulled back. HOUR is 600 ticks at the default calendar,",
                        "and a five-second heartbeat corrects more often than that anyway."
                )
                .defineEnum("sync_unit", GenesisTimeUnit.HOUR);
        builder.pop();

        builder.comment(
                "How the calendar relates to Minecraft's own day and night."
        ).push("world_clock");
        SYNC_WORLD_CLOCK = builder
                .comment(
                        "Drive the sun, moon and day/night cycle from the Genesis calendar.",
                        "06:00 on the calendar is sunrise, 12:00 noon, 00:00 midnight, at any day length.",
                        "Freezing the calendar stops the sun; sleeping through the night advances the calendar.",
                        "The advance_time game rule pauses both. Turn this off only for another mod that owns time."
                )
                .define("sync_world_clock", true);
        // Allowed from 0 to 6 hours. At the maximum of 6, midsummer has 18 hours of daylight and
        // midwinter has 6.
        DAY_LENGTH_SWING_HOURS = builder
                .comment(
                        "How many hours longer than 12 the days are at midsummer (and shorter at midwinter).",
                        "3 gives 15 hours of daylight in midsummer and 9 in midwinter. Noon stays at 12:00. 0 keeps every day equal."
                )
                .defineInRange("day_length_swing_hours", 3.0, 0.0, 6.0);

        BLOCK_VANILLA_TIME_COMMANDS = builder
                .comment(
                        "While the world clock is synced, refuse commands that would move it behind the calendar's back:",
                        "/time set|add|pause|resume|rate (also through /time of <clock>) and /neoforge day ... set.",
                        "Queries stay available. Use /genesis time instead."
                )
                .define("block_vanilla_time_commands", true);
        builder.pop();

        builder.comment("The moon, tied to the calendar.").push("moon");
        // Defaults to 8, matching vanilla, and accepts 1 to 120 days.
        MOON_CYCLE_DAYS = builder
                .comment("Calendar days from one full moon to the next. 8 matches vanilla; a real month is about 29.5.")
                .defineInRange("cycle_days", 8, 1, 120);
        MOON_BRIGHTNESS = builder
                .comment(
                        "How much the moon changes the night: brighter nights with fewer stars at full moon,",
                        "darker nights with more stars at new moon. 0 turns the effect off."
                )
                .defineInRange("night_brightness", 0.3, 0.0, 1.0);
        builder.pop();

        builder.comment(
                "The ambient temperature Genesis reports to other mods (GenesisEnvironment).",
                "It never changes snow, rain or ice, which follow the biome and season alone.",
                "All values use Minecraft's temperature scale: 0.15 is freezing, plains are 0.8."
        ).push("environment");
        // GenesisEnvironment multiplies this by (1 + dry_swing × dryness), where dryness is 1 −
        // humidity. With the defaults, a humid biome swings ±0.05 around 15:00 and 03:00, while a
        // fully dry one swings ±0.05 × (1 + 5) = ±0.3.
        DIURNAL_AMPLITUDE = builder
                .comment("Half the difference between the warm afternoon (15:00) and the cold night (03:00) in a fully humid biome.")
                .defineInRange("diurnal_amplitude", 0.05, 0.0, 1.0);
        // A value of 0 makes the swing the same in every biome, whatever its humidity.
        DRY_SWING = builder
                .comment("How many extra times the day-night swing grows in a completely dry biome such as a desert.")
                .defineInRange("dry_swing", 5.0, 0.0, 20.0);
        // Applies only where precipitation reaches an exposed position. GenesisEnvironment scales
        // it by 0.4 + 1.6 × the local precipitation, so at 0.5 the default gives 0.06 × 1.2 =
        // 0.072.
        RAIN_COOLING = builder
                .comment("Cooling in exposed places while it rains.")
                .defineInRange("rain_cooling", 0.06, 0.0, 1.0);
        // Replaces the rain cooling when the precipitation is snow. The two are never added
        // together.
        SNOW_COOLING = builder
                .comment("Cooling in exposed places while it snows.")
                .defineInRange("snow_cooling", 0.04, 0.0, 1.0);
        // Added on top of the rain or snow cooling and not scaled by precipitation intensity.
        STORM_COOLING = builder
                .comment("Extra cooling during a thunderstorm.")
                .defineInRange("storm_cooling", 0.04, 0.0, 1.0);
        // Under cover, the sample moves toward this value by depth / 16, where depth is measured
        // from the motion-blocking surface ignoring leaves. At 8 blocks down, half the gap is
        // closed. The default of 0.55 converts to (0.55 − 0.15) × 25 = 10 °C.
        CAVE_TEMPERATURE = builder
                .comment("The steady temperature deep underground, reached 16 blocks below the surface. 0.55 is about 10 °C.")
                .defineInRange("cave_temperature", 0.55, -2.0, 3.0);
        builder.pop();

        // Must stay after the last pop so that every section is closed when the spec is built.
        SPEC = builder.build();
    }

    /**
     * Holds only static state, so it is never instantiated.
     */
    private GenesisCoreConfig() {
    }

    /**
     * Calendario leído de la configuración actual. Devuelve un objeto nuevo en
     * cada llamada.
     */
    public static GenesisCalendar readCalendar() {
        // Builds a new GenesisCalendar from the values in force at the time of the call. The
        // arguments must follow the constructor order: ticks, seconds, minutes, hours, days,
        // months.
        return new GenesisCalendar(
                TICKS_PER_DAY.getAsInt(),
                SECONDS_PER_MINUTE.getAsInt(),
                MINUTES_PER_HOUR.getAsInt(),
                HOURS_PER_DAY.getAsInt(),
                DAYS_PER_MONTH.getAsInt(),
                MONTHS_PER_YEAR.getAsInt()
        );
    }
}
