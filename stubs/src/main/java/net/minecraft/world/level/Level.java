// Stand-in for Minecraft's Level: one dimension's world state. Blocks live in lazily generated flat chunks (see
// ChunkSource.flatLayer), biomes in the chunks over a default of plains; heights, sky light and block light are
// computed from the stored blocks. It also holds the entities, the rain/thunder levels and the game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelReader {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));

    /** Every level spans y -64 to 319 in 24 sections; the sea stands at 63 and the flat ground's grass at 63. */
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;
    public static final int SEA_LEVEL = 63;
    /** Flags for setBlock (the stand-in has no neighbour updates, so they are accepted and ignored). */
    public static final int UPDATE_ALL = 3;
    /** Light levels run 0 to 15. */
    private static final int MAX_LIGHT = 15;
    /** isRaining / isThundering thresholds on the rain and thunder levels. */
    private static final float RAINING_ABOVE = 0.2F;
    private static final float THUNDERING_ABOVE = 0.9F;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final boolean isClientSide;
    private final RandomSource random;
    private final ChunkSource chunkSource;
    private final Holder<Biome> defaultBiome = Biomes.holder(Biomes.PLAINS);
    private final List<Entity> entities = new ArrayList<>();
    private float oRainLevel;
    private float rainLevel;
    private float oThunderLevel;
    private float thunderLevel;
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
        this.chunkSource = new ChunkSource(this);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server running this level; null here, ServerLevel answers with its server. */
    public @Nullable MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    // ---- geometry and chunks --------------------------------------------------------------

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getMaxY() {
        return MIN_Y + HEIGHT - 1;
    }

    @Override
    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    public int getSectionsCount() {
        return HEIGHT / 16;
    }

    /** Index into a chunk's sections of the section at that section y. */
    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - (MIN_Y >> 4);
    }

    private boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    /** The chunk, generated and loaded if needed. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return getChunkSource().getChunk(chunkX, chunkZ);
    }

    private LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    // ---- blocks ------------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    /** Stores the state at the position; true when something changed. Flags are ignored (no neighbour updates here). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        return getChunkAt(pos).setBlockState(pos, state) != null;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return null;
        }
        return getChunkAt(pos).getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    // ---- biomes ------------------------------------------------------------------------------

    /** The biome stored for the position's 4x4x4 cell, or the level's default (plains). */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> stored = getChunkAt(pos).getBiome(pos.getX(), pos.getY(), pos.getZ());
        return stored != null ? stored : defaultBiome;
    }

    /** Sets the biome of the 4x4x4 cell holding the position. */
    public void setBiome(BlockPos pos, Holder<Biome> biome) {
        getChunkAt(pos).setBiome(pos.getX(), pos.getY(), pos.getZ(), biome);
    }

    // ---- light and sky -----------------------------------------------------------------------

    /**
     * Sky light: none in dimensions without it and inside full blocks, 15 at or above the MOTION_BLOCKING
     * surface, one less per block below it. Block light: the strongest light source nearby (in loaded chunks)
     * less one per block of Manhattan distance, walls not considered; none inside a full block that gives none.
     */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? skyLight(pos) : blockLight(pos);
    }

    private int skyLight(BlockPos pos) {
        if (!dimensionType.hasSkyLight()) {
            return 0;
        }
        if (pos.getY() > getMaxY()) {
            return MAX_LIGHT;
        }
        if (pos.getY() < getMinY() || getBlockState(pos).isCollisionShapeFullBlock(this, pos)) {
            return 0;
        }
        int surface = getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        return Math.max(0, MAX_LIGHT - Math.max(0, surface - pos.getY()));
    }

    private int blockLight(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return 0;
        }
        BlockState here = getBlockState(pos);
        int best = here.getLightEmission();
        if (best == 0 && here.isCollisionShapeFullBlock(this, pos)) {
            return 0;
        }
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        for (int cx = (x - MAX_LIGHT) >> 4; cx <= (x + MAX_LIGHT) >> 4; cx++) {
            for (int cz = (z - MAX_LIGHT) >> 4; cz <= (z + MAX_LIGHT) >> 4; cz++) {
                LevelChunk chunk = getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (Map.Entry<Long, Integer> source : chunk.getLightSources().entrySet()) {
                    BlockPos at = BlockPos.of(source.getKey());
                    int distance = Math.abs(at.getX() - x) + Math.abs(at.getY() - y) + Math.abs(at.getZ() - z);
                    best = Math.max(best, source.getValue() - distance);
                }
            }
        }
        return Mth.clamp(best, 0, MAX_LIGHT);
    }

    /** Whether the position is at or above the MOTION_BLOCKING surface of its column. */
    @Override
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    // ---- weather -----------------------------------------------------------------------------

    /** Rain level 0 to 1, blended from the previous tick's by the partial tick. */
    public float getRainLevel(float partialTick) {
        return Mth.lerp(partialTick, oRainLevel, rainLevel);
    }

    /** Sets the rain level now and for the previous tick. */
    public void setRainLevel(float level) {
        float clamped = Mth.clamp(level, 0.0F, 1.0F);
        oRainLevel = clamped;
        rainLevel = clamped;
    }

    /** Thunder level 0 to 1, already scaled by the rain level. */
    public float getThunderLevel(float partialTick) {
        return Mth.lerp(partialTick, oThunderLevel, thunderLevel) * getRainLevel(partialTick);
    }

    /** Sets the raw thunder level (before scaling by rain) now and for the previous tick. */
    public void setThunderLevel(float level) {
        float clamped = Mth.clamp(level, 0.0F, 1.0F);
        oThunderLevel = clamped;
        thunderLevel = clamped;
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > RAINING_ABOVE;
    }

    public boolean isThundering() {
        return dimensionType.hasSkyLight() && !dimensionType.hasCeiling() && getThunderLevel(1.0F) > THUNDERING_ABOVE;
    }

    // ---- entities ----------------------------------------------------------------------------

    /** Adds an entity made for this level; false if it is already in or has been removed. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** Every entity in the level, as of now. */
    public List<Entity> getAllEntities() {
        return Collections.unmodifiableList(new ArrayList<>(entities));
    }

    /**
     * One game tick of the level itself: the game time advances, rain and thunder levels become the previous
     * tick's, every entity ticks and removed ones are dropped. The server/client call this once per tick.
     */
    public void tick() {
        gameTime++;
        oRainLevel = rainLevel;
        oThunderLevel = thunderLevel;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- explosions --------------------------------------------------------------------------

    /**
     * A blast of the radius at the point (server side only). Blocks within the radius break where the blast left
     * at their distance, (radius - distance) * 5, beats their explosion resistance; fluids and air are left alone.
     * Entities within twice the radius are affected. ExplosionEvent.Detonate may edit both lists; then the listed
     * blocks become air and the listed (not invulnerable) entities are pushed away from the centre.
     */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(new Vec3(x, y, z));
        if (isClientSide) {
            return explosion;
        }
        List<BlockPos> blocks = new ArrayList<>();
        int reach = (int) Math.ceil(radius);
        int bx = Mth.floor(x);
        int by = Mth.floor(y);
        int bz = Mth.floor(z);
        for (int px = bx - reach; px <= bx + reach; px++) {
            for (int py = by - reach; py <= by + reach; py++) {
                for (int pz = bz - reach; pz <= bz + reach; pz++) {
                    double dx = px + 0.5 - x;
                    double dy = py + 0.5 - y;
                    double dz = pz + 0.5 - z;
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (distance > radius || isOutsideBuildHeight(py)) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(px, py, pz);
                    BlockState state = getBlockState(pos);
                    if (state.isAir() || !state.getFluidState().isEmpty()) {
                        continue;
                    }
                    if ((radius - distance) * 5.0 > state.getBlock().getExplosionResistance()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        List<Entity> hit = new ArrayList<>();
        double entityReach = radius * 2.0;
        for (Entity entity : entities) {
            if (entity != source && !entity.isRemoved()
                    && distance(entity, x, y, z) <= entityReach) {
                hit.add(entity);
            }
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, blocks, hit));
        for (BlockPos pos : blocks) {
            setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        }
        for (Entity entity : hit) {
            double distance = distance(entity, x, y, z);
            if (entity.isInvulnerable() || distance <= 0.0) {
                continue;
            }
            double push = (1.0 - distance / entityReach) / distance;
            entity.setDeltaMovement(entity.getDeltaMovement().add(
                    (entity.getX() - x) * push, (entity.getY() - y) * push, (entity.getZ() - z) * push));
        }
        return explosion;
    }

    private static double distance(Entity entity, double x, double y, double z) {
        double dx = entity.getX() - x;
        double dy = entity.getY() - y;
        double dz = entity.getZ() - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
