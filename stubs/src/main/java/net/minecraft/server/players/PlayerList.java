// Stand-in for Minecraft's PlayerList: the players on the server and the operator names.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<ServerPlayer> view = Collections.unmodifiableList(players);
    private final Set<String> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The players online, in join order (a live, read-only view). */
    public List<ServerPlayer> getPlayers() {
        return view;
    }

    public int getPlayerCount() {
        return players.size();
    }

    /** A player joins: placed at the world spawn, added to the list and to its level, then PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        BlockPos spawn = server.getRespawnData().globalPos().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        players.add(player);
        player.serverLevel().addPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: PlayerLoggedOutEvent is posted, then it is taken off the list and out of its level. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.serverLevel().removePlayer(player);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            remove(player);
        }
    }

    public void op(String name) {
        ops.add(name);
    }

    public void deop(String name) {
        ops.remove(name);
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }
}
