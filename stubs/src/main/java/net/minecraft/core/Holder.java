// Stand-in for Minecraft's Holder: a registered value with its key and the tags bound to it.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

public interface Holder<T> {
    T value();

    /** Whether the value is in the tag, as last bound by its registry. */
    boolean is(TagKey<T> tag);

    /** "ns:path" of the value's key. */
    String getRegisteredName();

    /** The value's entry in a NeoForge data map, or null when the map does not list it. */
    default <A> @Nullable A getData(DataMapType<T, A> type) {
        return type.valueFor(this);
    }

    /** A value registered under a key; equal only to itself. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private volatile Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public String getRegisteredName() {
            return key.identifier().toString();
        }

        void bindTags(Set<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
