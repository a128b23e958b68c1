package com.brarora.core.client.perf;

import com.brarora.core.command.GenesisCoreCommands;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * {@code /genesis benchmark}. Starting, stopping and showing the last report. The report is not
 * opened by the command itself: it waits until no screen is open.
 */
public final class GenesisBenchmarkCommand {
    private static final String KEY = "commands.genesis_core.benchmark.";

    /**
     * Set by the last subcommand and cleared only when the report screen actually opens. While any
     * screen is open, or no result exists, it stays set.
     */
    private static boolean reportPending;

    private GenesisBenchmarkCommand() {}

    /**
     * Wires the client command, its help line, and the tick watcher that shows a pending report.
     *
     * @param gameEventBus the client event bus
     */
    public static void register(final IEventBus gameEventBus) {
        GenesisCoreCommands.addHelpLine("/genesis benchmark", "commands.genesis_core.help.benchmark");

        gameEventBus.addListener(RegisterClientCommandsEvent.class, event ->
                event.getDispatcher().register(Commands.literal("genesis").then(
                        Commands.literal("benchmark")
                                .executes(GenesisBenchmarkCommand::start)
                                .then(Commands.literal("stop").executes(GenesisBenchmarkCommand::stop))
                                .then(Commands.literal("last").executes(GenesisBenchmarkCommand::last)))));

        // Presenting the report waits until no screen is open.
        gameEventBus.addListener(ClientTickEvent.Post.class, event -> {
            if (!reportPending) {
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            BenchmarkResult result = GenesisBenchmark.last();
            // Both conditions must hold before the flag is cleared. If the last result is gone,
            // the flag stays set and nothing opens.
            if (minecraft.screen == null && result != null) {
                reportPending = false;
                minecraft.setScreen(new BenchmarkReportScreen(null, result, GenesisBenchmark.lastSpikes()));
            }
        });
    }

    private static int start(CommandContext<CommandSourceStack> context) {
        // A refused request means either a run is already queued or going, or there is no world.
        // The world decides which message is shown.
        if (!GenesisBenchmark.request()) {
            Minecraft minecraft = Minecraft.getInstance();
            context.getSource().sendFailure(Component.translatable(
                    minecraft.level == null || minecraft.player == null ? KEY + "no_world" : KEY + "busy"));
            // Brigadier reads the return value as a result count, so 0 marks the command as
            // failed.
            return 0;
        }
        context.getSource().sendSuccess(
                () -> Component.translatable(KEY + "started").withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> context) {
        if (!GenesisBenchmark.stop()) {
            context.getSource().sendFailure(Component.translatable(KEY + "not_running"));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.translatable(KEY + "stopped"), false);
        return 1;
    }

    private static int last(CommandContext<CommandSourceStack> context) {
        if (GenesisBenchmark.last() == null) {
            context.getSource().sendFailure(Component.translatable(KEY + "none"));
            return 0;
        }
        // This only raises the flag. The tick listener opens the screen once no other screen is in
        // the way.
        reportPending = true;
        return 1;
    }
}
