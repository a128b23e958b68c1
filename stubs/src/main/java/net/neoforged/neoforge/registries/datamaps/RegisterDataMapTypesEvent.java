// Stand-in for NeoForge's RegisterDataMapTypesEvent: mod-bus event where mods register their data map types.
package net.neoforged.neoforge.registries.datamaps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    /** Every registered data map type by id. */
    public static final Map<Identifier, DataMapType<?, ?>> TYPES = new ConcurrentHashMap<>();

    public RegisterDataMapTypesEvent() {
    }

    public void register(DataMapType<?, ?> type) {
        TYPES.put(type.id(), type);
    }
}
