/*
 * On every post-tick server event, every 20th call reads the server's Genesis time, derives the
 * moon phase and whether it is a full-moon night, and posts a NeoForge event when either differs
 * from the previous check. The previous values persist between checks, so the first check after
 * startup or a server stop only records a baseline. Each listener call is timed under the
 * server-scoped "moon" profiler timer.
 */
package com.brarora.core.internal;

import com.brarora.core.GenesisCore;
import com.brarora.core.moon.GenesisMoon;
import com.brarora.core.moon.GenesisMoonEvent;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;

import net.minecraft.world.level.MoonPhase;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Watches the moon on the server tick and announces its transitions.
 *
 * <p>Checked every {@value #CHECK_INTERVAL} ticks rather than per tick.
 */
public final class GenesisMoonDriver {

    private static final int CHECK_INTERVAL = 20;

    /**
     * Null means no baseline yet; both transition tests below depend on it.
     */
    private @Nullable MoonPhase lastPhase;
    private boolean lastFullMoonNight;
    /**
     * Never reset on stop, so the first check of a later session can come sooner than 20 ticks
     * after it starts.
     */
    private int ticks;

    /** @param gameEventBus The game bus. */
    public void register(IEventBus gameEventBus) {
        gameEventBus.addListener(ServerTickEvent.Post.class, event -> {
            final long started = GenesisProfiler.start();
            try {
                this.check(event);
            } finally {
                GenesisProfiler.stop(TIMER, started);
            }
        });
        gameEventBus.addListener(ServerStoppingEvent.class, event -> {
            this.lastPhase = null;
            this.lastFullMoonNight = false;
        });
    }

    private static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("moon", GenesisProfiler.Scope.SERVER);

    private void check(ServerTickEvent.Post event) {
        // Pre-increment makes the checks land on counts 20, 40, 60 and so on.
        if (++this.ticks % CHECK_INTERVAL != 0) {
            return;
        }
        GenesisTime time = GenesisTimeApi.getTime(event.getServer());
        // Returning here leaves the stored state untouched, so the next successful check compares
        // against the last known values.
        if (time == null) {
            return;
        }
        MoonPhase currentPhase = GenesisMoon.phaseAt(time);
        boolean currentFullMoonNight = GenesisMoon.isFullMoonNight(time);

        // Only report changes relative to known state: the first check of a
        // session is a baseline, not an event.
        if (this.lastPhase != null && currentPhase != this.lastPhase) {
            GenesisCore.LOGGER.debug("Moon phase changed from {} to {} at {}",
                    this.lastPhase, currentPhase, time.dateTime());
            NeoForge.EVENT_BUS.post(new GenesisMoonEvent.PhaseChanged(
                    event.getServer(), time, this.lastPhase, currentPhase));
        }
        // Gating on lastPhase keeps the default false from reading as a full moon ending on the
        // first check.
        if (this.lastPhase != null && currentFullMoonNight != this.lastFullMoonNight) {
            GenesisCore.LOGGER.debug("Full moon night {} at {}",
                    currentFullMoonNight ? "began" : "ended", time.dateTime());
            NeoForge.EVENT_BUS.post(currentFullMoonNight
                    ? new GenesisMoonEvent.FullMoonRising(event.getServer(), time)
                    : new GenesisMoonEvent.FullMoonSetting(event.getServer(), time));
        }

        this.lastPhase = currentPhase;
        this.lastFullMoonNight = currentFullMoonNight;
    }
}
