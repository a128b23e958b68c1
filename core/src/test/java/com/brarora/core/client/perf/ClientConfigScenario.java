/*
 * Reads semicolon-separated key=value pairs from the genesis.test.config property, sets the
 * matching client config value for each pair, and saves the config once at the end.
 */
package com.brarora.core.client.perf;

import com.brarora.core.config.GenesisCoreClientConfig;

import java.util.concurrent.Callable;

/**
 * Sets client config values as the config screen would, then saves the file: the system property
 * genesis.test.config names them, e.g. "overlay=false;overlay_corner=BOTTOM_RIGHT".
 */
public final class ClientConfigScenario implements Callable<Void> {
    @Override
    public Void call() {
        for (String pair : System.getProperty("genesis.test.config").split(";")) {
            // The limit of 2 keeps any further '=' as part of the value.
            String[] keyValue = pair.split("=", 2);
            switch (keyValue[0]) {
                case "overlay" -> GenesisCoreClientConfig.PERFORMANCE_OVERLAY.set(Boolean.parseBoolean(keyValue[1]));
                case "hide_with_debug_screen" -> GenesisCoreClientConfig.HIDE_WITH_DEBUG_SCREEN.set(Boolean.parseBoolean(keyValue[1]));
                // The value must match an OverlayCorner constant name exactly, or valueOf throws.
                case "overlay_corner" -> GenesisCoreClientConfig.OVERLAY_CORNER.set(OverlayCorner.valueOf(keyValue[1]));
                // An unknown key throws before the save, so the values set from earlier pairs are
                // not written.
                default -> throw new IllegalArgumentException("No client setting " + keyValue[0]);
            }
        }
        GenesisCoreClientConfig.SPEC.save();
        return null;
    }
}
