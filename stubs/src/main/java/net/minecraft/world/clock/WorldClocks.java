// Stand-in for Minecraft's WorldClocks: the registered world clocks (the overworld's day clock).
package net.minecraft.world.clock;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldClocks {
    public static final ResourceKey<Registry<WorldClock>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("world_clock"));
    public static final MappedRegistry<WorldClock> REGISTRY = new MappedRegistry<>(REGISTRY_KEY);

    public static final Holder.Reference<WorldClock> OVERWORLD =
            REGISTRY.register(ResourceKey.create(REGISTRY_KEY, Identifier.withDefaultNamespace("overworld")), new WorldClock());

    private WorldClocks() {
    }
}
