// Stand-in for NeoForge's NeoForgeEnvironmentAttributes: the environment attributes NeoForge adds to vanilla's.
package net.neoforged.neoforge.common.world;

import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttribute;

public final class NeoForgeEnvironmentAttributes {
    /** Whether a dimension draws its own weather effects instead of vanilla rain and snow; off unless a layer turns it on. */
    public static final EnvironmentAttribute<Boolean> CUSTOM_WEATHER_EFFECTS =
            new EnvironmentAttribute<>(Identifier.fromNamespaceAndPath("neoforge", "visual/custom_weather_effects"), false);

    private NeoForgeEnvironmentAttributes() {
    }
}
