// Stand-in for Minecraft's LevelReader: read access to a level's blocks, biomes, heights and light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public interface LevelReader {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    Holder<Biome> getBiome(BlockPos pos);

    int getSeaLevel();

    /** Lowest y that holds blocks. */
    int getMinY();

    /** Highest y that holds blocks (inclusive). */
    int getMaxY();

    /** Whether the chunk holding the position is loaded. */
    boolean hasChunkAt(BlockPos pos);

    /** The first free y above the highest block the heightmap counts in the column; getMinY() for an empty column. */
    int getHeight(Heightmap.Types type, int x, int z);

    /** Light of the layer at the position, 0 to 15. */
    int getBrightness(LightLayer layer, BlockPos pos);

    boolean canSeeSky(BlockPos pos);
}
