// Stand-in for Minecraft's ServerPlayer: a player on the server. Its chat/system messages go to messageSink; commands
// it runs get operator permission (4) when its name is on the server's op list.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private final String name;
    private GameType gameMode;
    public final ServerGamePacketListenerImpl connection;
    /** Where this player's messages go; prints the plain text by default. */
    public Consumer<Component> messageSink = message -> System.out.println(message.getString());

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.server = server;
        this.name = name;
        this.gameMode = server.getDefaultGameType();
        this.connection = new ServerGamePacketListenerImpl();
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public String getScoreboardName() {
        return name;
    }

    /** Switches game mode; false when the player was already in it. */
    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public void sendSystemMessage(Component message) {
        messageSink.accept(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(getX(), getY(), getZ()), serverLevel(),
                server.isOp(this) ? 4 : 0, name, server);
    }

    @Override
    public String toString() {
        return "ServerPlayer[" + name + "]";
    }
}
