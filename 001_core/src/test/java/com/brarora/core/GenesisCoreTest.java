package com.brarora.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** GenesisCore constructed as the loader does: its wiring registers /genesis and starts the clock with the server. */
class GenesisCoreTest {

    @Test
    void bootRegistersTheCommandsAndTheClock() {
        String overview = GameSession.get().run("/genesis");
        assertTrue(overview.contains("Season: Early Spring"), overview);
        assertTrue(overview.contains("world clock sync on"), overview);
    }
}
