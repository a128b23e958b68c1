// Stand-in for Minecraft's MappedRegistry: a writable registry in registration order; tags come from data/<ns>/tags/<registry>/ on the class path.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ClasspathResources;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Keeps entries in registration order with no freezing, numeric ids or lifecycle, so registration
 * stays open for the registry's whole life, unlike the game's MappedRegistry; tags are read here
 * from class-path JSON by loadTags instead of arriving from the game's tag loader.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (!entryKey.isFor(key)) {
            throw new IllegalArgumentException(entryKey + " does not belong to registry " + key.identifier());
        }
        if (byKey.containsKey(entryKey)) {
            throw new IllegalStateException("Duplicate registration of " + entryKey);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byKey.put(entryKey, holder);
        return holder;
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public synchronized Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byKey.values()).stream();
    }

    /** Replaces every tag of this registry with the given contents. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new HashMap<>();
        newTags.forEach((tag, members) -> {
            for (Holder<T> member : members) {
                if (member instanceof Holder.Reference<T> reference) {
                    byHolder.computeIfAbsent(reference, r -> new HashSet<>()).add(tag);
                }
            }
        });
        for (Holder.Reference<T> holder : byKey.values()) {
            holder.bindTags(byHolder.getOrDefault(holder, Set.of()));
        }
    }

    /**
     * Reads every tag file of this registry ({"values": ["ns:id", "#ns:tag", {"id": ..., "required": false}]})
     * and binds the result. Entries this stand-in registry does not have are left out.
     */
    public void loadTags() {
        Identifier registryName = key.identifier();
        String folder = "tags/" + (registryName.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)
                ? registryName.getPath()
                : registryName.getNamespace() + "/" + registryName.getPath());
        Map<Identifier, List<String>> files = new LinkedHashMap<>();
        ClasspathResources.list("data", folder, ".json").forEach((id, url) -> files.put(id, readValues(url)));

        Map<TagKey<T>, List<Holder<T>>> resolved = new LinkedHashMap<>();
        Map<Identifier, Set<Holder<T>>> done = new HashMap<>();
        for (Identifier id : files.keySet()) {
            resolved.put(TagKey.create(key, id), List.copyOf(resolve(id, files, done, new HashSet<>())));
        }
        bindTags(resolved);
    }

    private Set<Holder<T>> resolve(Identifier tag, Map<Identifier, List<String>> files,
            Map<Identifier, Set<Holder<T>>> done, Set<Identifier> visiting) {
        Set<Holder<T>> known = done.get(tag);
        if (known != null) return known;
        if (!visiting.add(tag)) {
            System.err.println("[tags] " + key.identifier() + " tag #" + tag + " includes itself");
            return Set.of();
        }
        Set<Holder<T>> members = new LinkedHashSet<>();
        for (String value : files.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) {
                Identifier nested = Identifier.tryParse(value.substring(1));
                if (nested != null) members.addAll(resolve(nested, files, done, visiting));
            } else {
                Identifier element = Identifier.tryParse(value);
                if (element != null) get(ResourceKey.create(key, element)).ifPresent(members::add);
            }
        }
        visiting.remove(tag);
        done.put(tag, members);
        return members;
    }

    private static List<String> readValues(URL url) {
        List<String> values = new ArrayList<>();
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.has("values")) {
                for (JsonElement entry : root.getAsJsonArray("values")) {
                    // Every entry is treated as optional and a "replace" field is ignored, whereas
                    // the game drops a tag whose required entry is missing and merges same-named
                    // tag files from all packs unless one sets replace.
                    values.add(entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString());
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[tags] cannot read " + url + ": " + e);
        }
        return values;
    }

    @Override
    public String toString() {
        return "MappedRegistry{" + key.identifier() + "}";
    }
}
