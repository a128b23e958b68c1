// Stand-in for Minecraft's Registry: keyed values of one kind, with tags.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    default Optional<T> getOptional(ResourceKey<T> key) {
        return get(key).map(Holder.Reference::value);
    }
}
