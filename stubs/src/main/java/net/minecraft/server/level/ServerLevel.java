// Stand-in for Minecraft's ServerLevel: a level run by a server. Each tick its world clock advances through the
// server's ServerClockManager (while advance_time is on), its rain and thunder levels ease toward the server's weather,
// then the level's own tick runs (game time, entities). It has its own saved data and environment attributes.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.WeatherData;
import net.minecraft.world.level.storage.SavedDataStorage;

public class ServerLevel extends Level {
    /** How far rain and thunder levels move toward the weather per tick. */
    private static final float WEATHER_STEP = 0.01F;

    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;
    private final Set<Long> forcedChunks = new HashSet<>();
    private final EnvironmentAttributeSystem environmentAttributes;
    /** The thunder level before Level scales it by the rain level. */
    private float thunder;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
                       SavedDataStorage dataStorage, long seed) {
        super(dimension, dimensionType, server.registryAccess(), false, seed);
        this.server = server;
        this.dataStorage = dataStorage;
        this.environmentAttributes = EnvironmentAttributeSystem.createForLevel(this, this::clockTime);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public SavedDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The server's rules: every level of a world shares them. */
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public EnvironmentAttributeSystem environmentAttributes() {
        return environmentAttributes;
    }

    /** The ticks of this level's default clock, or its game time when it has no clock. */
    private long clockTime() {
        return dimensionType().defaultClock()
                .map(clock -> server.clockManager().getTotalTicks(clock))
                .orElseGet(this::getGameTime);
    }

    /** Keeps a chunk loaded (loading it now) or lets it go; true when that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        if (forced) {
            getChunk(chunkX, chunkZ);
            return forcedChunks.add(key);
        }
        return forcedChunks.remove(key);
    }

    public void addPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        player.discard();
    }

    @Override
    public void tick() {
        if (getGameRules().get(GameRules.ADVANCE_TIME)) {
            dimensionType().defaultClock().ifPresent(clock -> server.clockManager().tick(clock));
        }
        if (dimensionType().hasSkyLight()) {
            WeatherData weather = server.weatherData();
            setRainLevel(approach(getRainLevel(1.0F), weather.isRaining() ? 1.0F : 0.0F));
            thunder = approach(thunder, weather.isThundering() ? 1.0F : 0.0F);
            setThunderLevel(thunder);
        }
        super.tick();
    }

    private static float approach(float current, float target) {
        return current < target ? Math.min(target, current + WEATHER_STEP) : Math.max(target, current - WEATHER_STEP);
    }
}
