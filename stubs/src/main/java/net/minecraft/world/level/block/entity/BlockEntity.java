// Stand-in for Minecraft's BlockEntity: extra data stored with a block at a position, kept by the chunk.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private BlockState state;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }

    /** The chunk calls this when the block at the position changes state but stays the same block. */
    public void setBlockState(BlockState state) {
        this.state = state;
    }
}
