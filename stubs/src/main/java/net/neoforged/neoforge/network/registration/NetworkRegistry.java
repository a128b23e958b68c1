// Stand-in for NeoForge's NetworkRegistry: every payload type registered through a PayloadRegistrar, with its codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jspecify.annotations.Nullable;

public final class NetworkRegistry {
    /** Which side receives a payload. */
    public enum Direction {
        TO_CLIENT,
        TO_SERVER;

        public boolean toClient() {
            return this != TO_SERVER;
        }
    }

    public record PayloadRegistration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler,
            Direction direction,
            String version,
            boolean optional) {
    }

    private static final Map<Identifier, PayloadRegistration<?>> PAYLOADS = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static void register(PayloadRegistration<?> registration) {
        PAYLOADS.put(registration.type().id(), registration);
    }

    public static @Nullable PayloadRegistration<?> getRegistration(Identifier id) {
        return PAYLOADS.get(id);
    }

    /**
     * Whether the other end of a connection can read payloads on this channel: the client here is
     * this same process, so that is whether the payload is registered, for a live connection.
     */
    public static boolean hasChannel(@Nullable ServerGamePacketListenerImpl connection, Identifier payloadId) {
        return connection != null && PAYLOADS.containsKey(payloadId);
    }
}
