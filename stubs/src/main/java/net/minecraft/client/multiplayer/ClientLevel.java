// Stand-in for Minecraft's ClientLevel: the client's copy of the level the player is in. There is
// no network: chunks the server has sent (loaded on the server within the view distance of the
// player) are read straight from the server's level, other chunks are empty; weather changes made
// by the server are picked up each tick, and the client may set its own rain/thunder meanwhile.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.translatable("multiplayer.status.quitting");

    private final ServerLevel source;
    private final ClientChunkCache chunkCache;
    private float lastServerRain = -1F;
    private float lastServerThunder = -1F;

    public ClientLevel(ClientPacketListener connection, ServerLevel source, int viewDistance) {
        super(source.dimension(), source.dimensionType(), source.registryAccess(), true, 0L);
        this.source = source;
        this.chunkCache = new ClientChunkCache(this, viewDistance);
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkCache;
    }

    private boolean received(int chunkX, int chunkZ) {
        return chunkCache.hasChunk(chunkX, chunkZ);
    }

    private boolean received(BlockPos pos) {
        return received(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return received(chunkX, chunkZ) ? source.getChunk(chunkX, chunkZ) : chunkCache.emptyChunk();
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return received(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return received(pos) ? source.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    /** Blocks come from the server; the client does not change them itself. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return false;
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return received(pos) ? source.getBlockEntity(pos) : null;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return received(x >> 4, z >> 4) ? source.getHeight(type, x, z) : getMinY();
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return source.getBiome(pos);
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (received(pos)) {
            return source.getBrightness(layer, pos);
        }
        return layer == LightLayer.SKY && dimensionType().hasSkyLight() ? 15 : 0;
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return !received(pos) || source.canSeeSky(pos);
    }

    /** Takes the server's weather when it changed, then runs the level's own tick (time, entities). */
    @Override
    public void tick() {
        float rain = source.getRainLevel(1F);
        float thunder = rain > 0F ? source.getThunderLevel(1F) / rain : 0F;
        if (rain != lastServerRain) {
            lastServerRain = rain;
            setRainLevel(rain);
        }
        if (thunder != lastServerThunder) {
            lastServerThunder = thunder;
            setThunderLevel(thunder);
        }
        super.tick();
    }

    /**
     * The chunks the client holds: those the server has loaded within the view distance of the
     * player (counted from the player's chunk); everything else reads as an empty chunk.
     */
    public static final class ClientChunkCache extends ChunkSource {
        private final ClientLevel level;
        private final LevelChunk empty;
        private int viewDistance;
        private int centreX;
        private int centreZ;

        ClientChunkCache(ClientLevel level, int viewDistance) {
            super(level);
            this.level = level;
            this.empty = new LevelChunk(level);
            this.viewDistance = viewDistance;
        }

        LevelChunk emptyChunk() {
            return empty;
        }

        /** The chunk the view is centred on (the player's). */
        public void updateViewCenter(int chunkX, int chunkZ) {
            this.centreX = chunkX;
            this.centreZ = chunkZ;
        }

        public void updateViewRadius(int viewDistance) {
            this.viewDistance = viewDistance;
        }

        private boolean inView(int x, int z) {
            return Math.abs(x - centreX) <= viewDistance && Math.abs(z - centreZ) <= viewDistance;
        }

        @Override
        public @Nullable LevelChunk getChunkNow(int x, int z) {
            return inView(x, z) ? level.source.getChunkSource().getChunkNow(x, z) : null;
        }

        @Override
        public boolean hasChunk(int x, int z) {
            return getChunkNow(x, z) != null;
        }

        @Override
        public LevelChunk getChunk(int x, int z) {
            LevelChunk chunk = getChunkNow(x, z);
            return chunk != null ? chunk : empty;
        }
    }
}
