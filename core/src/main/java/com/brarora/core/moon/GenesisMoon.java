package com.brarora.core.moon;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.environment.GenesisAttributeLayers;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;

import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.MoonPhase;

import org.jspecify.annotations.Nullable;

/**
 * The moon's calendar: the phase is derived from the Genesis time over a cycle of
 * {@code moon_cycle_days} days, and an {@link EnvironmentAttributeSystem} layer overrides the
 * vanilla attributes that key off the phase.
 *
 * <p>Time is given by whichever clock the side has — the server's facade, the client's mirror;
 * with neither yet available the attributes keep the value they were given.
 */
public final class GenesisMoon {

    /** The fraction of a day by which the moon-day lags the calendar day. */
    private static final double DAY_TURN = 0.5;

    private GenesisMoon() {}

    /** Registers the moon layer with {@code GenesisAttributeLayers}. */
    public static void register() {
        GenesisAttributeLayers.register(Identifier.fromNamespaceAndPath("genesis_core", "moon"), GenesisMoon::addLayers);
    }

    /**
     * The phase the sky shows at {@code time}: the moon-day's position in the configured cycle,
     * scaled onto the vanilla phases.
     */
    public static MoonPhase phaseAt(GenesisTime time) {
        int cycleDays = cycleDays();
        long day = moonDay(time);
        // Multiplying before dividing spreads the cycle evenly. With 16 cycle days and COUNT of 8,
        // moon-day 5 gives 5 * 8 / 16 = 2, so each phase lasts two days. floorMod keeps days
        // before zero in range, so the index always lies in 0 to COUNT - 1.
        int index = Math.floorMod(day, cycleDays) * MoonPhase.COUNT / cycleDays;
        return MoonPhase.values()[index];
    }

    /** The current phase from the side's own clock, or {@code null} while no time is available. */
    public static @Nullable MoonPhase phase(Level level) {
        GenesisTime time = time(level);
        return time == null ? null : phaseAt(time);
    }

    /** The moon's light per phase: 1.0 at a full moon, 0.0 at a new one, the quarters at half. */
    public static float brightness(MoonPhase phase) {
        return Math.abs(phase.index() - 4) / 4.0f;
    }

    /** Whether it is night and the moon is full. */
    public static boolean isFullMoonNight(GenesisTime time) {
        return GenesisDaylight.isNight(time) && phaseAt(time) == MoonPhase.FULL_MOON;
    }

    /** Days until the next full moon — zero on a full-moon day. */
    public static int daysUntilFullMoon(GenesisTime time) {
        int cycleDays = cycleDays();
        // Zero on every day phaseAt gives index 0, which a cycle longer than COUNT spreads over
        // several days. Otherwise the days to the next multiple of the cycle: with an 8-day cycle,
        // moon-day 3 gives floorMod(-3, 8) = 5.
        return phaseAt(time) == MoonPhase.FULL_MOON ? 0 : Math.floorMod(-moonDay(time), cycleDays);
    }

    /**
     * Which moon-day a time is in: the day number shifted back by {@code DAY_TURN} of a day, so a
     * moon-day starts at that point of the calendar day.
     */
    static long moonDay(GenesisTime time) {
        long dayTicks = time.calendar().ticksPerDay();
        // floorDiv rounds toward negative infinity. With 24000 ticks a day, the first 12000 ticks
        // fall in moon-day -1, not 0.
        return Math.floorDiv(time.totalTicks() - Math.round(DAY_TURN * dayTicks), dayTicks);
    }

    /** The configured cycle length in days — {@code MoonPhase.COUNT} before the config loads. */
    private static int cycleDays() {
        try {
            // The value is clamped to at least 1 so phaseAt and daysUntilFullMoon never divide or
            // floorMod by zero.
            return Math.max(1, GenesisCoreConfig.MOON_CYCLE_DAYS.getAsInt());
        } catch (IllegalStateException notLoaded) {
            return MoonPhase.COUNT;
        }
    }

    /** The configured moon brightness effect; 0 before the config loads. */
    private static float nightBrightnessEffect() {
        try {
            return (float) GenesisCoreConfig.MOON_BRIGHTNESS.getAsDouble();
        } catch (IllegalStateException notLoaded) {
            return 0.0f;
        }
    }

    /** The side's own clock: the facade on the server, the mirror on the client. */
    private static @Nullable GenesisTime time(Level level) {
        return level.isClientSide()
                ? ClientGenesisTime.getTime()
                : GenesisTimeApi.getTime(level.getServer());
    }

    /** The layers — one time-based edit per attribute that keys on the phase. */
    private static void addLayers(EnvironmentAttributeSystem.Builder builder, Level level) {
        // Dimensions without a default clock or sky light get no layers and keep the vanilla
        // values.
        if (level.dimensionType().defaultClock().isEmpty() || !level.dimensionType().hasSkyLight()) {
            return;
        }
        // The phase itself comes from the Genesis calendar.
        builder.addTimeBasedLayer(EnvironmentAttributes.MOON_PHASE, (value, time) -> {
            MoonPhase vanilla = (MoonPhase) value;
            GenesisTime genesis = time(level);
            return genesis == null ? vanilla : phaseAt(genesis);
        });
        // Surface slimes follow the moon's brightness: 0.5 at the full moon, 0 at the new.
        builder.addTimeBasedLayer(EnvironmentAttributes.SURFACE_SLIME_SPAWN_CHANCE, (value, time) -> {
            Float vanilla = (Float) value;
            GenesisTime genesis = time(level);
            return genesis == null ? vanilla : 0.5f * brightness(phaseAt(genesis));
        });
        // Stars are brighter under a dark moon and dimmer under a bright one.
        builder.addTimeBasedLayer(EnvironmentAttributes.STAR_BRIGHTNESS, (value, time) -> {
            Float vanilla = (Float) value;
            GenesisTime genesis = time(level);
            // With an effect of 1.0 the factor runs from 1.6 at a new moon to 0.4 at a full one.
            // Quarters leave the stars unchanged, and so does an effect of 0.
            return genesis == null ? vanilla
                : vanilla * (1.0f + nightBrightnessEffect() * (0.5f - brightness(phaseAt(genesis))) * 1.2f);
        });
        // At night the sky light scales with the moon's brightness around the quarter-moon middle.
        builder.addTimeBasedLayer(EnvironmentAttributes.SKY_LIGHT_FACTOR, (value, time) -> {
            Float vanilla = (Float) value;
            GenesisTime genesis = time(level);
            // By day the vanilla factor applies unchanged.
            if (genesis == null || !GenesisDaylight.isNight(genesis)) return vanilla;
            // With an effect of 1.0 the sky light is scaled by 1.5 at a full moon and by 0.5 at a
            // new one.
            return vanilla * (1.0f + nightBrightnessEffect() * (brightness(phaseAt(genesis)) - 0.5f));
        });
    }
}
