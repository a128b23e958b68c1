package com.brarora.core.command;

import com.brarora.core.perf.GenesisProfiler;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

/**
 * {@code /genesis perf} — what Genesis itself costs the server tick.
 *
 * <p>Every row comes from the server-scope readings of {@link GenesisProfiler}: per section the
 * mean, p95 and worst time in microseconds and the calls per tick. The mean is coloured against a
 * budget of 300 µs per online player (at least one), followed by the total and its share of that
 * budget and of a 50 ms tick. {@code perf reset} clears the profiler.
 */
public final class GenesisPerfCommand {
  private static final String KEY = "commands.genesis_core.perf.";

  /** A section using half its tick budget reads as yellow. */
  private static final double WARN_SHARE = 0.5;

  /** A section filling its whole budget reads as red. */
  private static final double DANGER_SHARE = 1.0;

  private GenesisPerfCommand() {}

  /**
   * The {@code perf} subtree.
   *
   * @return the builder carrying the show-or-reset branches.
   */
  public static LiteralArgumentBuilder<CommandSourceStack> tree() {
    return Commands.literal("perf")
        .executes(GenesisPerfCommand::report)
        .then(Commands.literal("reset").executes(GenesisPerfCommand::reset));
  }

  private static int reset(CommandContext<CommandSourceStack> context) {
    GenesisProfiler.reset();
    context.getSource().sendSuccess(() -> Component.translatable(KEY + "reset").withStyle(ChatFormatting.GRAY), false);
    return CommandFeedback.SUCCESS;
  }

  private static int report(CommandContext<CommandSourceStack> context) {
    List<GenesisProfiler.Reading> readings = GenesisProfiler.readings(GenesisProfiler.Scope.SERVER);
    // Returning 0 marks the command as failed when nothing has been recorded yet.
    if (readings.isEmpty()) {
      context.getSource().sendFailure(Component.translatable(KEY + "empty"));
      return CommandFeedback.FAILURE;
    }
    MinecraftServer server = context.getSource().getServer();
    // The count is at least one, so an empty server still has a 300 µs budget and the percentages
    // below never divide by zero.
    int players = Math.max(1, server.getPlayerCount());
    double totalMicros = GenesisProfiler.totalMicros(GenesisProfiler.Scope.SERVER);
    // 300 µs of budget per online player
    double budget = GenesisProfiler.SERVER_PER_PLAYER_MICROS * players;

    // The tick count in the header is taken from the first reading only.
    MutableComponent message = Component.translatable(
            KEY + "header", CommandFeedback.value(readings.getFirst().ticks()), CommandFeedback.value(players))
        .withStyle(ChatFormatting.GRAY)
        .append("\n");
    for (GenesisProfiler.Reading reading : readings) {
      // Sections with no sampled ticks are left out of the rows but still counted in the return
      // value.
      if (reading.ticks() == 0) {
        continue;
      }
      message
          .append(Component.translatable(
                  KEY + "line",
                  Component.literal(reading.name()).withStyle(ChatFormatting.WHITE),
                  coloured(reading.meanMicros(), budget),
                  CommandFeedback.decimal(reading.p95Micros(), 1),
                  CommandFeedback.decimal(reading.worstMicros(), 1),
                  CommandFeedback.decimal(reading.callsPerTick(), 1))
              .withStyle(ChatFormatting.DARK_GRAY))
          .append("\n");
    }
    // The share is total over budget. For example, 450 µs against one player's 300 µs reads
    // 150.0%.
    message.append(Component.translatable(
            KEY + "total",
            coloured(totalMicros, budget),
            CommandFeedback.decimal(budget, 0),
            CommandFeedback.decimal(totalMicros / budget * 100.0, 1)));
    // share of a 50 ms (50000 µs) tick
    message
        .append("\n")
        .append(Component.translatable(
                KEY + "tick",
                CommandFeedback.decimal(totalMicros / 50000.0 * 100.0, 2),
                CommandFeedback.decimal(50.0, 0))
            .withStyle(ChatFormatting.GRAY));
    context.getSource().sendSuccess(() -> message, false);
    // The result is the number of readings, including any rows skipped above.
    return readings.size();
  }

  /**
   * A microsecond count, coloured by how much of {@code budget} it fills.
   *
   * @param micros microseconds to render.
   * @param budget the per-tick budget it is measured against.
   * @return the styled, one-decimal figure.
   */
  private static MutableComponent coloured(double micros, double budget) {
    // A non-positive budget gives a share of zero, which shows white instead of dividing by zero.
    double share = budget <= 0 ? 0 : micros / budget;
    // Both limits are inclusive. Against 300 µs, 150 µs is yellow and 300 µs is red.
    ChatFormatting colour = share >= DANGER_SHARE
        ? ChatFormatting.RED
        : share >= WARN_SHARE ? ChatFormatting.YELLOW : ChatFormatting.WHITE;
    return Component.literal(String.format(Locale.ROOT, "%.1f", micros)).withStyle(colour);
  }
}
