package com.brarora.core.client.settings;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

/**
 * One Genesis mod's entry in the settings launcher.
 * <p>
 * A mod that is not installed still gets a row, linking to where it can be
 * downloaded.
 * </p>
 */
public record GenesisModEntry(String modId,
                              String nameKey,
                              String descriptionKey,
                              String url) {

    /**
     * All four components are required, and a null is rejected at construction with an exception
     * naming the field.
     */
    public GenesisModEntry {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(nameKey, "nameKey");
        Objects.requireNonNull(descriptionKey, "descriptionKey");
        Objects.requireNonNull(url, "url");
    }

    /** Whether this entry's mod is currently loaded. */
    public boolean installed() {
        // This is looked up on every call, so it always reflects the mod list at that moment.
        return ModList.get().isLoaded(modId);
    }

    public Component name() {
        return Component.translatable(nameKey);
    }

    public Component description() {
        return Component.translatable(descriptionKey);
    }
}
