// Stand-in for Minecraft's GameRuleCommand: /gamerule <rule> shows a rule of the world, /gamerule <rule> <value> sets it
// (gamemasters only); the rules are saved with the world.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;

public final class GameRuleCommand {
    private GameRuleCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> gamerule = Commands.literal("gamerule")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (GameRule<?> rule : GameRules.all()) {
            // The value is read as a plain word and handed to the rule's own parse, and a bad
            // value gives a failure message with result 0; Minecraft gives each rule a typed
            // argument (boolean or integer), so a bad value fails while the command is parsed.
            gamerule.then(Commands.literal(rule.id())
                    .executes(context -> query(context.getSource(), rule))
                    .then(Commands.argument("value", StringArgumentType.word())
                            .executes(context -> set(context.getSource(), rule, StringArgumentType.getString(context, "value")))));
        }
        dispatcher.register(gamerule);
    }

    private static int query(CommandSourceStack source, GameRule<?> rule) {
        Object value = source.getServer().getGameRules().get(rule);
        source.sendSuccess(() -> Component.literal("Gamerule " + rule + " is currently set to: " + value), false);
        // This stub always returns 1; Minecraft returns the rule's value as the command result (1
        // or 0 for a boolean rule, the number for an integer rule).
        return 1;
    }

    private static <T> int set(CommandSourceStack source, GameRule<T> rule, String text) {
        T value;
        try {
            value = rule.parse(text);
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("Invalid value for gamerule " + rule + ": " + text));
            return 0;
        }
        source.getServer().getGameRules().set(rule, value, source.getServer());
        source.sendSuccess(() -> Component.literal("Gamerule " + rule + " is now set to: " + value), true);
        return 1;
    }
}
