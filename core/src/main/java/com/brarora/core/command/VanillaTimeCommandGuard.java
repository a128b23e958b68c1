package com.brarora.core.command;

import com.brarora.core.config.GenesisCoreConfig;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.CommandEvent;

/**
 * Blocks the vanilla commands that would change the world clock while Genesis drives it.
 *
 * <p>When both world-clock sync and vanilla time-command blocking are enabled in the config, a
 * command whose parsed path changes the clock is cancelled and the sender is told to use
 * {@code /genesis time} instead. Read-only queries stay allowed.
 *
 * <p>The block is best-effort: it only inspects the literal path of the parsed command, so other
 * routes to the clock are not covered.
 */
public final class VanillaTimeCommandGuard {
  /** {@code /time} actions that would change the clock. */
  private static final Set<String> CLOCK_CHANGES = Set.of("set", "add", "pause", "resume", "rate");

  private VanillaTimeCommandGuard() {}

  /**
   * Hooks command interception on the game bus.
   *
   * @param gameEventBus the bus the owner registers gameplay listeners to.
   */
  public static void register(IEventBus gameEventBus) {
    gameEventBus.addListener(CommandEvent.class, VanillaTimeCommandGuard::onCommand);
  }

  private static void onCommand(CommandEvent event) {
    // Both settings must be on. If either is off, every command passes through unchanged.
    if (!GenesisCoreConfig.SYNC_WORLD_CLOCK.getAsBoolean()
        || !GenesisCoreConfig.BLOCK_VANILLA_TIME_COMMANDS.getAsBoolean()) {
      return;
    }

    // Argument nodes add their argument name, not what was typed, so only literal nodes can be
    // matched by spelling.
    List<String> path = event.getParseResults().getContext().getNodes().stream()
        .map(node -> node.getNode().getName())
        .toList();
    if (!changesClock(path)) {
      return;
    }

    // This is only used to echo the typed command back in the message, trimmed.
    String typed = "/" + event.getParseResults().getReader().getString().trim();
    event.getParseResults()
        .getContext()
        .getSource()
        .sendFailure(Component.translatable(
                "commands.genesis_core.vanilla_time_blocked",
                Component.literal(typed).withStyle(ChatFormatting.YELLOW),
                Component.literal("/genesis time").withStyle(ChatFormatting.AQUA))
            .withStyle(ChatFormatting.RED));
    // The message is sent first, and cancelling then stops the command from running.
    event.setCanceled(true);
  }

  /**
   * Whether a parsed command path changes vanilla's clock.
   *
   * <p>Matches {@code /time set|add|pause|resume|rate …}, the {@code /time of <target> …} form with
   * one of those actions, and {@code /neoforge day <arg> set …}.
   *
   * @param path node names of the parsed command, in order (e.g. {@code [time, set]}).
   * @return {@code true} when this command would directly change the clock.
   */
  static boolean changesClock(List<String> path) {
    if (path.size() >= 2 && path.get(0).equals("time")) {
      // In "time of <target> <action>", index 2 is the target argument, so the action sits at
      // index 3. A bare [time, of] fails the size check and is allowed.
      int actionIndex = path.get(1).equals("of") ? 3 : 1; // time of <target> <action> …
      return path.size() > actionIndex && CLOCK_CHANGES.contains(path.get(actionIndex));
    }
    // Index 2 is an argument node, so its name is not checked here. Only the literal "set" at
    // index 3 decides.
    return path.size() >= 4
        && path.get(0).equals("neoforge")
        && path.get(1).equals("day")
        && path.get(3).equals("set");
  }
}
