package com.brarora.core.client.config;

import com.brarora.core.command.GenesisCoreCommands;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /genesis config [mod]} — open the Genesis config screen.
 *
 * <p>The open is deferred to the next client tick, and only happens if no other screen is showing then.
 */
public final class GenesisConfigCommand {

	/** Mod id to open on the next tick, {@code ""} for no particular mod; {@code null} when nothing is pending. */
	private static @Nullable String pending;

	private GenesisConfigCommand() {
	}

	public static void register(IEventBus gameEventBus) {
		GenesisCoreCommands.addHelpLine("/genesis config", "commands.genesis_core.help.config");
		// Both forms of the command only record a request in pending. The screen is opened later,
		// by the tick listener below.
		gameEventBus.addListener(RegisterClientCommandsEvent.class, event -> event.getDispatcher().register(
				Commands.literal("genesis")
						.then(Commands.literal("config")
								.executes(ctx -> open(""))
								.then(Commands.argument("mod", StringArgumentType.word())
										.suggests((ctx, builder) -> SharedSuggestionProvider
												.suggest(GenesisConfigRegistry.pages().stream().map(GenesisConfigPage::modId), builder))
										.executes(GenesisConfigCommand::openNamed)))));

		// The request is cleared even when another screen is showing. It is dropped, not retried
		// on a later tick.
		gameEventBus.addListener(ClientTickEvent.Post.class, event -> {
			String modId = pending;
			if (modId == null) {
				return;
			}
			pending = null;
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.screen == null) {
				// An empty id means no particular mod was named.
				minecraft.setScreen(modId.isEmpty() ? new GenesisConfigScreen(null) : new GenesisConfigScreen(null, modId));
			}
		});
	}

	private static int openNamed(CommandContext<CommandSourceStack> context) {
		return open(StringArgumentType.getString(context, "mod"));
	}

	/**
	 * A second call before the next tick overwrites the first, so only the last request is opened.
	 * Returning 1 tells Brigadier the command succeeded.
	 */
	private static int open(String modId) {
		pending = modId;
		return 1;
	}
}
