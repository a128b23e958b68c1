// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload; enqueueWork runs work on that side's main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Queues the work for the receiving side's main thread; the future completes once it ran. */
    CompletableFuture<Void> enqueueWork(Runnable work);

    /** The player on the receiving side (the client's own player for payloads sent to the client). */
    Player player();
}
