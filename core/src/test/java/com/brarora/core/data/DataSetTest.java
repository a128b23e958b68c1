/*
 * Tests DataSet's codec through a small Window type. A file decodes either as a bundle, with an
 * optional order and named entries, or as a single Window; expand keys a bundle's entries by the
 * file's namespace plus the entry name, and a single value by the file's own id. loaded merges
 * every registered file, sorted by order and then by id, so later files overwrite earlier ones.
 * Window weights a value fully inside its range and fades it linearly over the fade distance.
 */
package com.brarora.core.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.junit.jupiter.api.Test;

/** The data-set codec helpers: a file holding a bundle or a single value, merged in order; the fading window. */
class DataSetTest {

    private static final Codec<DataSet<Window>> CODEC = DataSet.codec(Window.CODEC);
    private static final ResourceKey<Registry<DataSet<Window>>> WINDOWS =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("genesis_test", "windows"));

    private static DataResult<DataSet<Window>> decode(String json) {
        return CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }

    private static Map<Identifier, Window> expand(String json) {
        Map<Identifier, Window> found = new LinkedHashMap<>();
        // Every expanded value is put under the id "ns:some/file", so the namespace of each key
        // comes from it.
        decode(json).getOrThrow().expand(Identifier.parse("ns:some/file"), found::put);
        return found;
    }

    @Test
    void aFileHoldsABundleOrOneValue() {
        String bundle = "{'order': 2, 'entries': {'warm': {'low': 10, 'high': 20, 'fade': 5}, 'cold': {'low': -5, 'high': 0}}}";
        assertEquals(2, decode(bundle).getOrThrow().order());
        // Entries take the file's namespace, and a missing fade decodes as 0.
        assertEquals(Map.of(Identifier.parse("ns:warm"), new Window(10, 20, 5), Identifier.parse("ns:cold"), new Window(-5, 0, 0)),
                expand(bundle));
        assertEquals(Map.of(Identifier.parse("ns:some/file"), new Window(1, 2, 0)), expand("{'low': 1, 'high': 2}"));
        assertTrue(decode("{'entries': {}}").isError(), "a bundle needs an entry");
        // Entry names must be valid identifier paths; capitals and spaces are rejected.
        assertTrue(decode("{'entries': {'Not A Path': {'low': 1, 'high': 2}}}").isError());
    }

    @Test
    void loadedMergesFilesByOrderThenName() {
        MappedRegistry<DataSet<Window>> registry = new MappedRegistry<>(WINDOWS);
        // Map.of gives no fixed iteration order, so registration order varies and the merge must
        // not depend on it.
        Map.of("b:late", "{'order': 1, 'entries': {'w': {'low': 3, 'high': 3}}}",
                "a:early", "{'entries': {'w': {'low': 1, 'high': 1}, 'x': {'low': 0, 'high': 0}}}",
                "b:first", "{'entries': {'w': {'low': 2, 'high': 2}}}",
                "c:solo", "{'low': 4, 'high': 4}")
                .forEach((id, json) -> registry.register(ResourceKey.create(WINDOWS, Identifier.parse(id)), decode(json).getOrThrow()));
        // a:early, b:first (order 0, by name), then b:late (order 1): the last to define b:w wins.
        assertEquals(Map.of(Identifier.parse("a:w"), new Window(1, 1, 0), Identifier.parse("a:x"), new Window(0, 0, 0),
                Identifier.parse("b:w"), new Window(3, 3, 0), Identifier.parse("c:solo"), new Window(4, 4, 0)),
                DataSet.loaded(RegistryAccess.fromRegistries(List.of(registry)), WINDOWS));
        // With no such registry present, loaded gives an empty map.
        assertEquals(Map.of(), DataSet.loaded(RegistryAccess.fromRegistries(List.of()), WINDOWS));
    }

    @Test
    void aWindowIsFullInsideAndFadesOutside() {
        Window window = new Window(10, 20, 5);
        // 22 is 2 above high with a fade of 5: 1 − 2/5 = 0.6.
        assertEquals(0.6F, window.weight(22), 1e-6F);
        // 25 is a full fade above high, so the weight reaches 0.
        assertEquals(0F, window.weight(25));
        // With no fade, any value outside the range weighs 0.
        assertEquals(0F, new Window(10, 20, 0).weight(20.5F));
        // Low above high is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new Window(2, 1, 0));
        // A negative fade fails as a decode error.
        assertTrue(Window.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{'low': 1, 'high': 2, 'fade': -1}")).isError());
    }
}
