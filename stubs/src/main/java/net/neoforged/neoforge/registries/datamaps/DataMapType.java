// Stand-in for NeoForge's DataMapType: per-entry data attached to a registry's holders, read on first use from
// data/<ns>/data_maps/<registry path>/<path>.json ({"values": {"ns:id": value}}) on the class path through the codec.
package net.neoforged.neoforge.registries.datamaps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ClasspathResources;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataMapType<R, T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataMapType.class);

    private final Identifier id;
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Codec<T> codec;
    /**
     * Loaded once on first use and then kept, so a datapack reload never refreshes it here, unlike
     * NeoForge, which rebuilds data maps on each reload.
     */
    private volatile @Nullable Map<Identifier, T> values;

    private DataMapType(Identifier id, ResourceKey<? extends Registry<R>> registryKey, Codec<T> codec) {
        this.id = id;
        this.registryKey = registryKey;
        this.codec = codec;
    }

    public static <T, R> Builder<T, R> builder(Identifier id, ResourceKey<? extends Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(id, registry, codec);
    }

    public Identifier id() {
        return id;
    }

    /** The value attached to the holder's entry, or null when the data map has none for it. */
    public @Nullable T valueFor(Holder<R> holder) {
        if (!(holder instanceof Holder.Reference<R> reference)) {
            return null;
        }
        return values().get(reference.key().identifier());
    }

    private Map<Identifier, T> values() {
        Map<Identifier, T> loaded = values;
        if (loaded == null) {
            synchronized (this) {
                loaded = values;
                if (loaded == null) {
                    values = loaded = load();
                }
            }
        }
        return loaded;
    }

    private Map<Identifier, T> load() {
        Map<Identifier, T> out = new HashMap<>();
        String folder = "data_maps/" + registryKey.identifier().getPath();
        URL file = ClasspathResources.list("data", folder, ".json").get(id);
        if (file == null) {
            return out;
        }
        JsonObject root;
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not read data map {} from {}", id, file, e);
            return out;
        }
        JsonObject entries = root.has("values") ? root.getAsJsonObject("values") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
            DataResult<T> result = codec.parse(JsonOps.INSTANCE, entry.getValue());
            T value = result.result().orElse(null);
            if (value == null) {
                LOGGER.error("Data map {}: bad value for {}: {}", id, entry.getKey(), entry.getValue());
                continue;
            }
            // Keys are read as plain ids only, and top-level replace and remove fields are
            // ignored; NeoForge also accepts tag keys starting with '#'.
            out.put(Identifier.parse(entry.getKey()), value);
        }
        return Map.copyOf(out);
    }

    @Override
    public String toString() {
        return "DataMapType[" + id + "]";
    }

    public static final class Builder<T, R> {
        private final Identifier id;
        private final ResourceKey<? extends Registry<R>> registry;
        private final Codec<T> codec;

        private Builder(Identifier id, ResourceKey<? extends Registry<R>> registry, Codec<T> codec) {
            this.id = id;
            this.registry = registry;
            this.codec = codec;
        }

        /** Sync the values to clients with {@code networkCodec}; the client here reads the same values, so nothing is sent. */
        public Builder<T, R> synced(Codec<T> networkCodec, boolean mandatory) {
            // Both arguments are ignored here, unlike NeoForge, which records the network codec
            // and the mandatory flag.
            return this;
        }

        public DataMapType<R, T> build() {
            return new DataMapType<>(id, registry, codec);
        }
    }
}
