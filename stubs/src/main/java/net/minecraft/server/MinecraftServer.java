// Stand-in for Minecraft's MinecraftServer: runs one world. start() builds the registries, creates the levels, loads
// the world's saved state (clocks, weather, game rules), the commands and the spawn area, then posts ServerStartedEvent;
// tickServer() runs one tick; stopServer() posts ServerStoppingEvent, logs the players out and saves. Nothing here runs
// a thread: whoever owns the server (IntegratedServer, the launcher) calls tickServer() 20 times a second.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ClasspathResources;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.LevelLoadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.saveddata.WeatherData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    /** Ticks between autosaves (five minutes at 20 ticks per second). */
    private static final int AUTOSAVE_INTERVAL = 6_000;
    /** Chunks loaded around the spawn before the server counts as started: a square of (2r+1)^2. */
    private static final int SPAWN_CHUNK_RADIUS = 2;

    private final Path worldFolder;
    private final WorldData worldData;
    private final WorldPresets.Dimensions dimensions;
    private final LevelLoadListener loadListener;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final long[] tickTimesNanos = new long[100];
    private int tickCount;
    private boolean running;
    private @Nullable RegistryAccess registryAccess;
    private @Nullable Commands commands;
    private @Nullable ServerClockManager clockManager;
    private @Nullable GameRules gameRules;
    private @Nullable WeatherData weatherData;
    private LevelData.@Nullable RespawnData respawnData;

    /**
     * A server for the world in {@code worldFolder}, created with {@code settings}/{@code options}, made of
     * {@code dimensions} (the first is the overworld), reporting spawn preparation to {@code loadListener}.
     */
    protected MinecraftServer(Path worldFolder, LevelSettings settings, WorldOptions options,
                              WorldPresets.Dimensions dimensions, LevelLoadListener loadListener) {
        this.worldFolder = worldFolder;
        this.worldData = new WorldData(settings, options);
        this.dimensions = dimensions;
        this.loadListener = loadListener;
    }

    // ---- lifecycle ---------------------------------------------------------------------------

    public void start() {
        if (running) {
            return;
        }
        // The world's server configs load before anything of the world does.
        ModConfigs.load(ModConfig.Type.SERVER, worldFolder.resolve("serverconfig"));
        loadListener.start(LevelLoadListener.Stage.START_SERVER, 0);
        RegistryAccess registries = registryAccess();
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(registries, TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));

        long seed = worldData.worldGenOptions().seed();
        for (ResourceKey<Level> key : dimensions.levels()) {
            levels.put(key, new ServerLevel(this, key, dimensionTypeOf(key), new SavedDataStorage(dataFolderOf(key)), seed));
        }
        SavedDataStorage worldStorage = overworld().getDataStorage();
        clockManager = worldStorage.computeIfAbsent(ServerClockManager.TYPE);
        gameRules = worldStorage.computeIfAbsent(GameRules.TYPE);
        weatherData = worldStorage.computeIfAbsent(WeatherData.TYPE);
        // Commands posts RegisterCommandsEvent as it is built.
        commands = new Commands();

        prepareSpawn();
        running = true;
        LOGGER.info("Server started for world '{}' in {}", worldData.getLevelName(), worldFolder);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Picks the spawn on the overworld's surface at 0,0 and loads the chunks around it. */
    private void prepareSpawn() {
        ServerLevel overworld = overworld();
        loadListener.start(LevelLoadListener.Stage.PREPARE_GLOBAL_SPAWN, 1);
        BlockPos spawn = new BlockPos(0, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        respawnData = new LevelData.RespawnData(new LevelData.RespawnData.GlobalPos(overworld.dimension(), spawn), 0.0F, 0.0F);
        loadListener.update(LevelLoadListener.Stage.PREPARE_GLOBAL_SPAWN, 1, 1);

        int side = 2 * SPAWN_CHUNK_RADIUS + 1;
        int total = side * side;
        loadListener.start(LevelLoadListener.Stage.LOAD_INITIAL_CHUNKS, total);
        int loaded = 0;
        for (int dx = -SPAWN_CHUNK_RADIUS; dx <= SPAWN_CHUNK_RADIUS; dx++) {
            for (int dz = -SPAWN_CHUNK_RADIUS; dz <= SPAWN_CHUNK_RADIUS; dz++) {
                overworld.getChunk((spawn.getX() >> 4) + dx, (spawn.getZ() >> 4) + dz);
                loadListener.update(LevelLoadListener.Stage.LOAD_INITIAL_CHUNKS, ++loaded, total);
            }
        }
    }

    /**
     * One server tick: queued tasks run, ServerTickEvent.Pre, the weather cycle (while advance_weather is on), every
     * level's tick (clocks, weather levels, entities), ServerTickEvent.Post; then the tick's time is recorded.
     */
    public void tickServer() {
        long start = System.nanoTime();
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        clockManager().beginTick();
        if (getGameRules().get(GameRules.ADVANCE_WEATHER)) {
            weatherData().tick(overworld().getRandom());
        }
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        tickTimesNanos[tickCount % tickTimesNanos.length] = System.nanoTime() - start;
        tickCount++;
        if (tickCount % AUTOSAVE_INTERVAL == 0) {
            saveEverything();
        }
    }

    /** Posts ServerStoppingEvent, logs every player out and saves the world. */
    public void stopServer() {
        if (!running) {
            return;
        }
        LOGGER.info("Stopping server");
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        runAllTasks();
        playerList.removeAll();
        saveEverything();
        running = false;
        ModConfigs.unload(ModConfig.Type.SERVER);
    }

    /** Writes every level's dirty saved data. */
    public boolean saveEverything() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().saveAndJoin();
        }
        return true;
    }

    /** Queues work for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the work queued for the server thread, as the server does between ticks. */
    public void runAllTasks() {
        // Only what was queued before this point: tasks queued by tasks wait for the next tick.
        for (int pending = tasks.size(); pending > 0; pending--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Server task failed", e);
            }
        }
    }

    // ---- levels ------------------------------------------------------------------------------

    public ServerLevel overworld() {
        ServerLevel overworld = levels.get(Level.OVERWORLD);
        if (overworld == null) {
            throw new IllegalStateException("The server has no overworld (not started?)");
        }
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    private static DimensionType dimensionTypeOf(ResourceKey<Level> key) {
        if (key.equals(Level.OVERWORLD)) {
            return new DimensionType(true, false, Optional.of(WorldClocks.OVERWORLD));
        }
        return new DimensionType(false, key.equals(Level.NETHER), Optional.empty());
    }

    private Path dataFolderOf(ResourceKey<Level> key) {
        if (key.equals(Level.OVERWORLD)) {
            return worldFolder.resolve("data");
        }
        Identifier id = key.identifier();
        return worldFolder.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public GameType getDefaultGameType() {
        return worldData.settings().gameType();
    }

    public LevelData.RespawnData getRespawnData() {
        if (respawnData == null) {
            throw new IllegalStateException("The spawn is chosen when the server starts");
        }
        return respawnData;
    }

    // ---- world state -------------------------------------------------------------------------

    public ServerClockManager clockManager() {
        return requireStarted(clockManager);
    }

    public GameRules getGameRules() {
        return requireStarted(gameRules);
    }

    public WeatherData weatherData() {
        return requireStarted(weatherData);
    }

    /**
     * Clear weather for {@code clearTime} ticks, or else rain (with thunder if asked) for {@code weatherTime} ticks;
     * afterwards the weather cycle takes over again.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        weatherData().set(clearTime, weatherTime, raining, thundering);
    }

    private static <T> T requireStarted(@Nullable T value) {
        if (value == null) {
            throw new IllegalStateException("The server has not started");
        }
        return value;
    }

    // ---- players and commands ----------------------------------------------------------------

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public boolean isOp(ServerPlayer player) {
        return playerList.isOp(player.getScoreboardName());
    }

    public Commands getCommands() {
        return requireStarted(commands);
    }

    // ---- ticks -------------------------------------------------------------------------------

    /** Ticks run so far; during a tick, that tick's zero-based number. */
    public int getTickCount() {
        return tickCount;
    }

    /** Duration of recent ticks in nanoseconds; tick n is at index n % length. */
    public long[] getTickTimesNanos() {
        return tickTimesNanos;
    }

    // ---- registries --------------------------------------------------------------------------

    public RegistryAccess registryAccess() {
        if (registryAccess == null) {
            registryAccess = buildRegistryAccess();
        }
        return registryAccess;
    }

    /**
     * The registries a world runs with: biomes, blocks, items and world clocks (their tags loaded from the class
     * path), plus one registry per datapack registry declared through DataPackRegistryEvent.NewRegistry, its entries
     * read from data/<ns>/<registry folder>/<path>.json through the declared codec.
     */
    public static RegistryAccess buildRegistryAccess() {
        List<Registry<?>> registries = new ArrayList<>();
        List<MappedRegistry<?>> builtIn = List.of(Biomes.REGISTRY, Blocks.REGISTRY, Items.REGISTRY, WorldClocks.REGISTRY);
        for (MappedRegistry<?> registry : builtIn) {
            registry.loadTags();
            registries.add(registry);
        }
        for (DataPackRegistryEvent.RegistryData data : DataPackRegistryEvent.NewRegistry.REGISTRIES) {
            registries.add(loadDataPackRegistry(data.key(), data.codec()));
        }
        return RegistryAccess.fromRegistries(registries);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<?> loadDataPackRegistry(ResourceKey<? extends Registry<?>> key, Codec<?> codec) {
        return loadEntries((ResourceKey) key, (Codec) codec);
    }

    private static <T> MappedRegistry<T> loadEntries(ResourceKey<Registry<T>> key, Codec<T> codec) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        Identifier name = key.identifier();
        String folder = name.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)
                ? name.getPath() : name.getNamespace() + "/" + name.getPath();
        for (Map.Entry<Identifier, URL> file : ClasspathResources.list("data", folder, ".json").entrySet()) {
            JsonElement json;
            try (Reader reader = new InputStreamReader(file.getValue().openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not read {} entry {}", name, file.getValue(), e);
                continue;
            }
            DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
            Optional<T> value = result.result();
            if (value.isPresent()) {
                registry.register(ResourceKey.create(key, file.getKey()), value.get());
            } else {
                LOGGER.error("Could not decode {} entry {}: {}", name, file.getKey(),
                        result.error().map(error -> error.message()).orElse("?"));
            }
        }
        registry.loadTags();
        return registry;
    }
}
