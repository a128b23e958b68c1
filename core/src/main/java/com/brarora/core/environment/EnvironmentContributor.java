package com.brarora.core.environment;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Una fuente de calor o frío que no forma parte del sistema base: una forja, una
 * hoguera, un horno.
 *
 * <p>El contribuidor devuelve únicamente su delta (con signo) sobre la temperatura
 * ya acumulada.</p>
 */
@FunctionalInterface
public interface EnvironmentContributor {

    /**
     * Delta térmico (positivo para calor, negativo para frío) en la posición del
     * nivel. El delta puede ser 0 si la fuente está inactiva.
     */
    float contribute(Level level, BlockPos pos, Context context);

    /**
     * Valor parcial que el muestreo entrega a un contribuidor.
     * @param base la muestra construida hasta ese momento.
     * @param current la temperatura acumulada hasta ese momento.
     */
    record Context(EnvironmentSample base, float current) {
    }
}
