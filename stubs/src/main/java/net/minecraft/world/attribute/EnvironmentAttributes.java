// Stand-in for Minecraft's EnvironmentAttributes: the vanilla attributes the mod reads or layers (colours are ARGB ints).
package net.minecraft.world.attribute;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.MoonPhase;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Integer> SKY_COLOR = create("visual/sky_color", 0xFF78A7FF);
    public static final EnvironmentAttribute<Integer> SUNRISE_SUNSET_COLOR = create("visual/sunrise_sunset_color", 0x00000000);
    public static final EnvironmentAttribute<Integer> CLOUD_COLOR = create("visual/cloud_color", 0xCCFFFFFF);
    public static final EnvironmentAttribute<Float> STAR_BRIGHTNESS = create("visual/star_brightness", 0.0F);
    public static final EnvironmentAttribute<Float> SKY_LIGHT_FACTOR = create("visual/sky_light_factor", 1.0F);
    public static final EnvironmentAttribute<MoonPhase> MOON_PHASE = create("visual/moon_phase", MoonPhase.FULL_MOON);
    public static final EnvironmentAttribute<Float> SURFACE_SLIME_SPAWN_CHANCE = create("gameplay/surface_slime_spawn_chance", 0.0F);
    public static final EnvironmentAttribute<Boolean> BEES_STAY_IN_HIVE = create("gameplay/bees_stay_in_hive", false);

    private EnvironmentAttributes() {
    }

    /**
     * This stub only pairs an id with a default value, while Minecraft registers each attribute in
     * a built-in registry.
     */
    private static <T> EnvironmentAttribute<T> create(String path, T defaultValue) {
        return new EnvironmentAttribute<>(Identifier.fromNamespaceAndPath("minecraft", path), defaultValue);
    }
}
