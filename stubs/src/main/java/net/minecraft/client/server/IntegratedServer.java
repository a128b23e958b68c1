// Stand-in for Minecraft's IntegratedServer: the singleplayer server inside the client. Its work
// runs on its own "Server thread", in lock-step with the client: the client hands it a tick (once
// per client tick while the game is not paused) and waits for it, so the two never run at the
// same time. Like the real chunk map, it loads the chunks around each player within the client's
// view distance, nearest first, a bounded number per tick.
package net.minecraft.client.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.LevelLoadListener;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

public class IntegratedServer extends MinecraftServer {
    /** Chunks loaded around players per tick at most. */
    private static final int CHUNKS_PER_TICK = 64;

    private final LevelStorageSource.LevelStorageAccess storage;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(work -> {
        Thread server = new Thread(work, "Server thread");
        server.setDaemon(true);
        return server;
    });
    private int viewDistance;
    private List<int[]> ring = List.of();
    private int ringRadius = -1;

    public IntegratedServer(LevelStorageSource.LevelStorageAccess storage, LevelSettings settings, WorldOptions options,
                            WorldPresets.Dimensions dimensions, LevelLoadListener loadListener, int viewDistance) {
        super(storage.getLevelPath(LevelResource.ROOT), settings, options, dimensions, loadListener);
        this.storage = storage;
        this.viewDistance = viewDistance;
    }

    /** The view distance the client asked for (its render distance). */
    public void setClientViewDistance(int chunks) {
        this.viewDistance = chunks;
    }

    /** Runs {@code work} on the server thread and waits for it; its failure is rethrown here. */
    public void runOnServerThread(Runnable work) {
        try {
            thread.submit(work).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the server", e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Stops the server on its thread (saving the world), then ends the thread. */
    public void halt() {
        runOnServerThread(this::stopServer);
        thread.shutdown();
    }

    /** Stops as any server does, then lets go of the world folder. */
    @Override
    public void stopServer() {
        super.stopServer();
        try {
            storage.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void tickServer() {
        super.tickServer();
        loadChunksAroundPlayers();
    }

    private void loadChunksAroundPlayers() {
        int budget = CHUNKS_PER_TICK;
        for (ServerPlayer player : List.copyOf(getPlayerList().getPlayers())) {
            ServerLevel level = player.serverLevel();
            int cx = player.blockPosition().getX() >> 4;
            int cz = player.blockPosition().getZ() >> 4;
            for (int[] offset : ring()) {
                if (budget == 0) {
                    return;
                }
                if (!level.getChunkSource().hasChunk(cx + offset[0], cz + offset[1])) {
                    level.getChunk(cx + offset[0], cz + offset[1]);
                    budget--;
                }
            }
        }
    }

    /** Every chunk offset within the view distance, nearest first. */
    private List<int[]> ring() {
        if (ringRadius != viewDistance) {
            List<int[]> offsets = new ArrayList<>();
            for (int dx = -viewDistance; dx <= viewDistance; dx++) {
                for (int dz = -viewDistance; dz <= viewDistance; dz++) {
                    offsets.add(new int[] {dx, dz});
                }
            }
            offsets.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
            ring = offsets;
            ringRadius = viewDistance;
        }
        return ring;
    }
}
