// Stand-in for Minecraft's WorldPresets: which dimensions a new world is made of.
package net.minecraft.world.level.levelgen.presets;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class WorldPresets {
    private WorldPresets() {
    }

    /** The dimensions of a world: the server creates one ServerLevel per key, the first being the overworld. */
    public record Dimensions(List<ResourceKey<Level>> levels) {
    }

    /** The normal preset. Only the overworld: nothing the mod runs needs the nether or the end. */
    public static Dimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        return new Dimensions(List.of(Level.OVERWORLD));
    }
}
