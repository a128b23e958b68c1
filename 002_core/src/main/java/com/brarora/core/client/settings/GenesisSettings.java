package com.brarora.core.client.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The registry behind {@link GenesisSettingsScreen}.
 * <p>
 * This is a hub, not a settings store: each listed mod keeps its own config,
 * and the screen links to it.
 * </p>
 */
public final class GenesisSettings {

    /**
     * Insertion order gives the screen's row order. Replacing an existing id keeps that entry's
     * original position.
     */
    private static final Map<String, GenesisModEntry> ENTRIES = new LinkedHashMap<>();

    static {
        // These are registered when the class loads, so built-in entries always come before any
        // added later.
        register(new GenesisModEntry(
                "genesis_core",
                "genesis.mod.genesis_core",
                "genesis.mod.genesis_core.description",
                "https://modrinth.com/mods?q=genesis+core"
        ));
        register(new GenesisModEntry(
                "genesis_horizon",
                "genesis.mod.genesis_horizon",
                "genesis.mod.genesis_horizon.description",
                "https://modrinth.com/mods?q=genesis+seasons"
        ));
        register(new GenesisModEntry(
                "genesis_apocalypse",
                "genesis.mod.genesis_apocalypse",
                "genesis.mod.genesis_apocalypse.description",
                "https://modrinth.com/mods?q=genesis+apocalypse"
        ));
    }

    private GenesisSettings() {
    }

    /** Adds or replaces the mod's entry; later registrations win on the same id. */
    public static void register(GenesisModEntry entry) {
        ENTRIES.put(Objects.requireNonNull(entry, "entry").modId(), entry);
    }

    /** Registration order, stable across calls. */
    public static List<GenesisModEntry> entries() {
        // The caller gets an unmodifiable snapshot, and later registrations don't change a list
        // already handed out.
        return List.copyOf(new ArrayList<>(ENTRIES.values()));
    }
}
