// Stand-in for Minecraft's LevelRenderer: no GPU, so rendering the level is its per-frame chunk
// pass only: update(Camera) looks up the chunks within the render distance around the camera,
// which would be drawn.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

public class LevelRenderer {
    private final Minecraft minecraft;
    private @Nullable ClientLevel level;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
    }

    /** The chunk pass of a frame: looks up each chunk in view distance of the camera. */
    public void update(Camera camera) {
        ClientLevel current = level;
        if (current == null) {
            return;
        }
        int radius = minecraft.options.renderDistance().get();
        int cx = (int) Math.floor(camera.getPosition().x) >> 4;
        int cz = (int) Math.floor(camera.getPosition().z) >> 4;
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                current.getChunkSource().hasChunk(x, z);
            }
        }
    }
}
