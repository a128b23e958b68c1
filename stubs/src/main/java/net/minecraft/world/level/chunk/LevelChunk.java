// Stand-in for Minecraft's LevelChunk: a 16-wide column of sections with its heightmaps, block entities, light sources and biomes.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public class LevelChunk {
    private final int minY;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    /** Packed position -> light emitted there, for every light-giving block in the chunk. */
    private final Map<Long, Integer> lightSources = new HashMap<>();
    /** One biome per 4x4x4 cell, null where the level's default applies; allocated on the first setBiome. */
    private @Nullable Holder<Biome>[] biomes;

    /** An all-air chunk of the level's height; the chunk source fills it and then calls {@link #initHeightmaps()}. */
    public LevelChunk(Level level) {
        this.minY = level.getMinY();
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(Blocks.AIR.defaultBlockState());
        }
        for (Heightmap.Types type : Heightmap.Types.values()) {
            heightmaps.put(type, new Heightmap(this, type, minY));
        }
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    private boolean outside(int y) {
        return y < minY || y >= minY + sections.length * 16;
    }

    /** Local x and z (0 to 15), world y. Air outside the build range. */
    public BlockState getBlockState(int x, int y, int z) {
        if (outside(y)) {
            return Blocks.AIR.defaultBlockState();
        }
        return sections[(y - minY) >> 4].getBlockState(x, (y - minY) & 15, z);
    }

    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX() & 15, pos.getY(), pos.getZ() & 15);
    }

    /** Fills one whole y layer during generation (no heightmap or light bookkeeping). */
    void fillLayer(int y, BlockState state) {
        LevelChunkSection section = sections[(y - minY) >> 4];
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                section.setBlockState(x, (y - minY) & 15, z, state);
            }
        }
    }

    /** Replaces a whole section during generation. */
    void setSection(int index, LevelChunkSection section) {
        sections[index] = section;
    }

    /** Computes every heightmap from the stored blocks. */
    void initHeightmaps() {
        int top = minY + sections.length * 16 - 1;
        while (top >= minY && sections[(top - minY) >> 4].hasOnlyAir()) {
            top -= 16;
        }
        for (Heightmap map : heightmaps.values()) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    map.recompute(x, z, top);
                }
            }
        }
    }

    /**
     * Stores the state and keeps heightmaps, light sources and block entities in step; returns the
     * replaced state, or null when nothing changed.
     */
    public @Nullable BlockState setBlockState(BlockPos pos, BlockState state) {
        int y = pos.getY();
        if (outside(y)) {
            return null;
        }
        int x = pos.getX() & 15;
        int z = pos.getZ() & 15;
        BlockState old = sections[(y - minY) >> 4].setBlockState(x, (y - minY) & 15, z, state);
        if (old == state) {
            return null;
        }
        for (Heightmap map : heightmaps.values()) {
            map.update(x, y, z, state);
        }
        long key = pos.asLong();
        int light = state.getLightEmission();
        if (light > 0) {
            lightSources.put(key, light);
        } else {
            lightSources.remove(key);
        }
        // A block entity stays while its block does (only the state changed); a new block gets its own.
        if (!blockEntities.containsKey(key) || old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            BlockEntity created = state.getBlock().newBlockEntity(pos.immutable(), state);
            if (created != null) {
                blockEntities.put(key, created);
            }
        }
        return old;
    }

    /** The y of the highest block the heightmap counts in the column (local x, z), minY - 1 for an empty one. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return heightmaps.get(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    /** Packed position (BlockPos.asLong) -> emitted light, read-only. */
    public Map<Long, Integer> getLightSources() {
        return Collections.unmodifiableMap(lightSources);
    }

    private int biomeIndex(int x, int y, int z) {
        return ((x & 15) >> 2) + (((z & 15) >> 2) << 2) + (((y - minY) >> 2) << 4);
    }

    /** The biome stored for the 4x4x4 cell holding the position, or null for the level's default. */
    public @Nullable Holder<Biome> getBiome(int x, int y, int z) {
        if (biomes == null || outside(y)) {
            return null;
        }
        return biomes[biomeIndex(x, y, z)];
    }

    @SuppressWarnings("unchecked")
    public void setBiome(int x, int y, int z, Holder<Biome> biome) {
        if (outside(y)) {
            return;
        }
        if (biomes == null) {
            biomes = new Holder[sections.length * 64];
        }
        biomes[biomeIndex(x, y, z)] = biome;
    }
}
