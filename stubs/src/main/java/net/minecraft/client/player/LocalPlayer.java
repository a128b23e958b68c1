// Stand-in for Minecraft's LocalPlayer: the client's own player. The server is authoritative here
// (there is no movement input), so each tick it takes the pose of its ServerPlayer; messages for
// the player go to the chat.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.minecraft = minecraft;
        this.connection = connection;
        ServerPlayer self = connection.getServerPlayer();
        snapTo(self.getX(), self.getY(), self.getZ(), self.getYRot(), self.getXRot());
        centreView();
    }

    /** Remembers the old pose, then moves to where the server has the player; the view follows. */
    @Override
    public void tick() {
        super.tick();
        ServerPlayer self = connection.getServerPlayer();
        setPos(self.getX(), self.getY(), self.getZ());
        setYRot(self.getYRot());
        setXRot(self.getXRot());
        centreView();
    }

    private void centreView() {
        ((ClientLevel) level()).getChunkSource().updateViewCenter(blockPosition().getX() >> 4, blockPosition().getZ() >> 4);
    }

    public void sendSystemMessage(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }
}
