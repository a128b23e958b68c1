package com.brarora.core.environment;

import com.brarora.core.GenesisCore;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.level.Level;

/**
 * Registro de capas extra del sistema de atributos ambientales.
 *
 * <p>Otros módulos añaden sus propias capas sin tocar las capas base de Core.
 * Resumen del patrón:</p>
 *
 * <pre>
 * GenesisAttributeLayers.register(id, (builder, level) -> {
 *     // Añadir capas al builder; los proveedores se aplican en orden de registro.
 * });
 * </pre>
 */
public final class GenesisAttributeLayers {

    /**
     * Fábrica que recibe el builder de atributos y el nivel donde se está
     * construyendo el sistema, y añade las capas que quiera.
     */
    @FunctionalInterface
    public interface Provider {
        void addLayers(EnvironmentAttributeSystem.Builder builder, Level level);
    }

    private record Registered(Identifier id, Provider provider) {
    }

    /**
     * CopyOnWriteArrayList lets register run while apply is iterating. A loop walks the list as it
     * stood when the loop began, so a provider added mid-loop runs only from the next apply.
     * Duplicate ids are kept, and both providers run.
     */
    private static final List<Registered> PROVIDERS = new CopyOnWriteArrayList<>();

    private GenesisAttributeLayers() {
    }

    /**
     * Registra un proveedor de capas extra.
     *
     * @param id identificador propio (se usa solo para el log de errores).
     * @param provider la fábrica de capas.
     */
    public static void register(final Identifier id, final Provider provider) {
        // Null values are rejected here, so apply never meets a null entry.
        PROVIDERS.add(new Registered(Objects.requireNonNull(id, "id"), Objects.requireNonNull(provider, "provider")));
    }

    /**
     * Aplica todos los proveedores registrados sobre el builder del nivel dado.
     * Un proveedor que lanza excepción se omite y se loguea sin romper el resto.
     */
    public static void apply(final EnvironmentAttributeSystem.Builder builder, final Level level) {
        for (final Registered registered : PROVIDERS) {
            // Only RuntimeException is caught. An Error stops the loop and skips the remaining
            // providers. Layers a failing provider added before it threw stay on the builder.
            try {
                registered.provider().addLayers(builder, level);
            } catch (final RuntimeException e) {
                // The throwable comes after the two placeholder arguments, so it is logged with
                // its stack trace.
                GenesisCore.LOGGER.error(
                        "Environment attribute layer {} failed for {}",
                        registered.id(),
                        level.dimension().identifier(),
                        e
                );
            }
        }
    }
}
