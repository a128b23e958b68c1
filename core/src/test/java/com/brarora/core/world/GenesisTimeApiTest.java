package com.brarora.core.world;

import com.brarora.core.GameSession;

import org.junit.jupiter.api.Test;

/** The time API other mods use, on the launcher's server and client. */
class GenesisTimeApiTest {

    private static void call(String scenario) {
        GameSession.get().call("com.brarora.core.world.ApiScenarios$" + scenario);
    }

    @Test
    void theApiAnswersForItsServerAndMovesTheClock() {
        call("Api");
    }

    @Test
    void seasonQueriesFollowTheSeasonProvider() {
        call("SeasonQueries");
    }

    @Test
    void dimensionTimeShapesTheClientDisplayTime() {
        call("DisplayTime");
    }
}
