package com.brarora.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * GenesisCoreClient constructed as the loader does (mod bus and ModContainer, by the launcher's boot): its
 * wiring puts /genesis config and /genesis benchmark on the client's dispatcher.
 */
class GenesisCoreClientTest {

    @Test
    void bootRegistersTheClientCommands() {
        String completions = GameSession.get().run("?genesis ");
        assertTrue(completions.contains("config") && completions.contains("benchmark"), completions);
    }
}
