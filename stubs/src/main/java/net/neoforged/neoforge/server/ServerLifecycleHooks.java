// Stand-in for NeoForge's ServerLifecycleHooks: the running server, set by the server when it starts and cleared when it stops.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public final class ServerLifecycleHooks {
    private static volatile @Nullable MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static @Nullable MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Called with the server as it starts, and with null once it has stopped. */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
