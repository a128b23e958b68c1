// Stand-in for Minecraft's LevelLoadTracker: follows the server's spawn preparation (as its
// LevelLoadListener) and the client's side of joining; the level counts as ready closeDelayMs
// after the client has its level and player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.progress.LevelLoadListener;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

public class LevelLoadTracker implements LevelLoadListener {
    private final long closeDelayMs;
    private volatile @Nullable Stage stage;
    private volatile int current;
    private volatile int total;
    private volatile long clientReadyAt = -1L;

    public LevelLoadTracker(long closeDelayMs) {
        this.closeDelayMs = closeDelayMs;
    }

    @Override
    public void start(Stage stage, int totalChunks) {
        this.stage = stage;
        this.current = 0;
        this.total = totalChunks;
    }

    @Override
    public void update(Stage stage, int currentChunks, int totalChunks) {
        this.stage = stage;
        this.current = currentChunks;
        this.total = totalChunks;
    }

    /** Called once the client holds its level and player. */
    public void clientLoaded() {
        if (clientReadyAt < 0L) {
            clientReadyAt = Util.getMillis();
        }
    }

    /** Whether the server has reported any stage yet. */
    public boolean hasProgress() {
        return stage != null;
    }

    /**
     * Server preparation as 0..1: each stage is an equal share, filled by its chunk count. With three
     * stages, half of the second one gives 0.5.
     */
    public float serverProgress() {
        Stage seen = stage;
        if (seen == null) {
            return 0F;
        }
        float within = total > 0 ? Math.min(1F, (float) current / total) : 0F;
        return (seen.ordinal() + within) / Stage.values().length;
    }

    public boolean isLevelReady() {
        return clientReadyAt >= 0L && Util.getMillis() - clientReadyAt >= closeDelayMs;
    }
}
