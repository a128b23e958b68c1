// Stand-in for NeoForge's ClientCommandHandler: the client-only command dispatcher (filled through
// RegisterClientCommandsEvent) and running a typed command on it; its source's output goes to the client chat.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientCommandHandler {
    private static volatile CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private ClientCommandHandler() {
    }

    public static CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Builds a fresh dispatcher and posts RegisterClientCommandsEvent for it; the client calls this on joining a world. */
    public static CommandDispatcher<CommandSourceStack> init() {
        CommandDispatcher<CommandSourceStack> fresh = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(fresh));
        dispatcher = fresh;
        return fresh;
    }

    /**
     * Runs a command line (without '/') when it is fully a client command; returns false, running
     * nothing, when the client tree does not take the whole line to an executable node (then it is
     * the server's).
     */
    public static boolean runCommand(String command) {
        CommandSourceStack source = source();
        ParseResults<CommandSourceStack> parse = dispatcher.parse(command, source);
        if (parse.getReader().canRead() || parse.getContext().getCommand() == null) {
            return false;
        }
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("Command failed: " + e));
        }
        return true;
    }

    /** The source client commands run as: the local player, whose output goes to the chat. */
    public static CommandSourceStack source() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        Vec3 position = player != null ? new Vec3(player.getX(), player.getY(), player.getZ()) : new Vec3(0, 0, 0);
        return new CommandSourceStack(message -> minecraft.gui.getChat().addMessage(message), position, null, 0, "client",
                minecraft.getSingleplayerServer());
    }
}
