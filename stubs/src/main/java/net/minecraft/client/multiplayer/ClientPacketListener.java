// Stand-in for Minecraft's ClientPacketListener: the client's end of the connection to the
// integrated server. There is no network: it ties the client to the server and its ServerPlayer,
// and carries typed commands to the server (client commands run locally first).
package net.minecraft.client.multiplayer;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientCommandHandler;

public class ClientPacketListener {
    private final IntegratedServer server;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(IntegratedServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    /** The player as the server knows it. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /**
     * Runs a command line (without the '/'): a client command runs here at once; anything else is
     * sent to the server, which runs it as this player on its next tick.
     */
    public void sendCommand(String command) {
        if (ClientCommandHandler.runCommand(command)) {
            return;
        }
        server.execute(() -> server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command));
    }
}
