// Stand-in for NeoForge's PacketDistributor: sends a payload to a player's client. The client is this same process, so
// the payload is encoded with its registered StreamCodec, decoded again and handed to the registered handler, whose
// enqueueWork runs on the client thread (Minecraft.execute). Without a client, nothing is delivered.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacketDistributor.class);

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload);
        for (CustomPacketPayload more : payloads) {
            deliver(more);
        }
    }

    private static void deliver(CustomPacketPayload payload) {
        NetworkRegistry.PayloadRegistration<?> registration = NetworkRegistry.getRegistration(payload.type().id());
        if (registration == null || !registration.direction().toClient()) {
            throw new IllegalStateException("No client-bound payload registered for " + payload.type().id());
        }
        if (client() != null) {
            handle(registration, payload);
        }
    }

    /** The client this process runs, or null in a run without one (then nobody receives client-bound payloads). */
    private static @Nullable Minecraft client() {
        try {
            return Minecraft.getInstance();
        } catch (IllegalStateException noClient) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(NetworkRegistry.PayloadRegistration<T> registration,
                                                               CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, T> codec = (StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, (T) payload);
        T received = codec.decode(buffer);
        IPayloadHandler<T> handler = registration.handler();
        handler.handle(received, ClientContext.INSTANCE);
    }

    /** The client end of the connection. */
    private enum ClientContext implements IPayloadContext {
        INSTANCE;

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable job = () -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (Throwable t) {
                    LOGGER.error("Payload work failed on the client", t);
                    done.completeExceptionally(t);
                }
            };
            Minecraft.getInstance().execute(job);
            return done;
        }
    }
}
