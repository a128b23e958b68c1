/*
 * Keeps a static registry of mod settings entries keyed by mod id, in insertion order, seeded at
 * class load with five suite entries. Registering an id that is already present swaps in the new
 * entry but keeps that id's original position. Callers read entries as a snapshot list, so later
 * registrations do not show up in a list they already hold.
 */
package com.brarora.core.client.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Aggregates per-mod settings menu entries.
 *
 * <p>Suite mods register only metadata here.
 */
public final class GenesisSettings {

    /**
     * A LinkedHashMap keeps each key at its first insertion point, so replacing an entry does not
     * move it to the end.
     */
    private static final Map<String, GenesisModEntry> ENTRIES = new LinkedHashMap<>();

    private GenesisSettings() {
    }

    /**
     * Registers or replaces a mod settings entry.
     */
    public static void register(GenesisModEntry entry) {
        // A null entry throws NullPointerException with the message "entry" before the map
        // changes; the entry's modId() becomes its key.
        ENTRIES.put(Objects.requireNonNull(entry, "entry").modId(), entry);
    }

    /**
     * Returns registered mod entries in registration order.
     */
    public static List<GenesisModEntry> entries() {
        // The copy is unmodifiable and detached from the map, so callers can neither edit the
        // registry nor see later changes through it.
        return List.copyOf(new ArrayList<>(ENTRIES.values()));
    }

    static {
        // These run when the class initialises, before any outside register call can happen.
        register(new GenesisModEntry(
                "genesis_core",
                "genesis.mod.genesis_core",
                "genesis.mod.genesis_core.description",
                "https://www.curseforge.com/minecraft/mc-mods/genesis-core-lib"));
        register(new GenesisModEntry(
                "genesis_horizon",
                "genesis.mod.genesis_horizon",
                "genesis.mod.genesis_horizon.description",
                "https://www.curseforge.com/minecraft/mc-mods/genesis-horizon"));
        register(new GenesisModEntry(
                "genesis_atlas",
                "genesis.mod.genesis_atlas",
                "genesis.mod.genesis_atlas.description",
                "https://www.curseforge.com/minecraft/mc-mods/genesis-atlas"));
        register(new GenesisModEntry(
                "genesis_neural",
                "genesis.mod.genesis_neural",
                "genesis.mod.genesis_neural.description",
                "https://mods.example/members/author/projects"));
        register(new GenesisModEntry(
                "genesis_apocalypse",
                "genesis.mod.genesis_apocalypse",
                "genesis.mod.genesis_apocalypse.description",
                "https://modrinth.com/mods?q=genesis+apocalypse"));
    }
}
