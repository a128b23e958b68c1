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

import org.jspecify.annotations.Nullable;

/**
 * The temperature at any position, server and client, from one shared formula: biome warmth,
 * altitude, diurnal swing, seasons, weather, local moderation and artificial heat, plus humidity.
 * Seasonal offsets come from {@link GenesisClimate}.
 *
 * <p>The time-dependent terms read a clock snapshot published per side by {@link #tick}.
 */
public final class GenesisTemperature {

    /** Freezing point, in the degrees {@link #at} returns. */
    public static final float FREEZING = 0F;

    /** Vanilla's freezing line in base-temperature units. */
    public static final float FREEZING_VANILLA = 0.15F;

    /** Lapse rate: degrees lost per block above sea level. */
    private static final float LAPSE_PER_BLOCK = 0.04F;

    /** Geothermal rate: degrees gained per block below sea level, up to the cap. */
    private static final float GEOTHERMAL_PER_BLOCK = 0.02F;

    /** Deep-cave geothermal cap, in degrees. */
    private static final float MAX_GEOTHERMAL = 6F;

    /** What remains of the diurnal swing where the sky is not visible. */
    private static final float SHELTERED_DIURNAL = 0.15F;

    /** Flat diurnal swing in degrees, before the warmth factor. */
    private static final float DIURNAL_BASE = 4F;

    /** Diurnal swing added at full dryness, before the warmth factor. */
    private static final float DIURNAL_FROM_DRYNESS = 18.5F;

    /** Dryness curve exponent. */
    private static final float DRYNESS_EXPONENT = 1.5F;

    /** Degrees of seasonal shift per unit of centred season offset for a fully seasonal biome. */
    private static final float SEASON_DEGREES_PER_UNIT = 26F;

    /** Cooling a full-intensity storm costs, in degrees, before the thunder bonus. */
    private static final float WEATHER_COOLING = 5F;

    /** Share of the storm cooling a full thunder level adds. */
    private static final float STORM_COOLING = 0.4F;

    /** Humidity a full-intensity storm adds. */
    private static final float WEATHER_HUMIDITY = 0.25F;

    /** Peak monsoon humidity swing for a biome with no seasonal sensitivity. */
    private static final float MONSOON_SWING = 0.34F;

    /** Humidity nearby water adds at a saturated probe. */
    private static final float WATER_HUMIDITY = 0.15F;

    /** Distance of the four water probes from the sample, in blocks. */
    private static final int LOCAL_REACH = 8;

    /** Maximum diurnal moderation next to water, in degrees. */
    private static final float WATER_MODERATION = 3F;

    /** Share of the diurnal swing that full water or canopy cover cancels. */
    private static final float WATER_DAMPING = 0.45F;

    /** Maximum diurnal moderation under a canopy, in degrees. */
    private static final float CANOPY_MODERATION = 2.5F;

    /** Peak warmth a full-bright light source adds, in degrees. */
    private static final float ARTIFICIAL_HEAT = 6F;

    /**
     * Day fraction at which the diurnal wave reaches its minimum.
     */
    private static final float DAILY_MINIMUM = 0.22F;

    /** Clock snapshot published by the server side; preferred over the client one when present. */
    private static volatile @Nullable Clock serverClock;

    /**
     * Consulted only while serverClock is null.
     */
    private static volatile @Nullable Clock clientClock;

    /** Log2 of the slot count of the per-thread biome shift cache. */
    private static final int SHIFT_CACHE_BITS = 6;

    private GenesisTemperature() {
    }

    /**
     * One sample, broken into its pieces so diagnostics read the same numbers as the total.
     */
    public record Reading(
            float biomeBase,
            float altitude,
            float timeOfDay,
            float season,
            float weather,
            float local,
            float humidity) {

        /**
         * The total, in degrees: the value {@link #at} returns.
         */
        public float total() {
            // Humidity is kept apart and never added to the total.
            return biomeBase + altitude + timeOfDay + season + weather + local;
        }

        /**
         * Whether the sample is at or below the freezing line.
         */
        public boolean freezing() {
            return total() <= FREEZING;
        }
    }

    /**
     * Samples the temperature at world {@code pos}.
     */
    public static float at(LevelReader level, BlockPos pos) {
        return TemperatureCache.total(level, pos);
    }

    /**
     * Same as {@link #at}.
     */
    public static float total(LevelReader level, BlockPos pos) {
        return TemperatureCache.total(level, pos);
    }

    /**
     * Humidity only, 0–1.
     */
    public static float humidity(LevelReader level, BlockPos pos) {
        return TemperatureCache.humidity(level, pos);
    }

    /**
     * Same as {@link #humidity}.
     */
    public static float humidityAt(LevelReader level, BlockPos pos) {
        return TemperatureCache.humidity(level, pos);
    }

    /**
     * The full breakdown, for diagnostics.
     */
    public static Reading breakdown(LevelReader level, BlockPos pos) {
        return TemperatureCache.get(level, pos);
    }

    /**
     * Whether {@code pos} is at or below the freezing line right now.
     */
    public static boolean isFreezing(LevelReader level, BlockPos pos) {
        return at(level, pos) <= FREEZING;
    }

    /**
     * Fraction of sample lookups that hit the {@link TemperatureCache}, 0–1.
     */
    public static double cacheHitRate() {
        return TemperatureCache.hitRate();
    }

    /**
     * Raw {@link TemperatureCache} lookups counted alongside {@link #cacheHitRate}.
     */
    public static long cacheLookups() {
        return TemperatureCache.lookups();
    }

    /**
     * Zeroes the hit-rate counters — see {@link TemperatureCache#resetStatistics}.
     */
    public static void resetCacheStatistics() {
        TemperatureCache.resetStatistics();
    }

    /**
     * Drops every cached sample.
     */
    public static void clearCache() {
        TemperatureCache.clear();
    }

    // ---------------------------------------------------------------- Engine caching

    /**
     * Updates the cache's current minute and publishes this side's clock snapshot.
     */
    public static void tick(@Nullable GenesisTime time, boolean client) {
        // Ticks per minute are floored at 1 so a zero or negative calendar value cannot divide by
        // zero. A null time gives minute 0.
        long minute = time == null ? 0L : time.totalTicks() / Math.max(1L, time.calendar().ticksPerMinute());
        TemperatureCache.setMinute(minute, client);

        // A null time clears this side's snapshot. The season offset is centred once here and
        // frozen until the next tick.
        Clock clock = time == null
                ? null
                : new Clock(
                        time.totalTicks(),
                        phaseAt((float) time.dayProgress()),
                        GenesisClimate.temperatureOffset() - GenesisClimate.meanTemperatureOffset());
        if (client) {
            clientClock = clock;
        } else {
            serverClock = clock;
        }
    }

    /**
     * Called after a clock jump: publishes the new clock and invalidates cached samples.
     */
    public static void clockJumped(@Nullable GenesisTime time, boolean client) {
        tick(time, client);
        // Publishes first so that samples recomputed after the invalidation read the new clock.
        TemperatureCache.invalidate();
    }

    /**
     * A clock snapshot published by {@link #tick}: the tick it was taken at, the diurnal phase and
     * the centred season offset.
     */
    private record Clock(long tick, float phase, float centredOffset) {
    }

    /**
     * Current clock snapshot, the server's if published, else the client's. Null before either is
     * published — readers then fall back to {@link #NO_CLOCK_PHASE} and the live season offset.
     */
    private static @Nullable Clock clock() {
        // Read the volatile once so the null check and the returned value are the same snapshot.
        Clock server = serverClock;
        return server != null ? server : clientClock;
    }

    /**
     * The full breakdown for one sample, uncached; {@link #at} samples through
     * {@link TemperatureCache} instead.
     */
    static Reading compute(LevelReader level, BlockPos pos) {
        // Slots follow the Reading component order: base, altitude, time of day, season, weather,
        // local, humidity.
        float[] parts = new float[7];
        computeInto(level, pos, parts, 0);
        return new Reading(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6]);
    }

    /**
     * The breakdown written into {@code out} at {@code base}, without allocating.
     */
    static void computeInto(LevelReader level, BlockPos pos, float[] out, int base) {
        Biome biome = level.getBiome(pos).value();
        float vanilla = biome.getBaseTemperature();
        float downfall = downfallOf(biome);
        float biomeBase = baseDegrees(vanilla);
        float altitude = altitudeDegrees(pos.getY(), level.getSeaLevel());
        float diurnal = diurnalDegrees(vanilla, downfall, level.canSeeSky(pos));
        float season = seasonDegrees(biome);

        float intensity = weatherIntensity(level);
        // Local moderation: nearby water and canopy each cancel a share of the diurnal swing,
        // capped per source.
        float water = waterNearby(level, pos);
        float canopy = canopyOverhead(level, pos);
        // Each source cancels 0.45 of the diurnal term, capped per source. Example: diurnal +10
        // with full water gives -4.5, clamped to -3.
        float local = moderation(diurnal, water * WATER_DAMPING, WATER_MODERATION)
                + moderation(diurnal, canopy * WATER_DAMPING, CANOPY_MODERATION)
                + artificialHeat(level, pos);

        out[base] = biomeBase;
        out[base + 1] = altitude;
        out[base + 2] = diurnal;
        out[base + 3] = season;
        // Example: full storm with full thunder gives -5 × 1 × 1.4 = -7.
        out[base + 4] = -WEATHER_COOLING * intensity * (1.0F + STORM_COOLING * thunder(level));
        out[base + 5] = local;
        // Water adds up to 0.15. Monsoon humidity can be negative in the dry half of the season.
        out[base + 6] = humidity(downfall, intensity, water * WATER_HUMIDITY + monsoonHumidity(biome));
    }

    /** Counteracts {@code share} of the diurnal term, clamped to ±{@code cap}. */
    private static float moderation(float diurnal, float share, float cap) {
        // Sign opposite the diurnal term, so warm afternoons are cooled and cold nights warmed.
        return Mth.clamp(-diurnal * share, -cap, cap);
    }

    /** Water proximity in [0, 1]: fluid at the sample counts two, each of the four probes
     *  {@link #LOCAL_REACH} blocks away counts one, out of four. */
    private static float waterNearby(LevelReader level, BlockPos pos) {
        // Fluid at the sample counts two, so it plus two wet probes already saturates. One wet
        // probe alone gives 0.25.
        int found = level.getFluidState(pos).isEmpty() ? 0 : 2;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 4; i++) {
            int dx = i == 0 ? LOCAL_REACH : i == 1 ? -LOCAL_REACH : 0;
            int dz = i == 2 ? LOCAL_REACH : i == 3 ? -LOCAL_REACH : 0;
            probe.set(pos.getX() + dx, pos.getY(), pos.getZ() + dz);
            // Probes stay at the sample's Y. Probes in unloaded chunks count as dry.
            if (level.hasChunkAt(probe) && !level.getFluidState(probe).isEmpty()) {
                found++;
            }
        }
        return Math.min(1.0F, found / 4.0F);
    }

    /** 1 if a motion-blocking block lies above {@code pos} in its column, else 0. */
    private static float canopyOverhead(LevelReader level, BlockPos pos) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) > pos.getY() ? 1.0F : 0.0F;
    }

    /** Warmth of block light at {@code pos}, quadratic in the light level. */
    private static float artificialHeat(LevelReader level, BlockPos pos) {
        // Light 15 gives 6. Light 8 gives 6 × (8/15)² ≈ 1.71.
        float light = level.getBrightness(LightLayer.BLOCK, pos) / 15.0F;
        return ARTIFICIAL_HEAT * light * light;
    }

    // ---------------------------------------------------------------- Shared transforms
    // Terms of #compute, exposed so callers can reconstruct readings.

    /** Biome-base term: vanilla's base-temperature scale remapped piecewise-linearly into
     *  degrees. */
    public static float baseDegrees(float vanilla) {
        // Breakpoints are vanilla -0.5→-28, 0→-16.15, 0.15→0, 0.5→8, 0.8→13, 0.95→17 and 2.0→17.5.
        // The map is continuous and rising, and clamped beyond both ends. Example: 0.65 gives
        // 10.5.
        if (vanilla <= 0.0F) return Mth.lerp(Mth.clamp((vanilla + 0.5F) / 0.5F, 0.0F, 1.0F), -28F, -16.15F);
        if (vanilla <= 0.15F) return Mth.lerp(vanilla / 0.15F, -16.15F, 0.0F);
        if (vanilla <= 0.5F) return Mth.lerp((vanilla - 0.15F) / 0.35F, 0.0F, 8F);
        if (vanilla <= 0.8F) return Mth.lerp((vanilla - 0.5F) / 0.3F, 8F, 13F);
        if (vanilla <= 0.95F) return Mth.lerp((vanilla - 0.8F) / 0.15F, 13F, 17F);
        return Mth.lerp(Mth.clamp((vanilla - 0.95F) / 1.05F, 0.0F, 1.0F), 17F, 17.5F);
    }

    /**
     * Inverse of {@link #baseDegrees}.
     */
    public static float vanillaForDegrees(float degrees) {
        // Mirrors the same breakpoints, so round trips are exact only within vanilla -0.5 to 2.0.
        if (degrees <= -28F) return -0.5F;
        if (degrees <= -16.15F) return Mth.lerp((degrees + 28F) / 11.85F, -0.5F, 0.0F);
        if (degrees <= 0F) return Mth.lerp((degrees + 16.15F) / 16.15F, 0.0F, 0.15F);
        if (degrees <= 8F) return Mth.lerp(degrees / 8F, 0.15F, 0.5F);
        if (degrees <= 13F) return Mth.lerp((degrees - 8F) / 5F, 0.5F, 0.8F);
        if (degrees <= 17F) return Mth.lerp((degrees - 13F) / 4F, 0.8F, 0.95F);
        if (degrees >= 17.5F) return 2.0F;
        return Mth.lerp((degrees - 17F) / 0.5F, 0.95F, 2.0F);
    }

    /** Shift of {@code biome}'s vanilla base temperature caused by the current season and time of
     *  day, cached per thread and clock tick. */
    public static float vanillaShift(Biome biome) {
        long tick = clockTick();
        ShiftCache cache = SHIFT_CACHES.get();
        // Golden-ratio spread of the identity hash into the slot index.
        int slot = System.identityHashCode(biome) * 0x9E3779B9 >>> (32 - SHIFT_CACHE_BITS);
        // A hit needs both the same stamp and the same biome instance.
        if (cache.ticks[slot] == tick && cache.biomes[slot] == biome) {
            return cache.values[slot];
        }
        float vanilla = biome.getBaseTemperature();
        float base = baseDegrees(vanilla);
        // Uses the open-sky amplitude. Altitude, weather and local terms are not part of the
        // shift.
        float moved = base + seasonDegrees(biome) + diurnalAmplitude(vanilla, downfallOf(biome)) * diurnalPhase();
        // Both ends are mapped back separately because the scale is piecewise, so a degree delta
        // maps to different vanilla deltas in different bands.
        float shift = vanillaForDegrees(moved) - vanillaForDegrees(base);
        cache.biomes[slot] = biome;
        cache.values[slot] = shift;
        cache.ticks[slot] = tick;
        return shift;
    }

    /** See {@link #SHIFT_CACHE_BITS}. */
    private static final ThreadLocal<ShiftCache> SHIFT_CACHES = ThreadLocal.withInitial(ShiftCache::new);

    private static final class ShiftCache {
        final Biome[] biomes = new Biome[1 << SHIFT_CACHE_BITS];
        final float[] values = new float[1 << SHIFT_CACHE_BITS];
        final long[] ticks = new long[1 << SHIFT_CACHE_BITS];

        ShiftCache() {
            // No real stamp, including -1, equals Long.MIN_VALUE, so empty slots never hit.
            Arrays.fill(ticks, Long.MIN_VALUE);
        }
    }

    /** Validity stamp for cached biome shifts: the clock tick, or -1 with no published clock. */
    private static long clockTick() {
        Clock clock = clock();
        // With no clock every lookup stamps -1, so a cached slot keeps matching until a clock is
        // published.
        return clock == null ? -1L : clock.tick();
    }

    /**
     * The diurnal wave's phase, −1 at {@link #DAILY_MINIMUM} to +1 half a day later, or
     * {@link #NO_CLOCK_PHASE} before a clock is published.
     */
    public static float diurnalPhase() {
        Clock clock = clock();
        return clock == null ? NO_CLOCK_PHASE : clock.phase();
    }

    /**
     * Cosine wave over the day fraction with its minimum at {@link #DAILY_MINIMUM}.
     */
    private static float phaseAt(float dayFraction) {
        // Day fraction 0.22 gives -1 and 0.72 gives +1. Fraction 0.5 gives about +0.19.
        return -(float) Math.cos((dayFraction - DAILY_MINIMUM) * 2.0 * Math.PI);
    }

    /**
     * The phase used when no clock was ever published: day fraction 0.5.
     */
    private static final float NO_CLOCK_PHASE = phaseAt(0.5F);

    /**
     * Lapse + geothermal: falls {@value #LAPSE_PER_BLOCK}°/block above sea level, rises
     * {@value #GEOTHERMAL_PER_BLOCK}°/block below, capped at {@link #MAX_GEOTHERMAL}.
     */
    public static float altitudeDegrees(int y, int seaLevel) {
        // With sea level 63, Y 163 gives -4 with no floor. Y 13 gives +1, and Y -237 reaches the
        // +6 cap.
        int delta = y - seaLevel;
        if (delta >= 0) {
            return -LAPSE_PER_BLOCK * delta;
        }
        return Math.min(MAX_GEOTHERMAL, GEOTHERMAL_PER_BLOCK * -delta);
    }

    /**
     * Amplitude of the diurnal wave in degrees. {@link #diurnalDegrees} is this times
     * {@link #diurnalPhase} under open sky.
     */
    public static float diurnalAmplitude(float vanilla, float downfall) {
        float dry = 1.0F - Mth.clamp(downfall, 0.0F, 1.0F);
        // Dryness to the 1.5 power, scaled by a warmth factor of 55–100% over vanilla [0, 1].
        float dryness = dry * (float) Math.sqrt(dry);
        float warmth = 0.55F + 0.45F * Mth.clamp(vanilla, 0.0F, 1.0F);
        // Example: downfall 0 at vanilla 2.0 gives (4 + 18.5) × 1 = 22.5. Downfall 0.8 at vanilla
        // 0.8 gives about 5.65 × 0.91 ≈ 5.14.
        return (DIURNAL_BASE + DIURNAL_FROM_DRYNESS * dryness) * warmth;
    }

    /**
     * The diurnal term in degrees. Open sky swings the full amplitude; columns without sky keep
     * {@link #SHELTERED_DIURNAL} of it.
     */
    private static float diurnalDegrees(float vanilla, float downfall, boolean openSky) {
        float amplitude = diurnalAmplitude(vanilla, downfall);
        if (!openSky) {
            // Example: amplitude 22.5 without sky becomes 3.375.
            amplitude *= SHELTERED_DIURNAL;
        }
        return amplitude * (diurnalPhase());
    }

    // ---------------------------------------------------------------- Seasons

    /**
     * Degrees of seasonal shift for {@code biome} at the current instant, from the season
     * offset's deviation from its mean.
     */
    public static float seasonDegrees(Biome biome) {
        // Sensitivity spans 0.05 to 1, so a centred offset of 0.5 moves a fully seasonal biome 13
        // degrees.
        return centredOffset() * SEASON_DEGREES_PER_UNIT * seasonSensitivity(biome);
    }

    /** Current season offset as a deviation from the mean: the published clock's value, or the
     *  live one with no clock. */
    private static float centredOffset() {
        Clock clock = clock();
        return clock != null
                ? clock.centredOffset
                : GenesisClimate.temperatureOffset() - GenesisClimate.meanTemperatureOffset();
    }

    /**
     * {@link #seasonDegrees} for a given raw offset and vanilla base temperature.
     */
    public static float seasonDegreesFor(float rawOffset, float vanilla) {
        // Centres against the live mean and uses the vanilla-only sensitivity, without the
        // tropical quarter.
        return (rawOffset - GenesisClimate.meanTemperatureOffset()) * SEASON_DEGREES_PER_UNIT
                * seasonSensitivity(vanilla);
    }

    /**
     * How much the seasons move this biome, 0–1.
     */
    public static float seasonSensitivity(Biome biome) {
        float curve = seasonSensitivity(biome.getBaseTemperature());
        // Tropical biomes keep a quarter of the curve's sensitivity.
        return GenesisClimate.isTropical(biome) ? curve * GenesisClimate.TROPICAL_SENSITIVITY : curve;
    }

    /**
     * How much the seasons move a biome with the given vanilla warmth, 0.2–1, decreasing with
     * warmth.
     */
    public static float seasonSensitivity(float vanilla) {
        // Vanilla 0.33 and below gives 1. Vanilla 0.8 gives 0.79, vanilla 2.0 gives 0.25, and
        // about 2.11 and up hits the 0.2 floor.
        return Mth.clamp(1.15F - 0.45F * vanilla, 0.2F, 1.0F);
    }

    /**
     * Humidity: downfall plus weather plus local wetting, clamped.
     */
    private static float humidity(float downfall, float intensity, float local) {
        float humidity = Mth.clamp(downfall, 0.0F, 1.0F) + WEATHER_HUMIDITY * intensity + local;
        return Mth.clamp(humidity, 0.0F, 1.0F);
    }

    /**
     * Seasonal humidity swing: scales with how little the seasons move the biome's temperature,
     * signed by the centred season offset, at most ±{@link #MONSOON_SWING}.
     */
    public static float monsoonHumidity(Biome biome) {
        float monsoon = 1.0F - seasonSensitivity(biome);
        // A fully seasonal biome gets no humidity swing.
        if (monsoon <= 0.0F) return 0.0F;
        // The phase saturates at a centred offset of ±0.5.
        float phase = Mth.clamp(centredOffset() * 2.0F, -1.0F, 1.0F);
        // Example: a tropical biome at vanilla 2.0 has sensitivity 0.0625, giving up to ±0.9375 ×
        // 0.34 ≈ ±0.32.
        return monsoon * MONSOON_SWING * phase;
    }

    /**
     * The biome's downfall, via {@link BiomeDownfall}.
     */
    public static float downfallOf(Biome biome) {
        return BiomeDownfall.of(biome);
    }

    // ---------------------------------------------------------------- Weather

    /**
     * Thunder level, 0–1; 0 when the reader is not a {@link Level}.
     */
    private static float thunder(LevelReader level) {
        // Partial tick 1 reads the latest thunder level.
        return level instanceof Level world ? world.getThunderLevel(1.0F) : 0.0F;
    }

    /**
     * Precipitation intensity, 0–1, from {@link GenesisWeather}; 0 when the reader is not a
     * {@link Level}.
     */
    private static float weatherIntensity(LevelReader level) {
        return level instanceof Level world ? GenesisWeather.intensity(world) : 0.0F;
    }

    // ---------------------------------------------------------------- Globals

    /** The clock for whichever side reads; null outside levels. */
    private static @Nullable GenesisTime currentTime(LevelReader level) {
        if (level instanceof Level world) {
            return world.isClientSide() ? ClientGenesisTime.getTime() : GenesisTimeApi.getTime(world.getServer());
        }
        return null;
    }

    /**
     * Current season on either side; falls back to spring when none is known.
     */
    public static Season season(LevelReader level) {
        // On the client the client season wins. Otherwise the server is asked, and spring is the
        // last resort.
        if (level instanceof Level world && world.isClientSide()) {
            Season client = ClientGenesisTime.getSeason();
            if (client != null) {
                return client;
            }
        }
        if (level instanceof Level serverWorld) {
            Season server = GenesisTimeApi.getSeason(serverWorld.getServer());
            if (server != null) {
                return server;
            }
        }
        return Season.SPRING;
    }
}
