package com.brarora.core.data;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A data registry entry that holds either several named values or a single one.
 *
 * <p>A bundle file lists its values under {@code entries}, each addressed by the
 * file's namespace and the entry's own name, with an optional {@code order}.
 * A bundle must hold at least one entry, and every entry name must be a valid
 * identifier path.
 *
 * <p>A file may instead hold a {@link #single} value, which is addressed by the
 * file's own identifier. After {@link #loaded}, a consumer does not have to care
 * which shape a value came from.
 */
public record DataSet<T>(int order, Map<String, T> entries, Optional<T> single) {

    /**
     * A bundle has an optional order (default 0) and a non-empty entries map whose keys pass
     * nameCodec.
     */
    public static <T> Codec<DataSet<T>> codec(Codec<T> element) {
        // An empty entries map fails the bundle shape. The Either below then tries the whole file
        // as one bare value.
        Codec<DataSet<T>> bundle = RecordCodecBuilder.<DataSet<T>>create(i -> i.group(
                Codec.INT.optionalFieldOf("order", 0).forGetter(DataSet::order),
                Codec.unboundedMap(nameCodec(), element)
                        .fieldOf("entries").forGetter(DataSet::entries))
                .apply(i, (order, entries) -> new DataSet<>(order, entries, Optional.empty())))
                .validate(d -> d.entries().isEmpty()
                        ? DataResult.error(() -> "a data set needs at least one entry")
                        : DataResult.success(d));

        // Try the bundle shape first; anything else is read as one bare value.
        return Codec.either(bundle, element).xmap(
                e -> e.map(d -> d, DataSet::of),
                d -> d.single().<Either<DataSet<T>, T>>map(Either::right).orElseGet(() -> Either.left(d)));
    }

    /** A file that holds one value: the whole entry, addressed by the file's name. */
    public static <T> DataSet<T> of(T value) {
        // A single value takes order 0, so it sorts with bundles that give no order.
        return new DataSet<>(0, Map.of(), Optional.of(value));
    }

    /** Entry names must be valid identifier paths. */
    private static Codec<String> nameCodec() {
        // One bad name fails the whole bundle shape, not just that entry.
        return Codec.STRING.validate(s -> Identifier.isValidPath(s)
                ? DataResult.success(s)
                : DataResult.error(() -> "not a valid entry name: '" + s + "'"));
    }

    /** Hand each entry to what consumes it, keyed by its own id. */
    public void expand(Identifier file, BiConsumer<Identifier, T> found) {
        // Entry ids take only the file's namespace, not its path. Entry "a" in any file of
        // namespace ns becomes ns:a, so two files in one namespace can define the same id.
        entries.forEach((path, entry) ->
                found.accept(Identifier.fromNamespaceAndPath(file.getNamespace(), path), entry));
        single.ifPresent(entry -> found.accept(file, entry));
    }

    /**
     * Read the registry and merge all of its entries into one map.
     *
     * <p>Files are visited by their {@code order}, then by identifier, so the
     * result does not depend on load order. When two files define the same
     * entry, the one visited later wins. A registry that is not present yields
     * an empty map.
     */
    public static <T> Map<Identifier, T> loaded(RegistryAccess access,
            ResourceKey<Registry<DataSet<T>>> registry) {
        // A missing registry gives the immutable Map.of(). A present one gives a mutable
        // LinkedHashMap.
        HolderLookup.RegistryLookup<DataSet<T>> sets = access.lookup(registry).orElse(null);
        if (sets == null) return Map.of();

        // Later entries overwrite earlier ones, so the higher order wins.
        Map<Identifier, T> merged = new LinkedHashMap<>();

        // Ties in order are broken by the identifier string, so with equal order "a:z" is visited
        // before "b:a". An overwritten key keeps its first insertion position in the
        // LinkedHashMap.
        sets.listElements()
                .sorted(Comparator
                        .comparingInt((Holder.Reference<DataSet<T>> h) -> h.value().order())
                        .thenComparing(h -> h.key().identifier().toString()))
                .forEach(h -> h.value().expand(h.key().identifier(), merged::put));

        return merged;
    }
}
