// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload; enqueueWork runs work on that side's main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** Queues the work for the receiving side's main thread; the future completes once it ran. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
