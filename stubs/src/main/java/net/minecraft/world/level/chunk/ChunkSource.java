// Stand-in for Minecraft's ChunkSource: a level's chunk store. Chunks are generated on first load as a flat world and stay loaded.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ChunkSource {
    /** Top of the stone layers of the flat world. */
    public static final int FLAT_STONE_TOP = 59;
    /** The grass surface of the flat world; dirt fills the three layers below it. */
    public static final int FLAT_SURFACE = 63;

    private final Level level;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    private static long key(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    /** The chunk if it is loaded; never loads or generates one. */
    public @Nullable LevelChunk getChunkNow(int x, int z) {
        return chunks.get(key(x, z));
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(key(x, z));
    }

    /** The chunk, generating and loading it first when needed. */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(key(x, z));
        return chunk != null ? chunk : chunks.computeIfAbsent(key(x, z), k -> generate());
    }

    /** The flat world's block at a height: bedrock at the bottom, stone to y 59, dirt 60-62, grass at 63, air above. */
    public static BlockState flatLayer(int y, int minY) {
        if (y == minY) return Blocks.BEDROCK.defaultBlockState();
        if (y <= FLAT_STONE_TOP) return Blocks.STONE.defaultBlockState();
        if (y < FLAT_SURFACE) return Blocks.DIRT.defaultBlockState();
        if (y == FLAT_SURFACE) return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    private LevelChunk generate() {
        LevelChunk chunk = new LevelChunk(level);
        int minY = level.getMinY();
        for (int index = 0; index < level.getSectionsCount(); index++) {
            int base = minY + index * 16;
            BlockState first = flatLayer(base, minY);
            boolean uniform = true;
            for (int y = base + 1; y < base + 16 && uniform; y++) {
                uniform = flatLayer(y, minY) == first;
            }
            if (uniform) {
                chunk.setSection(index, new LevelChunkSection(first));
            } else {
                for (int y = base; y < base + 16; y++) {
                    BlockState layer = flatLayer(y, minY);
                    if (!layer.isAir()) {
                        chunk.fillLayer(y, layer);
                    }
                }
            }
        }
        chunk.initHeightmaps();
        return chunk;
    }
}
