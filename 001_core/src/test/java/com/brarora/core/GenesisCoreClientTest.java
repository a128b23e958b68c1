package com.brarora.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * GenesisCoreClient constructed as the loader does (mod bus and ModContainer, by the launcher's boot): its
 * wiring puts /genesis config and /genesis benchmark on the client's dispatcher and the performance overlay
 * on top of the HUD layers.
 */
class GenesisCoreClientTest {

    @Test
    void bootRegistersTheClientCommandsAndTheOverlayLayer() {
        GameSession game = GameSession.get();
        String completions = game.run("?genesis ");
        assertTrue(completions.contains("config") && completions.contains("benchmark"), completions);

        @SuppressWarnings("unchecked")
        List<List<String>> wiring = (List<List<String>>) game.call("com.brarora.core.ClientWiringScenario");
        List<String> clientCommands = wiring.get(0);
        assertTrue(clientCommands.containsAll(List.of("config", "benchmark")), clientCommands.toString());
        List<String> layers = wiring.get(1);
        assertEquals("genesis_core:performance_overlay", layers.getLast(), layers.toString());
    }
}
