// Stand-in for NeoForge's /neoforge command, its day branch only: /neoforge day <clock> set <day> moves a world
// clock to that day, keeping the time of day (gamemasters only).
package net.neoforged.neoforge.server.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClocks;

public final class NeoForgeCommand {
    private static final long DAY = 24000L;

    private NeoForgeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("neoforge")
                .then(Commands.literal("day").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("clock", StringArgumentType.word())
                                .then(Commands.literal("set").then(Commands.argument("day", IntegerArgumentType.integer(0))
                                        .executes(context -> setDay(context.getSource(),
                                                StringArgumentType.getString(context, "clock"),
                                                IntegerArgumentType.getInteger(context, "day"))))))));
    }

    private static int setDay(CommandSourceStack source, String name, int day) {
        var clock = WorldClocks.REGISTRY.get(ResourceKey.create(WorldClocks.REGISTRY_KEY, Identifier.withDefaultNamespace(name)));
        if (clock.isEmpty()) {
            source.sendFailure(Component.literal("Unknown clock: " + name));
            return 0;
        }
        ServerClockManager clocks = source.getServer().clockManager();
        long total = clocks.getTotalTicks(clock.get());
        clocks.setTotalTicks(clock.get(), day * DAY + Math.floorMod(total, DAY));
        source.sendSuccess(() -> Component.literal("Set the day of " + name + " to " + day), true);
        return day;
    }
}
