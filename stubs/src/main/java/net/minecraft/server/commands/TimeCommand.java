// Stand-in for Minecraft's TimeCommand: /time set|add <ticks> (or day, noon, night, midnight), /time query
// daytime|gametime|day, /time pause|resume and /time rate <rate>, on the overworld's world clock (gamemasters only).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;

public final class TimeCommand {
    /** A day of the world clock, in ticks. */
    private static final long DAY = 24000L;

    private TimeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.literal("set");
        String[] names = {"day", "noon", "night", "midnight"};
        int[] times = {1000, 6000, 13000, 18000};
        for (int i = 0; i < names.length; i++) {
            int time = times[i];
            set.then(Commands.literal(names[i]).executes(context -> setTime(context.getSource(), time)));
        }
        // The time is a bare tick count here; Minecraft reads it with a time argument that also
        // takes units, so 1d means 24000 ticks and 5s means 100.
        set.then(Commands.argument("time", IntegerArgumentType.integer(0))
                .executes(context -> setTime(context.getSource(), IntegerArgumentType.getInteger(context, "time"))));
        dispatcher.register(Commands.literal("time")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(set)
                .then(Commands.literal("add").then(Commands.argument("time", IntegerArgumentType.integer(0))
                        .executes(context -> addTime(context.getSource(), IntegerArgumentType.getInteger(context, "time")))))
                .then(Commands.literal("query")
                        .then(Commands.literal("daytime").executes(context -> query(context.getSource(), "daytime",
                                Math.floorMod(clocks(context.getSource()).getTotalTicks(clock(context.getSource())), DAY))))
                        .then(Commands.literal("gametime").executes(context -> query(context.getSource(), "gametime",
                                context.getSource().getLevel().getGameTime())))
                        .then(Commands.literal("day").executes(context -> query(context.getSource(), "day",
                                Math.floorDiv(clocks(context.getSource()).getTotalTicks(clock(context.getSource())), DAY)))))
                .then(Commands.literal("pause").executes(context -> pause(context.getSource(), true)))
                .then(Commands.literal("resume").executes(context -> pause(context.getSource(), false)))
                .then(Commands.literal("rate").then(Commands.argument("rate", DoubleArgumentType.doubleArg(0.0))
                        .executes(context -> rate(context.getSource(), DoubleArgumentType.getDouble(context, "rate"))))));
    }

    private static ServerClockManager clocks(CommandSourceStack source) {
        return source.getServer().clockManager();
    }

    /** The clock the overworld keeps its day by. */
    private static Holder<WorldClock> clock(CommandSourceStack source) {
        return source.getServer().overworld().dimensionType().defaultClock().orElseThrow();
    }

    /** Sets the time of day, keeping the day count. */
    private static int setTime(CommandSourceStack source, int time) {
        long total = clocks(source).getTotalTicks(clock(source));
        clocks(source).setTotalTicks(clock(source), total - Math.floorMod(total, DAY) + time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    private static int addTime(CommandSourceStack source, int time) {
        long total = clocks(source).getTotalTicks(clock(source)) + time;
        clocks(source).setTotalTicks(clock(source), total);
        int daytime = (int) Math.floorMod(total, DAY);
        source.sendSuccess(() -> Component.literal("Set the time to " + daytime), true);
        return daytime;
    }

    private static int query(CommandSourceStack source, String what, long value) {
        source.sendSuccess(() -> Component.literal("The time (" + what + ") is " + value), false);
        // The plain cast keeps only the low 32 bits, so a gametime or day count above
        // Integer.MAX_VALUE can come out negative here; Minecraft reduces those values modulo
        // 2147483647 before returning them.
        return (int) value;
    }

    private static int pause(CommandSourceStack source, boolean paused) {
        clocks(source).setPaused(clock(source), paused);
        source.sendSuccess(() -> Component.literal(paused ? "Paused the clock" : "Resumed the clock"), true);
        return 1;
    }

    private static int rate(CommandSourceStack source, double rate) {
        clocks(source).setRate(clock(source), (float) rate);
        source.sendSuccess(() -> Component.literal("Set the clock's rate to " + rate), true);
        return 1;
    }
}
