// Stand-in for NeoForge's PayloadRegistrar: registers payload types (codec + handler) under a protocol version.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** A registrar for another protocol version. */
    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version, optional);
    }

    /** A registrar whose channels the other side may lack. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, NetworkRegistry.Direction.TO_CLIENT);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            NetworkRegistry.Direction direction) {
        // Registering an id twice replaces the earlier entry in this stub, whereas NeoForge throws
        // on a duplicate payload id.
        NetworkRegistry.register(new NetworkRegistry.PayloadRegistration<>(type, codec, handler, direction, version, optional));
        return this;
    }
}
