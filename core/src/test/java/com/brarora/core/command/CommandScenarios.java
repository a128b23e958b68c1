package com.brarora.core.command;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.event.GenesisTimeSetEvent;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;

/** Scenarios the command tests load in the game class loader (GameSession.call): each flips one thing, or reads one. */
public final class CommandScenarios {

    private CommandScenarios() {
    }

    private static MinecraftServer server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }

    /** Takes the launcher's player's operator rights away, or gives them back; returns whether it is an operator now. */
    public static final class ToggleOperator implements Callable<Boolean> {
        @Override
        public Boolean call() {
            var players = server().getPlayerList();
            if (players.isOp("Dev")) {
                players.deop("Dev");
            } else {
                players.op("Dev");
            }
            return players.isOp("Dev");
        }
    }

    /** Unpublishes the server's manager, as before the server has started, or publishes it again. */
    public static final class ToggleManager implements Callable<Boolean> {
        private static GenesisTimeManager stashed;

        @Override
        public Boolean call() {
            if (stashed == null) {
                stashed = GenesisTimeApi.getManager(server());
                GenesisTimeApi.clearActiveManager();
            } else {
                GenesisTimeApi.setActiveManager(stashed);
                stashed = null;
            }
            return GenesisTimeApi.getManager(server()) != null;
        }
    }

    /** Flips block_vanilla_time_commands; returns its new value. */
    public static final class ToggleBlockVanillaTime implements Callable<Boolean> {
        @Override
        public Boolean call() {
            GenesisCoreConfig.BLOCK_VANILLA_TIME_COMMANDS.set(!GenesisCoreConfig.BLOCK_VANILLA_TIME_COMMANDS.get());
            return GenesisCoreConfig.BLOCK_VANILLA_TIME_COMMANDS.get();
        }
    }

    /** Flips sync_world_clock; returns its new value. */
    public static final class ToggleSyncWorldClock implements Callable<Boolean> {
        @Override
        public Boolean call() {
            GenesisCoreConfig.SYNC_WORLD_CLOCK.set(!GenesisCoreConfig.SYNC_WORLD_CLOCK.get());
            return GenesisCoreConfig.SYNC_WORLD_CLOCK.get();
        }
    }

    /**
     * What a time set reached: the GenesisTimeSetEvents posted since the first call, whether the overworld's clock
     * reads the calendar's time and whether the client's copy does.
     */
    public static final class AfterTimeSet implements Callable<String> {
        private static final AtomicInteger EVENTS = new AtomicInteger();
        private static boolean listening;

        @Override
        public String call() {
            if (!listening) {
                listening = true;
                NeoForge.EVENT_BUS.addListener(GenesisTimeSetEvent.class, event -> EVENTS.incrementAndGet());
            }
            GenesisTime time = GenesisTimeApi.getManager(server()).getTime();
            var clock = server().overworld().dimensionType().defaultClock().orElseThrow();
            long worldClock = server().clockManager().getTotalTicks(clock);
            GenesisTime client = ClientGenesisTime.getTime();
            return "events " + EVENTS.get()
                    + ", world clock " + (worldClock == GenesisDaylight.vanillaClockTicks(time) ? "on time" : worldClock)
                    + ", client " + (client != null && client.totalTicks() == time.totalTicks() ? "on time" : client);
        }
    }
}
