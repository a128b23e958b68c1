package com.brarora.core.environment;

import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisTime;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/**
 * Muestra inmutable del entorno que describe Genesis Core en una posición.
 *
 * <p>Unidades Genesis:
 * {@code temperature} y {@code climateTemperature} usan la escala nativa de
 * Minecraft, donde {@code 0,15} es helado.</p>
 *
 * @param pos posición muestreada.
 * @param biome holder del bioma.
 * @param time instante del calendario (null si no está disponible).
 * @param season la estación actual (null si no está disponible).
 * @param seasonPhase etapa dentro de la estación en curso (null sin estación).
 * @param dayPhase tramo del día (null sin hora).
 * @param tropical clima tropical del bioma según {@code GenesisClimate}.
 * @param skyExposed la posición ve el cielo.
 * @param raining cae precipitación que llega a esta posición.
 * @param thundering hay tormenta y la precipitación llega a esta posición.
 * @param snowing la precipitación que llega es nieve.
 * @param humidity humedad climática del bioma en {@code [0, 1]}.
 * @param altitude bloques sobre el nivel del mar, negativo bajo él.
 * @param climateTemperature temperatura climática Genesis en unidades de Minecraft.
 * @param temperature temperatura final acumulada por el núcleo y los contribuidores.
 * @param contributions desglose en orden de aplicación, para depuración y HUD.
 */
public record EnvironmentSample(
        BlockPos pos,
        Holder<Biome> biome,
        @Nullable GenesisTime time,
        @Nullable Season season,
        @Nullable SeasonPhase seasonPhase,
        @Nullable DayPhase dayPhase,
        boolean tropical,
        boolean skyExposed,
        boolean raining,
        boolean thundering,
        boolean snowing,
        float humidity,
        int altitude,
        float climateTemperature,
        float temperature,
        List<Contribution> contributions
) {

    /** Una aportación nombrada; la suma de todas da el {@link #temperature} final. */
    public record Contribution(Identifier id, float delta) {
    }

    /** Temperatura de helado en la escala nativa de Minecraft. */
    public static final float FREEZING = 0.15F;

    /** Grados Celsius por unidad en el tramo entre helado y templado. */
    public static final float CELSIUS_PER_UNIT = 25F;

    /** Límite entre el tramo templado y el tramo cálido de {@link #toCelsius}. */
    public static final float MILD = 1F;

    /** Grados Celsius por unidad por encima de {@link #MILD}. */
    public static final float CELSIUS_PER_UNIT_HOT = 15F;

    /** Temperatura de la muestra en grados Celsius. */
    public float celsius() {
        // Uses the final accumulated temperature, contributors included, not climateTemperature.
        return toCelsius(temperature);
    }

    /**
     * Conversión a Celsius por tramos, continua en {@link #MILD}: por encima la
     * pendiente es menor.
     */
    public static float toCelsius(float temperature) {

        // Worked numbers: plains at 0.8 give (0.8 - 0.15) * 25 = 16.25 °C. At exactly MILD the
        // result is (1 - 0.15) * 25 = 21.25 °C.
        if (temperature <= MILD) {
            return (temperature - FREEZING) * CELSIUS_PER_UNIT;
        }

        // 21.25 must stay equal to (MILD - FREEZING) * CELSIUS_PER_UNIT, or the two pieces no
        // longer meet at MILD. For example, 2.0 gives 21.25 + 1 * 15 = 36.25 °C.
        return 21.25F + (temperature - MILD) * CELSIUS_PER_UNIT_HOT;
    }

    /** La posición está bajo el umbral de helado de Minecraft. */
    public boolean freezing() {
        // The comparison is strict, so exactly 0.15 (0 °C) does not count as freezing.
        return temperature < FREEZING;
    }
}
