package com.brarora.core;

import com.brarora.core.config.GenesisCoreConfig;
import com.brarora.core.time.GenesisDateTime;
import com.brarora.core.time.GenesisTime;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** For scenario classes (loaded in the game class loader): runs work on the live server's thread and hands back its result. */
public final class OnServer {

    private OnServer() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T run(Function<MinecraftServer, T> work) {
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        Object[] out = new Object[1];
        server.runOnServerThread(() -> out[0] = work.apply(server));
        return (T) out[0];
    }

    /** The first tick of a date on the configured calendar. */
    public static long ticksOf(int year, int month, int day) {
        return GenesisTime.of(GenesisCoreConfig.readCalendar(), GenesisDateTime.of(year, month, day)).totalTicks();
    }

    /** The one player, "Dev". */
    public static ServerPlayer player(MinecraftServer server) {
        return server.getPlayerList().getPlayers().getFirst();
    }
}
