// Stand-in for Minecraft's SavedDataStorage: saved data of one level as JSON files <data folder>/<namespace>/<path>.json,
// read and written through each type's codec with JsonOps.
package net.minecraft.world.level.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(SavedDataStorage.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path dataFolder;
    /** Loaded or created data by id, with the type that saves it. */
    private final Map<Identifier, Entry<?>> loaded = new LinkedHashMap<>();

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
    }

    public SavedDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The data of this type: already loaded, read from its file, or null when there is neither. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        Entry<?> entry = loaded.get(type.id());
        if (entry != null) {
            return (T) entry.data();
        }
        T read = read(type);
        if (read != null) {
            loaded.put(type.id(), new Entry<>(type, read));
        }
        return read;
    }

    /** The data of this type, created with the type's constructor when neither loaded nor on disk. */
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) {
            return existing;
        }
        T fresh = type.constructor().get();
        // A fresh record is written on the next save even if nobody changes it.
        fresh.setDirty();
        loaded.put(type.id(), new Entry<>(type, fresh));
        return fresh;
    }

    /** Writes every dirty record through its codec and marks it clean. */
    public void saveAndJoin() {
        for (Entry<?> entry : loaded.values()) {
            if (entry.data().isDirty()) {
                write(entry);
            }
        }
    }

    private Path fileOf(Identifier id) {
        return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }

    private <T extends SavedData> @Nullable T read(SavedDataType<T> type) {
        Path file = fileOf(type.id());
        if (!Files.isRegularFile(file)) {
            return null;
        }
        JsonElement json;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not read saved data {} from {}", type.id(), file, e);
            return null;
        }
        DataResult<T> result = type.codec().parse(JsonOps.INSTANCE, json);
        T data = result.result().orElse(null);
        if (data == null) {
            LOGGER.error("Could not decode saved data {}: {}", type.id(), result.error().map(e -> e.message()).orElse("?"));
        }
        return data;
    }

    private <T extends SavedData> void write(Entry<T> entry) {
        Identifier id = entry.type().id();
        DataResult<JsonElement> result = entry.type().codec().encodeStart(JsonOps.INSTANCE, entry.data());
        JsonElement json = result.result().orElse(null);
        if (json == null) {
            LOGGER.error("Could not encode saved data {}: {}", id, result.error().map(e -> e.message()).orElse("?"));
            return;
        }
        Path file = fileOf(id);
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            entry.data().setDirty(false);
        } catch (IOException e) {
            LOGGER.error("Could not write saved data {} to {}", id, file, e);
        }
    }
}
