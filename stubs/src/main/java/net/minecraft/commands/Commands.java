// Stand-in for Minecraft's Commands: the server's command dispatcher, the literal/argument helpers and running a typed command line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.DeOpCommand;
import net.minecraft.server.commands.GameRuleCommand;
import net.minecraft.server.commands.TimeCommand;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.server.command.NeoForgeCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike the game's Commands, whose constructor registers the whole vanilla command set for a
 * chosen environment, this stub's constructor takes no arguments and registers only the time,
 * gamerule and deop commands plus NeoForge's own before posting RegisterCommandsEvent.
 */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** A fresh dispatcher with the game's and NeoForge's commands; mods add theirs through RegisterCommandsEvent, posted here. */
    public Commands() {
        TimeCommand.register(dispatcher);
        GameRuleCommand.register(dispatcher);
        DeOpCommand.register(dispatcher);
        NeoForgeCommand.register(dispatcher);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs a command line typed by {@code source} (a leading '/' is dropped): posts CommandEvent (a
     * cancelled one runs nothing), then executes; every error goes back to the source, nothing is thrown.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            ParseResults<CommandSourceStack> parse = dispatcher.parse(line, source);
            CommandEvent event = NeoForge.EVENT_BUS.post(new CommandEvent(parse));
            if (event.isCanceled()) {
                return;
            }
            dispatcher.execute(event.getParseResults());
        } catch (Exception e) {
            report(source, line, e);
        }
    }

    private static void report(CommandSourceStack source, String line, Throwable error) {
        if (error instanceof CommandSyntaxException syntax) {
            Message message = syntax.getRawMessage();
            source.sendFailure(message instanceof Component component ? component : Component.literal(message.getString()));
            String context = syntax.getContext();
            if (context != null) {
                source.sendFailure(Component.literal(context).withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        LOGGER.error("Command exception: /{}", line, error);
        source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + error));
    }
}
