// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection as the server sees it. There is no
// network here (the client runs in the same process), so it only stands for the connection.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
