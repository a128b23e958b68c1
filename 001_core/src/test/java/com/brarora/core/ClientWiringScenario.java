package com.brarora.core;

import java.util.List;
import java.util.concurrent.Callable;

import com.mojang.brigadier.tree.CommandNode;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.ClientCommandHandler;

/** In the game: the client dispatcher's /genesis subcommands, and the HUD layers' names, bottom first. */
public final class ClientWiringScenario implements Callable<List<List<String>>> {

    @Override
    public List<List<String>> call() {
        CommandNode<?> genesis = ClientCommandHandler.getDispatcher().getRoot().getChild("genesis");
        List<String> commands = genesis == null ? List.of()
                : genesis.getChildren().stream().map(CommandNode::getName).toList();
        List<String> layers = Minecraft.getInstance().gui.getLayers().getLayers().stream()
                .map(layer -> layer.name().toString()).toList();
        return List.of(commands, layers);
    }
}
