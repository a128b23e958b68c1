/*
 * Classifies world positions for the shelter scan, reading blocks straight from chunks of the
 * level given to begin. A caller brackets a scan with begin and end; outside that bracket every
 * kind call returns UNKNOWN. Each kind call also records the heat-source degrees of the block it
 * read, which lastSource reports until the next kind call.
 */
package com.brarora.core.climate.thermal;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * Answers the scan's question for real levels: which kind of thing stands at
 * a position. Passability comes from the collision shape, glass and wool from
 * block tags; unloaded chunks read as unknown.
 *
 * <p>The last chunk is remembered, because a room scan mostly visits cells in
 * the chunk it visited just before.
 */
final class LevelCells implements ShelterScan.Cells {

    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private @Nullable Level level;
    private @Nullable LevelChunk chunk;
    private int chunkX;
    private int chunkZ;
    private float lastSource;

    /**
     * The remembered chunk is dropped because its coordinates refer to whatever level was scanned
     * before.
     */
    void begin(Level level) {
        this.level = level;
        this.chunk = null;
    }

    void end() {
        this.level = null;
        this.chunk = null;
    }

    @Override
    public byte kind(int x, int y, int z) {
        // Reset first, so a call that returns before reading a block reports zero rather than the
        // previous block's source.
        lastSource = 0F;
        Level level = this.level;
        if (level == null) return ShelterScan.UNKNOWN;

        // Above the build height counts as open sky and below the floor as solid, without any
        // chunk being read.
        if (y > level.getMaxY()) return ShelterScan.SKY;
        if (y < level.getMinY()) return ShelterScan.WALL;

        LevelChunk chunk = chunkAt(level, x >> 4, z >> 4);
        if (chunk == null) return ShelterScan.UNKNOWN;

        cursor.set(x, y, z);
        BlockState state = chunk.getBlockState(cursor);
        lastSource = ThermalSource.degrees(state);

        if (passable(level, state)) {
            // A passable cell above its column's WORLD_SURFACE height is open to the sky; at or
            // below that height it is enclosed air.
            return y > chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15)
                    ? ShelterScan.SKY
                    : ShelterScan.AIR;
        }

        if (state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(Tags.Blocks.GLASS_PANES)) {
            return ShelterScan.GLASS;
        }

        if (state.is(BlockTags.WOOL)) {
            return ShelterScan.WOOL;
        }

        return ShelterScan.WALL;
    }

    @Override
    public float lastSource() {
        return lastSource;
    }

    private boolean passable(Level level, BlockState state) {
        if (state.isAir()) return true;
        // Blocks without an OPEN property fall back to false here.
        if (state.getValueOrElse(BlockStateProperties.OPEN, Boolean.FALSE)) return true;

        return state.getCollisionShape(level, cursor).isEmpty();
    }

    private @Nullable LevelChunk chunkAt(Level level, int chunkX, int chunkZ) {
        LevelChunk cached = chunk;
        // A null chunk is stored but never served from the cache, so an unloaded chunk is looked
        // up again on the next call.
        if (cached != null && this.chunkX == chunkX && this.chunkZ == chunkZ) {
            return cached;
        }

        LevelChunk found = level.getChunkSource().getChunkNow(chunkX, chunkZ);
        chunk = found;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        return found;
    }
}
