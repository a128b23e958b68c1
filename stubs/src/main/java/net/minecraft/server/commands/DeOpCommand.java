// Stand-in for Minecraft's DeOpCommand: /deop <player> takes a player's operator rights away (admins only).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

public final class DeOpCommand {
    private DeOpCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The target here is one bare word, checked against the op list by name; Minecraft's /deop
        // takes a game-profile argument, so one call can name several players or use a selector.
        dispatcher.register(Commands.literal("deop")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(context -> deop(context.getSource(), StringArgumentType.getString(context, "player")))));
    }

    private static int deop(CommandSourceStack source, String name) {
        PlayerList players = source.getServer().getPlayerList();
        if (!players.isOp(name)) {
            source.sendFailure(Component.literal("Nothing changed. The player is not an operator"));
            return 0;
        }
        players.deop(name);
        source.sendSuccess(() -> Component.literal("Made " + name + " no longer a server operator"), true);
        return 1;
    }
}
