// Stand-in for NeoForge's TagsUpdatedEvent: posted after tags were (re)bound, on the server or the client.
package net.neoforged.neoforge.event;

import net.minecraft.core.HolderLookup;
import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final HolderLookup.Provider lookupProvider;
    private final UpdateCause cause;

    public TagsUpdatedEvent(HolderLookup.Provider lookupProvider, UpdateCause cause) {
        this.lookupProvider = lookupProvider;
        this.cause = cause;
    }

    public HolderLookup.Provider getLookupProvider() {
        return lookupProvider;
    }

    public UpdateCause getUpdateCause() {
        return cause;
    }

    public enum UpdateCause {
        /** Tags loaded from data on the server. */
        SERVER_DATA_LOAD,
        /** Tags received by the client from the server. */
        CLIENT_PACKET_RECEIVED
    }
}
