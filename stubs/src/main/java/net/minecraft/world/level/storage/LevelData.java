// Stand-in for Minecraft's LevelData: here only its RespawnData, where players (re)appear in the world.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class LevelData {
    private LevelData() {
    }

    public record RespawnData(GlobalPos globalPos, float yaw, float pitch) {
        /** A block position in a given dimension. */
        public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
        }
    }
}
