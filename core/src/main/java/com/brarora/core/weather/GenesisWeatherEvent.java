package com.brarora.core.weather;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/**
 * Base of the events signalling that the world crossed between dry and wet.
 */
public abstract class GenesisWeatherEvent extends Event {
    private final MinecraftServer server;

    /**
     * Only subclasses construct this, so listeners receive either PrecipitationStarted or
     * PrecipitationStopped.
     */
    protected GenesisWeatherEvent(MinecraftServer server) {
        this.server = server;
    }

    /** The server whose weather changed. */
    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Signals that precipitation has begun.
     */
    public static class PrecipitationStarted extends GenesisWeatherEvent {
        private final boolean thundering;

        /**
         * The thundering flag is fixed at construction and cannot change while listeners run.
         */
        public PrecipitationStarted(MinecraftServer server, boolean thundering) {
            super(server);
            this.thundering = thundering;
        }

        /** Whether the starting precipitation comes with thunder. */
        public boolean isThundering() {
            return thundering;
        }
    }

    /**
     * Signals that precipitation has stopped.
     */
    public static class PrecipitationStopped extends GenesisWeatherEvent {
        private final float intensity;

        /**
         * The intensity is stored exactly as passed, with no clamping.
         */
        public PrecipitationStopped(MinecraftServer server, float intensity) {
            super(server);
            this.intensity = intensity;
        }

        /** The intensity value this event was created with. */
        public float getIntensity() {
            return intensity;
        }
    }
}
