// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection as the server sees it. There is no
// network here (the client runs in the same process), so it only ties the connection to its player.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }
}
