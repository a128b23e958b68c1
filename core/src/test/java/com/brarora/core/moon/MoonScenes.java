/*
 * Provides callable scenes that a moon test runs inside the game, each returning plain values the
 * caller can compare. Heard registers three moon-event listeners on the NeoForge bus on its first
 * call, guarded by the shared listening flag. Those listeners append to the shared EVENTS list,
 * and each later call to Heard drains that list. Attributes reads the overworld's moon-related
 * environment attributes on the server. ToggleLongCycle flips the configured cycle length.
 * LevelAfterABrokenLayer builds a fresh level after registering a layer provider that always
 * throws, then reports two views of that level's moon phase.
 */
package com.brarora.core.moon;

import com.brarora.core.OnServer;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.environment.GenesisAttributeLayers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.neoforged.neoforge.common.NeoForge;

/** Scenarios of GenesisMoonTest, run in the game class loader. */
public final class MoonScenes {

    /**
     * Filled by the bus listeners and drained by Heard.call; a copy-on-write list lets listener
     * appends and the copy-then-clear proceed without a ConcurrentModificationException, even if
     * they run on different threads.
     */
    static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    private static boolean listening;

    private MoonScenes() {
    }

    /** Starts listening (once) to the moon events and returns those heard since the last call. */
    public static final class Heard implements Callable<List<String>> {
        @Override
        public List<String> call() {
            if (!listening) {
                // The flag is set before registering so that later calls never add a second set of
                // listeners, which would record every event twice.
                listening = true;
                // Each phase change is recorded as "changed <previous> <new>".
                NeoForge.EVENT_BUS.addListener(GenesisMoonEvent.PhaseChanged.class,
                        e -> EVENTS.add("changed " + e.getPreviousPhase() + " " + e.getPhase()));
                NeoForge.EVENT_BUS.addListener(GenesisMoonEvent.FullMoonRising.class, e -> EVENTS.add("rising"));
                NeoForge.EVENT_BUS.addListener(GenesisMoonEvent.FullMoonSetting.class, e -> EVENTS.add("setting"));
            }
            // The immutable snapshot is returned before clearing, so the caller's list keeps only
            // what was heard since the previous call.
            List<String> heard = List.copyOf(EVENTS);
            EVENTS.clear();
            return heard;
        }
    }

    /** The overworld's moon attributes. */
    public static final class Attributes implements Callable<Map<String, Object>> {
        @Override
        public Map<String, Object> call() {
            return OnServer.run(server -> {
                var level = server.overworld();
                var attributes = level.environmentAttributes();
                // All four attributes are sampled at BlockPos.ZERO, and the phase is turned into
                // its serialized name so the caller compares a plain string rather than an enum.
                return Map.of(
                        "phase", attributes.getValue(EnvironmentAttributes.MOON_PHASE, BlockPos.ZERO).getSerializedName(),
                        "slimes", attributes.getValue(EnvironmentAttributes.SURFACE_SLIME_SPAWN_CHANCE, BlockPos.ZERO),
                        "stars", attributes.getValue(EnvironmentAttributes.STAR_BRIGHTNESS, BlockPos.ZERO),
                        "skyLight", attributes.getValue(EnvironmentAttributes.SKY_LIGHT_FACTOR, BlockPos.ZERO));
            });
        }
    }

    /** Sets the moon's cycle_days to 16, or back to 8 when it is 16; returns the new value. */
    public static final class ToggleLongCycle implements Callable<Integer> {
        @Override
        public Integer call() {
            // Any value other than 16 becomes 16, and 16 becomes 8; for example 8 goes to 16 and
            // 12 also goes to 16.
            GenesisCoreConfig.MOON_CYCLE_DAYS.set(GenesisCoreConfig.MOON_CYCLE_DAYS.get() == 16 ? 8 : 16);
            return GenesisCoreConfig.MOON_CYCLE_DAYS.get();
        }
    }

    /** A level built after a layer provider that throws was registered: its moon phase, and GenesisMoon's. */
    public static final class LevelAfterABrokenLayer implements Callable<List<String>> {
        @Override
        public List<String> call() {
            return OnServer.run(server -> {
                // The provider throws for every level it is asked about, so building the level
                // below runs through whatever handles a failing layer.
                GenesisAttributeLayers.register(Identifier.fromNamespaceAndPath("genesis_test", "broken"), (builder, level) -> {
                    throw new IllegalStateException("broken on purpose");
                });
                // The level gets its own SavedDataStorage under a "spare" folder in the world
                // root, so it does not share saved data with the running overworld.
                ServerLevel level = new ServerLevel(server, Level.OVERWORLD, server.overworld().dimensionType(),
                        new SavedDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("spare")), 0L);
                // The attribute's phase comes first and GenesisMoon's second, so the test can
                // check that both agree despite the broken layer.
                return List.of(level.environmentAttributes().getValue(EnvironmentAttributes.MOON_PHASE, BlockPos.ZERO).getSerializedName(),
                        GenesisMoon.phase(level).getSerializedName());
            });
        }
    }
}
