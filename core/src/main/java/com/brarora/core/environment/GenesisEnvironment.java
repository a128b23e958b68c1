package com.brarora.core.environment;

import com.brarora.core.GenesisCore;
import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.mixin.BiomeTemperatureInvoker;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.world.GenesisTimeApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * API de lectura de temperatura de Genesis Core.
 *
 * <p>El sistema se modela como aportaciones independientes que se suman:
 * bioma, estación, ciclo diurno, tiempo meteorológico y subsuelo. La
 * temperatura del cuerpo no se toca desde aquí: el consumidor lee
 * {@link EnvironmentSample#temperature()} y deriva lo que corresponda.</p>
 *
 * <h3>Consumo</h3>
 * <pre>{@code
 * EnvironmentSample sample = GenesisEnvironment.sample(level, pos);
 * if (sample.freezing()) {
 *     ...
 * }
 * }</pre>
 *
 * <p>{@code sample.temperature() < 0.15F} equivale a helado en la escala de
 * Minecraft.</p>
 *
 * <h3>Ampliación</h3>
 * <p>Otros módulos pueden inyectar un término térmico extra (calor de forja,
 * frío de cámara, …) registrando un {@link EnvironmentContributor}. Véase
 * {@link #registerContributor}.</p>
 */
public final class GenesisEnvironment {

    public static final Identifier BIOME = id("biome");
    public static final Identifier SEASON = id("season");
    public static final Identifier TIME_OF_DAY = id("time_of_day");
    public static final Identifier WEATHER = id("weather");
    public static final Identifier UNDERGROUND = id("underground");

    /** Fracción del día en la que se alcanza el máximo térmico diario (15:00). */
    private static final double WARMEST_TIME = 0.625;

    /** Profundidad bajo la superficie en la que manda por completo la temperatura de cueva. */
    private static final float FULL_UNDERGROUND_DEPTH = 16F;

    private record Registered(Identifier id, EnvironmentContributor contributor) {
    }

    /**
     * Contributors may be registered while a sample runs. Each loop sees the list as it stood at
     * its start. Duplicate ids are kept: every entry is applied and listed in contributions, but
     * contributors() keeps only the last one.
     */
    private static final List<Registered> CONTRIBUTORS = new CopyOnWriteArrayList<>();

    private GenesisEnvironment() {
    }

    /**
     * Registra un contribuidor térmico extra.
     *
     * <p>Los aportes son aditivos: una fuente añade su delta a la suma final.
     * Se aplican después de los términos base, en orden de registro.</p>
     *
     * @param id identificador. Se usará en {@link EnvironmentSample#contributions()}.
     * @param contributor el contribuidor.
     */
    public static void registerContributor(final Identifier id, final EnvironmentContributor contributor) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(contributor, "contributor");
        CONTRIBUTORS.add(new Registered(id, contributor));
        GenesisCore.LOGGER.debug("Environment contributor {} registered", id);
    }

    /**
     * Toma una muestra completa del entorno en la posición indicada.
     */
    public static EnvironmentSample sample(final Level level, final BlockPos pos) {

        final Holder<Biome> biome = level.getBiome(pos);
        final Biome value = biome.value();
        final int seaLevel = level.getSeaLevel();
        // Either source may return null. When it does, time and dayPhase are null and the
        // time-of-day term is skipped.
        final GenesisTime time = level.isClientSide() ? ClientGenesisTime.getTime()
                : GenesisTimeApi.getTime(level.getServer());
        final Season season = level.isClientSide() ? ClientGenesisTime.getSeason()
                : GenesisTimeApi.getSeason(level.getServer());
        // Whether the phase is null depends on season, but its value comes from
        // GenesisClimate.seasonProgress(), not from season itself.
        final SeasonPhase seasonPhase = season == null ? null : SeasonPhase.at(GenesisClimate.seasonProgress());
        final DayPhase dayPhase = time == null ? null : DayPhase.at(time);
        final boolean skyExposed = level.canSeeSky(pos);

        // Condiciones por posición: solo cuenta la precipitación que llega a este punto.
        final Biome.Precipitation precipitation = value.getPrecipitationAt(pos, seaLevel);
        // Requiring sky exposure means covered positions never get weather cooling. snowing and
        // thundering each imply raining.
        final boolean raining = skyExposed && level.isRaining() && precipitation != Biome.Precipitation.NONE;
        final boolean snowing = raining && precipitation == Biome.Precipitation.SNOW;
        final boolean thundering = raining && level.isThundering();
        // Clamping keeps dryness = 1 - humidity within [0, 1].
        final float humidity = Mth.clamp(value.getModifiedClimateSettings().downfall(), 0F, 1F);

        final float biomeTemperature = ((BiomeTemperatureInvoker) (Object) value)
                .genesis$getHeightAdjustedTemperature(pos, seaLevel);

        final float climateTemperature = GenesisClimate.temperatureAt(level, pos);
        // The capacity is only a sizing hint: room for the base terms plus one per contributor.
        final List<EnvironmentSample.Contribution> contributions = new ArrayList<>(6 + CONTRIBUTORS.size());

        // Temperatura natural de Minecraft por bioma y altura, sin el factor de estación.
        float temperature = 0F;
        // The BIOME and SEASON terms add up to exactly climateTemperature, which is the total when
        // no other term applies.
        temperature += add(contributions, BIOME, biomeTemperature);
        // Diferencia que añade el clima de estación sobre la temperatura del bioma.
        temperature += add(contributions, SEASON, climateTemperature - biomeTemperature);

        // La oscilación diaria crece cuanto más seco es el bioma.
        if (time != null && skyExposed) {
            // The cosine is +1 at dayProgress 0.625 (15:00 on a 24-hour day) and -1 at 0.125
            // (03:00). With the defaults, a fully dry biome gets an amplitude of 0.05 * (1 + 5 *
            // 1) = 0.3, and a fully humid one gets 0.05.
            final double cycle = Math.cos((time.dayProgress() - WARMEST_TIME) * Math.PI * 2D);
            final float dryness = 1F - humidity;
            final float amplitude = (float) (GenesisCoreConfig.DIURNAL_AMPLITUDE.getAsDouble()
                    * (1D + GenesisCoreConfig.DRY_SWING.getAsDouble() * dryness));
            temperature += add(contributions, TIME_OF_DAY, (float) (cycle * amplitude));
        }

        if (raining) {
            // El enfriamiento escala con la intensidad local de la precipitación; la tormenta suma aparte.
            float cooling = (float) (snowing ? GenesisCoreConfig.SNOW_COOLING.getAsDouble()
                    : GenesisCoreConfig.RAIN_COOLING.getAsDouble());
            // At precipitation 0 the factor is 0.4, and at 1 it is 2.0. The default rain cooling
            // of 0.06 therefore becomes 0.024 to 0.12.
            cooling *= 0.4F + 1.6F * GenesisWeather.at(level, pos).precipitation();
            if (thundering) {
                // Storm cooling is added after the intensity scaling, so it stays the same in weak
                // and strong rain.
                cooling += (float) GenesisCoreConfig.STORM_COOLING.getAsDouble();
            }
            temperature += add(contributions, WEATHER, -cooling);
        }

        // Bajo cubierta la temperatura se acerca a la de cueva según la profundidad bajo la superficie.
        if (!skyExposed) {
            final int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
            // Depth is 0 at the heightmap surface and 1 at 16 blocks below it. At 8 blocks it is
            // 0.5, which moves the total halfway to the cave value. Covered positions at or above
            // the surface clamp to 0 and skip this term.
            final float depth = Mth.clamp((surface - pos.getY()) / FULL_UNDERGROUND_DEPTH, 0F, 1F);
            if (depth > 0F) {
                final float cave = (float) GenesisCoreConfig.CAVE_TEMPERATURE.getAsDouble();
                // The delta blends the running total toward the cave value, so this step must stay
                // after every other base term. Time of day and weather require sky exposure, so
                // only the biome and season terms reach this point.
                temperature += add(contributions, UNDERGROUND, (cave - temperature) * depth);
            }
        }

        // The sample is built before the contributors run, so the first one sees the base terms in
        // its Context. build copies the list, so samples already handed out do not change later.
        EnvironmentSample sample = build(pos, biome, time, season, seasonPhase, dayPhase, value, skyExposed,
                raining, thundering, snowing, humidity, seaLevel, climateTemperature, temperature, contributions);

        for (final Registered registered : CONTRIBUTORS) {
            final float delta;
            try {
                delta = registered.contributor().contribute(level, pos,
                        new EnvironmentContributor.Context(sample, temperature));
            } catch (final RuntimeException e) {
                // No se aplica el delta de ese contribuidor, el resto sí.
                GenesisCore.LOGGER.error("Environment contributor {} failed", registered.id(), e);
                continue;
            }
            // Zero, NaN and infinite deltas are dropped without a record, so contributions lists
            // only applied terms. The sample is rebuilt after each applied term so later
            // contributors see it.
            if (delta != 0F && Float.isFinite(delta)) {
                temperature += add(contributions, registered.id(), delta);
                sample = build(pos, biome, time, season, seasonPhase, dayPhase, value, skyExposed, raining,
                        thundering, snowing, humidity, seaLevel, climateTemperature, temperature, contributions);
            }
        }

        return sample;
    }

    private static EnvironmentSample build(final BlockPos pos, final Holder<Biome> biome, final @Nullable GenesisTime time,
            final @Nullable Season season, final @Nullable SeasonPhase seasonPhase, final @Nullable DayPhase dayPhase,
            final Biome value, final boolean skyExposed, final boolean raining, final boolean thundering,
            final boolean snowing, final float humidity, final int seaLevel, final float climateTemperature,
            final float temperature, final List<EnvironmentSample.Contribution> contributions) {
        // altitude is y minus sea level. For example, y 50 with sea level 63 gives -13.
        return new EnvironmentSample(pos.immutable(), biome, time, season, seasonPhase, dayPhase,
                GenesisClimate.isTropical(value), skyExposed, raining, thundering, snowing, humidity,
                pos.getY() - seaLevel, climateTemperature, temperature, List.copyOf(contributions));
    }

    /**
     * Records the term and returns it, so it is listed and summed in one step. The order of calls
     * is the order in contributions.
     */
    private static float add(final List<EnvironmentSample.Contribution> contributions, final Identifier id,
            final float delta) {
        contributions.add(new EnvironmentSample.Contribution(id, delta));
        return delta;
    }

    /**
     * Builds a new map on each call, in registration order. A repeated id keeps its first position
     * but holds the last contributor registered under it.
     */
    public static Map<Identifier, EnvironmentContributor> contributors() {
        final Map<Identifier, EnvironmentContributor> out = new LinkedHashMap<>();
        for (final Registered registered : CONTRIBUTORS) {
            out.put(registered.id(), registered.contributor());
        }
        return out;
    }

    private static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath("genesis_core", path);
    }
}
