// Stand-in for Minecraft's Heightmap: per chunk and type, the first free y above the highest matching block of each column.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class Heightmap {
    /** Which blocks a heightmap counts. There are no leaf blocks here, so the NO_LEAVES map equals MOTION_BLOCKING. */
    public enum Types {
        /** Any block but air. */
        WORLD_SURFACE(state -> !state.isAir()),
        /** Blocks that stop movement; fluids do not count. */
        OCEAN_FLOOR(BlockState::blocksMotion),
        /** Blocks that stop movement, and fluids. */
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        /** As MOTION_BLOCKING, leaving out leaves. */
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public boolean counts(BlockState state) {
            return counts.test(state);
        }
    }

    private final LevelChunk chunk;
    private final Types type;
    private final int minY;
    /** Index x + z * 16; the first y above the highest counted block, or minY for an empty column. */
    private final int[] firstAvailable = new int[256];

    public Heightmap(LevelChunk chunk, Types type, int minY) {
        this.chunk = chunk;
        this.type = type;
        this.minY = minY;
        Arrays.fill(firstAvailable, minY);
    }

    /** Local x and z, 0 to 15. */
    public int getFirstAvailable(int x, int z) {
        return firstAvailable[x + z * 16];
    }

    /** Recomputes one column by scanning down from {@code fromY}. */
    public void recompute(int x, int z, int fromY) {
        for (int y = fromY; y >= minY; y--) {
            if (type.counts(chunk.getBlockState(x, y, z))) {
                firstAvailable[x + z * 16] = y + 1;
                return;
            }
        }
        firstAvailable[x + z * 16] = minY;
    }

    /** Keeps the column right after the block at (x, y, z) became {@code state}. */
    public void update(int x, int y, int z, BlockState state) {
        int top = getFirstAvailable(x, z);
        if (type.counts(state)) {
            if (y >= top) {
                firstAvailable[x + z * 16] = y + 1;
            }
        } else if (y == top - 1) {
            recompute(x, z, y - 1);
        }
    }
}
