package com.brarora.core.moon;

import com.brarora.core.time.GenesisTime;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.MoonPhase;
import net.neoforged.bus.api.Event;

/**
 * Events about the Genesis moon, each carrying the server, the time snapshot and the phase.
 */
public abstract class GenesisMoonEvent extends Event {

    private final MinecraftServer server;
    private final GenesisTime time;
    private final MoonPhase phase;

    /**
     * Only the subclasses below build these events, and each one fixes which phase it reports.
     */
    protected GenesisMoonEvent(MinecraftServer server, GenesisTime time, MoonPhase phase) {
        this.server = server;
        this.time = time;
        this.phase = phase;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The time snapshot the phase was read from. */
    public GenesisTime getTime() {
        return time;
    }

    /** The phase this event is about. */
    public MoonPhase getPhase() {
        return phase;
    }

    /** The moon moved from one phase into another. */
    public static class PhaseChanged extends GenesisMoonEvent {

        private final MoonPhase previous;

        public PhaseChanged(MinecraftServer server, GenesisTime time, MoonPhase previous, MoonPhase phase) {
            // The new phase goes to getPhase(), while the old one is kept apart.
            super(server, time, phase);
            this.previous = previous;
        }

        /** The phase before the change to {@link #getPhase()}. */
        public MoonPhase getPreviousPhase() {
            return previous;
        }
    }

    /** A full moon has risen. */
    public static class FullMoonRising extends GenesisMoonEvent {

        public FullMoonRising(MinecraftServer server, GenesisTime time) {
            // The phase is always FULL_MOON, whatever the snapshot reads.
            super(server, time, MoonPhase.FULL_MOON);
        }
    }

    /** The full moon has set. */
    public static class FullMoonSetting extends GenesisMoonEvent {

        public FullMoonSetting(MinecraftServer server, GenesisTime time) {
            // This is also FULL_MOON: the phase reported is the one that set, not the one that
            // follows.
            super(server, time, MoonPhase.FULL_MOON);
        }
    }
}
