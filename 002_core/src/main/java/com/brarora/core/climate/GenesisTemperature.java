package com.brarora.core.climate;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.world.GenesisTimeApi;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jspecify.annotations.Nullable;

/**
 * The dynamic layer over vanilla temperature.
 *
 * Vanilla's value is a baseline; Genesis turns it into degrees and adds altitude,
 * time of day, season, weather and local effects on top.
 *
 * total() = biomeBase + altitude + time-of-day + season + weather + local
 *
 * The local term covers nearby water and canopy, which even out the diurnal swing,
 * and block light, which warms.
 */
public final class GenesisTemperature {

    /** Freezing point in degrees. */
    public static final float FREEZING = 0.0f;

    /** The freezing threshold on vanilla's own scale. */
    public static final float FREEZING_VANILLA = 0.15f;

    /**
     * Above sea level every 100 blocks cools by 4 degrees; below it every 100 blocks warms by 2,
     * up to MAX_GEOTHERMAL.
     */
    private static final float LAPSE_PER_BLOCK = 0.04f;
    private static final float GEOTHERMAL_PER_BLOCK = 0.02f;
    /** Cap on the geothermal warming below sea level. */
    private static final float MAX_GEOTHERMAL = 6f;

    /** Day/night amplitude under cover, as a fraction of the open-sky swing. */
    private static final float SHELTERED_DIURNAL = 0.15f;

    /** Diurnal swing in degrees. */
    private static final float DIURNAL_BASE = 4.0f;
    /**
     * Extra swing at full dryness: with no downfall and vanilla 1.0 or more the amplitude is (4 +
     * 18.5) * 1.0 = 22.5 degrees.
     */
    private static final float DIURNAL_FROM_DRYNESS = 18.5f;
    /** Swing grows faster than aridity: deserts cool sharply after dark. */
    private static final float DRYNESS_EXPONENT = 1.5f;
    /** Fraction of the day at which the daily minimum falls. */
    private static final float DAILY_MINIMUM = 0.22f;

    /**
     * Degrees per unit of centred season offset: an offset of 0.5 at sensitivity 1.0 gives 13
     * degrees.
     */
    private static final float SEASON_DEGREES_PER_UNIT = 26f;
    /** Cooling in degrees at full weather intensity. */
    private static final float WEATHER_COOLING = 5f;
    /** Humidity added at full weather intensity. */
    private static final float WEATHER_HUMIDITY = 0.25f;
    /** Humidity swing of a monsoon biome over its seasons. */
    private static final float MONSOON_SWING = 0.34f;
    /** Humidity added by nearby water. */
    private static final float WATER_HUMIDITY = 0.15f;

    /** How far around the position we look for water. */
    private static final int LOCAL_REACH = 8;
    /** Cap on how far nearby water evens out the diurnal swing. */
    private static final float WATER_MODERATION = 3.0f;
    /** Share of the diurnal swing that water or canopy cancels. */
    private static final float WATER_DAMPING = 0.45f;
    /** Cap on how far canopy evens out the diurnal swing. */
    private static final float CANOPY_MODERATION = 2.5f;
    /** Warming in degrees at full block light. */
    private static final float ARTIFICIAL_HEAT = 6.0f;

    private GenesisTemperature() {}

    // --- One number for everything else ------------------------------------------

    /**
     * The full temperature of a position in degrees: the sum of every component of
     * the model.
     */
    public static float at(LevelReader level, BlockPos pos) {
        return TemperatureCache.total(level, pos);
    }

    /**
     * Local humidity, 0 to 1. Read from the cache that answers the temperature, so
     * asking for it is as free as asking for anything else here.
     */
    public static float humidityAt(LevelReader level, BlockPos pos) {
        return TemperatureCache.humidity(level, pos);
    }

    /** Every component of the temperature at a position. */
    public static Reading breakdown(LevelReader level, BlockPos pos) {
        return TemperatureCache.get(level, pos);
    }

    /** True when the position is at or below freezing. */
    public static boolean isFreezing(LevelReader level, BlockPos pos) {
        return at(level, pos) <= FREEZING;
    }

    // --- Cache -------------------------------------------------------------------

    /** Fraction of temperature lookups answered without recomputing. */
    public static double cacheHitRate() { return TemperatureCache.hitRate(); }
    public static long cacheLookups() { return TemperatureCache.lookups(); }
    public static void resetCacheStatistics() { TemperatureCache.resetStatistics(); }
    public static void clearCache() { TemperatureCache.clear(); }

    /**
     * Hands the current game minute to the cache, whose key includes it so readings
     * are recomputed as time moves on.
     */
    public static void tick(@Nullable GenesisTime time, boolean client) {
        // A null clock keys everything to minute 0; the max keeps a zero ticks-per-minute from
        // dividing by zero.
        long minute = time == null ? 0L
                : time.totalTicks() / Math.max(1L, time.calendar().ticksPerMinute());
        TemperatureCache.setMinute(minute, client);
    }

    // --- Model -------------------------------------------------------------------

    static Reading compute(LevelReader level, BlockPos pos) {
        Biome biome = level.getBiome(pos).value();
        float vanilla = biome.getBaseTemperature();
        float downfall = downfallOf(biome);

        float base = baseDegrees(vanilla);
        float altitude = altitudeDegrees(pos.getY(), level.getSeaLevel());
        // Under cover the swing shrinks to SHELTERED_DIURNAL of its open-sky size before water and
        // canopy moderate what is left.
        float diurnal = diurnalDegrees(vanilla, downfall, level.canSeeSky(pos));
        float season = seasonDegrees(biome);
        float intensity = weatherIntensity(level);
        float water = waterNearby(level, pos);
        float canopy = canopyOverhead(level, pos);

        // Local moderation only scales the real swing; it cannot invent one where
        // the climate model gave none.
        float local = moderation(diurnal, water * WATER_DAMPING, WATER_MODERATION)
                + moderation(diurnal, canopy * WATER_DAMPING, CANOPY_MODERATION)
                + artificialHeat(level, pos);

        // Monsoon humidity can be negative; the clamp in humidity keeps the sum within 0 to 1.
        float humidity = humidity(downfall, intensity,
                water * WATER_HUMIDITY + monsoonHumidity(biome));

        // The weather term is a cooling: full intensity takes 5 degrees off.
        return new Reading(base, altitude, diurnal, season,
                -WEATHER_COOLING * intensity, local, humidity);
    }

    /** Evening a swing out, clamped to what the local effect can reasonably do. */
    private static float moderation(float diurnal, float damping, float cap) {
        // Opposes the current swing: at +10 degrees with a water score of 1 the damping is 0.45,
        // giving -4.5, clamped to -3. Zero swing gives zero. Canopy uses the same damping and
        // differs only in its cap.
        return Mth.clamp(-diurnal * damping, -cap, cap);
    }

    /**
     * The water score, 0 to 1: standing in fluid counts two, and each of the four
     * probes LOCAL_REACH blocks away that finds fluid in a loaded chunk counts one.
     */
    private static float waterNearby(LevelReader level, BlockPos pos) {
        // Standing in any fluid already scores half, so two probes more saturate the score. Probes
        // in unloaded chunks are skipped.
        int found = level.getFluidState(pos).isEmpty() ? 0 : 2;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 4; i++) {
            int dx = i == 0 ? LOCAL_REACH : i == 1 ? -LOCAL_REACH : 0;
            int dz = i == 2 ? LOCAL_REACH : i == 3 ? -LOCAL_REACH : 0;
            probe.set(pos.getX() + dx, pos.getY(), pos.getZ() + dz);
            if (level.hasChunkAt(probe) && !level.getFluidState(probe).isEmpty()) {
                found++;
            }
        }
        // One probe alone gives 0.25.
        return Math.min(1f, found / 4f);
    }

    /** 1 when something motion-blocking stands above the position, else 0. */
    private static float canopyOverhead(LevelReader level, BlockPos pos) {
        // Only the column's motion-blocking height is compared, so a block at any height above
        // counts.
        boolean covered = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) > pos.getY();
        return covered ? 1f : 0f;
    }

    /** Warmth from block light, growing with the square of its level. */
    private static float artificialHeat(LevelReader level, BlockPos pos) {
        // Full light 15 warms by 6 degrees; light 8 by (8/15)^2 * 6, about 1.7.
        float light = level.getBrightness(LightLayer.BLOCK, pos) / 15f;
        return ARTIFICIAL_HEAT * light * light;
    }

    /**
     * Vanilla temperature to degrees, piecewise linear.
     *
     * Points: -0.5 -> -28,  0 -> -16.15,  0.15 -> 0,  0.5 -> 8,  0.8 -> 13,  0.95 -> 17,  2.0 -> 17.5
     */
    public static float baseDegrees(float vanilla) {
        if (vanilla <= 0.0f) {
            // Every vanilla value below -0.5 maps to -28.
            return Mth.lerp(Mth.clamp((vanilla + 0.5f) / 0.5f, 0.0f, 1.0f), -28f, -16.15f);
        }
        if (vanilla <= 0.15f) return Mth.lerp(vanilla / 0.15f, -16.15f, 0.0f);
        // Vanilla 0.3 gives (0.15 / 0.35) * 8, about 3.43 degrees.
        if (vanilla <= 0.50f) return Mth.lerp((vanilla - 0.15f) / 0.35f, 0f, 8f);
        if (vanilla <= 0.80f) return Mth.lerp((vanilla - 0.50f) / 0.30f, 8f, 13f);
        if (vanilla <= 0.95f) return Mth.lerp((vanilla - 0.80f) / 0.15f, 13f, 17f);
        // Above 0.95 the curve flattens: 2.0 gives 17.5, and anything higher stays there.
        return Mth.lerp(Mth.clamp((vanilla - 0.95f) / 1.05f, 0.0f, 1.0f), 17f, 17.5f);
    }

    /** Inverse of baseDegrees: the vanilla value whose base is this many degrees. */
    public static float vanillaForDegrees(float degrees) {
        if (degrees <= -28f) return -0.5f;
        if (degrees <= -16.15f) return Mth.lerp((degrees + 28f) / 11.85f, -0.5f, 0f);
        if (degrees <= 0f) return Mth.lerp((degrees + 16.15f) / 16.15f, 0f, 0.15f);
        if (degrees <= 8f) return Mth.lerp(degrees / 8f, 0.15f, 0.50f);
        if (degrees <= 13f) return Mth.lerp((degrees - 8f) / 5f, 0.50f, 0.80f);
        if (degrees <= 17f) return Mth.lerp((degrees - 13f) / 4f, 0.80f, 0.95f);
        if (degrees >= 17.5f) return 2.0f;
        // This last segment is steep: 17.25 degrees maps back to 1.475.
        return Mth.lerp((degrees - 17f) / 0.5f, 0.95f, 2.0f);
    }

    /** Per-biome shift cache, direct-mapped on identity hash and keyed by tick. */
    private static final Biome[] shiftCacheBiome = new Biome[64];
    private static final float[] shiftCacheValue = new float[64];
    private static final long[] shiftCacheTick = new long[64];
    static {
        // Long.MIN_VALUE matches no tick, not even the -1 used without a clock, so an empty slot
        // never hits.
        Arrays.fill(shiftCacheTick, Long.MIN_VALUE);
    }

    /**
     * How far a biome's vanilla temperature currently is from its own climate normal,
     * in vanilla units. Negative means colder than normal.
     */
    public static float vanillaShift(Biome biome) {
        // The clock is part of the key because the diurnal term is.
        long tick = clockTick();
        // The multiply may overflow int; only its top six bits survive the shift, giving 0 to 63.
        // Two biomes on one slot evict each other.
        int slot = (System.identityHashCode(biome) * 0x9E3779B9) >>> 26; // 64 buckets
        if (shiftCacheTick[slot] == tick && shiftCacheBiome[slot] == biome) {
            return shiftCacheValue[slot];
        }
        float vanilla = biome.getBaseTemperature();
        float base = baseDegrees(vanilla);
        float moved = base + seasonDegrees(biome) + diurnalAmplitude(vanilla, downfallOf(biome)) * diurnalPhase();
        // A difference of inverses rather than a scaled degree shift, because the mapping is
        // piecewise: a base of 8 degrees moved to 10 gives 0.62 - 0.50 = 0.12.
        float shift = vanillaForDegrees(moved) - vanillaForDegrees(base);
        shiftCacheBiome[slot] = biome;
        shiftCacheValue[slot] = shift;
        shiftCacheTick[slot] = tick;
        return shift;
    }

    /** Per-tick caches of the diurnal phase and the centred season offset. */
    private static volatile long cachedPhaseTick = Long.MIN_VALUE;
    private static volatile float cachedPhase;
    private static volatile long cachedOffsetTick = Long.MIN_VALUE;
    private static volatile float cachedOffset;

    /** The current tick, or -1 when no clock exists. */
    private static long clockTick() {
        var clock = serverTime();
        return clock == null ? -1L : clock.totalTicks();
    }

    /** The daily phase: -1 at the daily minimum, +1 half a day later. */
    public static float diurnalPhase() {
        var clock = serverTime();
        long tick = clock == null ? -1L : clock.totalTicks();
        // Without a clock the tick is -1, so the fallback phase is computed once and reused.
        if (tick == cachedPhaseTick) return cachedPhase;
        // No clock counts as fraction 0.5: the phase is -cos(0.28 * 2π), about 0.19.
        float fraction = clock == null ? 0.5f : (float) clock.dayProgress();
        // Fraction 0.22 gives -1 and 0.72 gives +1.
        float phase = -(float) Math.cos((fraction - DAILY_MINIMUM) * 2.0 * Math.PI);
        cachedPhase = phase;
        cachedPhaseTick = tick;
        return phase;
    }

    /** The server's clock, falling back to the client's. */
    private static GenesisTime serverTime() {
        // When both exist, the server's clock is the one used.
        var server = GenesisTimeApi.getTime(ServerLifecycleHooks.getCurrentServer());
        return server != null ? server : ClientGenesisTime.getTime();
    }

    /** Lapse rate above sea level, with capped geothermal warming below it. */
    public static float altitudeDegrees(int y, int seaLevel) {
        int delta = y - seaLevel;
        if (delta >= 0) return -LAPSE_PER_BLOCK * delta;
        // Geothermal warming reaches its 6-degree cap 300 blocks below sea level.
        return Math.min(MAX_GEOTHERMAL, GEOTHERMAL_PER_BLOCK * -delta);
    }

    /**
     * Diurnal swing amplitude (|degC|) for a climate.
     *
     * Shared by diurnalDegrees (the actual term) and vanillaShift (which must
     * predict the current tick's swing), so the two can never drift apart.
     */
    public static float diurnalAmplitude(float vanilla, float downfall) {
        // 1 with no downfall, 0 at downfall 1 or more; raised to the power 1.5 on the next line.
        float wet = 1f - Mth.clamp(downfall, 0f, 1f);
        float dryness = wet * (float) Math.sqrt(wet);
        // Cold climates swing less: vanilla 0 or below keeps 55% of the amplitude.
        float warmth = 0.55f + 0.45f * Mth.clamp(vanilla, 0f, 1f);
        return (DIURNAL_BASE + DIURNAL_FROM_DRYNESS * dryness) * warmth;
    }

    private static float diurnalDegrees(float vanilla, float downfall, boolean skyVisible) {
        float amplitude = diurnalAmplitude(vanilla, downfall);
        if (!skyVisible) amplitude *= SHELTERED_DIURNAL;
        return amplitude * diurnalPhase();
    }

    // --- Season ------------------------------------------------------------------

    /** The current season offset minus its mean, cached per tick. */
    private static float centredOffset() {
        long tick = clockTick();
        if (tick != cachedOffsetTick) {
            // Subtracting the mean centres the season term on zero, so at the mean offset a biome
            // sits at its base temperature.
            cachedOffset = GenesisClimate.temperatureOffset() - GenesisClimate.meanTemperatureOffset();
            cachedOffsetTick = tick;
        }
        return cachedOffset;
    }

    /** Seasonal offset in degrees for a biome. */
    public static float seasonDegrees(Biome biome) {
        return centredOffset() * SEASON_DEGREES_PER_UNIT * seasonSensitivity(biome);
    }

    /**
     * As seasonDegrees, but with the raw seasonal offset passed in and the
     * sensitivity taken from a vanilla temperature.
     */
    public static float seasonDegreesFor(float rawOffset, float vanilla) {
        // Unlike seasonDegrees, no tropical reduction applies, and the offset is the caller's
        // rather than the current one.
        return (rawOffset - GenesisClimate.meanTemperatureOffset()) * SEASON_DEGREES_PER_UNIT * seasonSensitivity(vanilla);
    }

    /**
     * How strongly a biome feels the seasons. 1.0 at vanilla 0.0 and below, down to
     * 0.2 from about vanilla 2.1 up.
     */
    public static float seasonSensitivity(Biome biome) {
        float curve = seasonSensitivity(biome.getBaseTemperature());
        // Tropical biomes feel a quarter of the curve.
        return GenesisClimate.isTropical(biome) ? curve * 0.25f : curve;
    }

    /** The curve behind {@link #seasonSensitivity(Biome)}, on vanilla's scale. */
    public static float seasonSensitivity(float vanilla) {
        // Vanilla 0.8 gives 0.79; about 0.33 or lower is clamped to 1.0.
        return Mth.clamp(1.15f - 0.45f * vanilla, 0.2f, 1.0f);
    }

    // --- Humidity ----------------------------------------------------------------

    /** Moisture of the atmosphere, 0 to 1. */
    private static float humidity(float downfall, float intensity, float local) {
        return Mth.clamp(Mth.clamp(downfall, 0f, 1f) + WEATHER_HUMIDITY * intensity + local, 0f, 1f);
    }

    /** The humidity a biome gains or loses with the season, growing as its temperature sensitivity falls. */
    public static float monsoonHumidity(Biome biome) {
        float monsoon = 1f - seasonSensitivity(biome);
        // Biomes at full sensitivity get no monsoon swing.
        if (monsoon <= 0f) return 0f;
        // Follows the centred season offset.
        float phase = Mth.clamp(centredOffset() * 2f, -1f, 1f);
        // A tropical biome at vanilla 2.0 has sensitivity 0.0625 and swings up to about ±0.32; the
        // phase saturates once the centred offset reaches ±0.5.
        return monsoon * MONSOON_SWING * phase;
    }

    /** Downfall of a biome. */
    public static float downfallOf(Biome biome) {
        return BiomeDownfall.of(biome);
    }

    private static float weatherIntensity(LevelReader level) {
        // A reader that is not a Level gets no weather.
        return level instanceof Level lvl ? GenesisWeather.intensity(lvl) : 0f;
    }

    private static GenesisTime currentTime(LevelReader level) {
        if (level instanceof Level lvl) {
            return lvl.isClientSide()
                    ? ClientGenesisTime.getTime()
                    : GenesisTimeApi.getTime(lvl.getServer());
        }
        return null;
    }

    public static Season season(LevelReader level) {
        // On the client its own season comes first; failing both sources, SPRING.
        if (level instanceof Level lvl && lvl.isClientSide()) {
            var s = ClientGenesisTime.getSeason();
            if (s != null) return s;
        }
        if (level instanceof Level lvl) {
            var s = GenesisTimeApi.getSeason(lvl.getServer());
            if (s != null) return s;
        }
        return Season.SPRING;
    }

    // --- Reading -----------------------------------------------------------------

    public record Reading(float biomeBase, float altitude, float timeOfDay,
                          float season, float weather, float local, float humidity) {
        /** Sum of the temperature components, in degrees. */
        public float total() {
            // Humidity is not a temperature component and stays out of the sum.
            return biomeBase + altitude + timeOfDay + season + weather + local;
        }

        public boolean freezing() {
            return total() <= FREEZING;
        }
    }
}
