package com.brarora.core.climate;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The vanilla biome downfall, the raw material of {@link GenesisTemperature#humidityAt}.
 *
 * <p>There is no public accessor. The value lives on {@code Biome.climateSettings}, so we reach it
 * through cached {@link MethodHandle}s {@code climateSettings -> downfall}.
 */
public final class BiomeDownfall {

    /**
     * Used only to report that the handles could not be built; per-biome failures are logged at
     * debug level in read.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BiomeDownfall.class);

    private static final @Nullable MethodHandle CLIMATE_SETTINGS;
    private static final @Nullable MethodHandle DOWNFALL;

    /** Keyed by biome instance; {@code Biome} defines no equality of its own. */
    private static final Map<Biome, Float> CACHE = new ConcurrentHashMap<>();

    static {
        MethodHandle settings = null;
        MethodHandle downfall = null;
        try {
            // These names must match the runtime fields. If either lookup or setAccessible throws,
            // both handles stay unset and every read takes the estimate.
            Field climateSettingsField = Biome.class.getDeclaredField("climateSettings");
            climateSettingsField.setAccessible(true);

            // The settings class is reached through the field's type, so this file never names it.
            Field downfallField = climateSettingsField.getType().getDeclaredField("downfall");
            downfallField.setAccessible(true);

            MethodHandles.Lookup lookup = MethodHandles.lookup();
            settings = lookup.unreflectGetter(climateSettingsField);
            downfall = lookup.unreflectGetter(downfallField);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Cannot read biome downfall; humidity will fall back to a coarser estimate", e);
        }
        // Assigned once, after the try, so the final fields are set on every path. A failure
        // between the two unreflect calls can leave only one handle set, which isExact reports as
        // inexact.
        CLIMATE_SETTINGS = settings;
        DOWNFALL = downfall;
    }

    private BiomeDownfall() {}

    /**
     * The biome's downfall, read once and cached; an estimate if reflection failed.
     * Where precipitation is impossible altogether, that is 0.
     */
    public static float of(Biome biome) {
        // This runs before the cache, so biomes without precipitation never enter it and read 0
        // whether or not reflection works.
        if (!biome.hasPrecipitation()) {
            return 0f;
        }
        Float cached = CACHE.get(biome);
        if (cached != null) {
            return cached;
        }
        // get and put are not one atomic step. Two threads missing at once both call read, and the
        // last put wins.
        float value = read(biome);
        CACHE.put(biome, value);
        return value;
    }

    /**
     * {@code true} when the reflective path resolved and {@link #of} reads the real value.
     * Informational — callers should just read {@link #of}, which already falls back.
     */
    public static boolean isExact() {
        return CLIMATE_SETTINGS != null && DOWNFALL != null;
    }

    /** Drops the cache. */
    public static void invalidate() {
        // The next of() for each biome reads afresh.
        CACHE.clear();
    }

    private static float read(Biome biome) {
        if (CLIMATE_SETTINGS != null && DOWNFALL != null) {
            try {
                Object settings = CLIMATE_SETTINGS.invoke(biome);
                // The (float) cast sets the call's return type, and invoke adapts the handle to
                // it.
                return (float) DOWNFALL.invoke(settings);
            } catch (Throwable t) {
                // Fall through to the estimate.
                LOGGER.debug("Falling back for {}", biome, t);
            }
        }
        return estimate(biome);
    }

    /**
     * The fallback for when reflection fails: a guess from the base temperature alone,
     * rising linearly from 0.35 at or below 0 to 0.8 at or above 1.
     */
    private static float estimate(Biome biome) {
        // For example, a base of 0.8 gives 0.35 + 0.36 = 0.71, while -0.5 clamps to 0 and gives
        // 0.35.
        float temperature = Mth.clamp(biome.getBaseTemperature(), 0f, 1f);
        return 0.35f + 0.45f * temperature;
    }
}
