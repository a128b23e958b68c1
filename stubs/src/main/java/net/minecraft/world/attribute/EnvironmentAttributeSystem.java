// Stand-in for Minecraft's EnvironmentAttributeSystem: answers an attribute's value at a position by running its
// layers, in the order they were added, over the attribute's default value. Layers see the time of the level's clock.
package net.minecraft.world.attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.MoonPhase;

public final class EnvironmentAttributeSystem {

    /** Changes a value by the clock time only. */
    @FunctionalInterface
    public interface TimeBasedLayer<V> {
        V apply(V value, long time);
    }

    /** Changes a value by position and clock time. */
    @FunctionalInterface
    public interface PositionalLayer<V> {
        V apply(V value, BlockPos pos, long time);
    }

    private final LongSupplier time;
    private final Map<EnvironmentAttribute<?>, List<PositionalLayer<?>>> layers;

    private EnvironmentAttributeSystem(LongSupplier time, Map<EnvironmentAttribute<?>, List<PositionalLayer<?>>> layers) {
        this.time = time;
        this.layers = layers;
    }

    public static Builder builder(LongSupplier time) {
        return new Builder(time);
    }

    @SuppressWarnings("unchecked")
    public <V> V getValue(EnvironmentAttribute<V> attribute, BlockPos pos) {
        long now = time.getAsLong();
        V value = attribute.defaultValue();
        for (PositionalLayer<?> layer : layers.getOrDefault(attribute, List.of())) {
            value = ((PositionalLayer<V>) layer).apply(value, pos, now);
        }
        return value;
    }

    /**
     * Builds a level's system: the vanilla layers of its dimension, then {@code builder.build()}. This is the one place
     * levels get their system from, so a mixin adds layers by wrapping the {@code Builder.build()} call in here.
     */
    public static EnvironmentAttributeSystem createForLevel(Level level, LongSupplier clockTime) {
        Builder builder = builder(clockTime);
        addVanillaLayers(builder, level);
        return builder.build();
    }

    private static void addVanillaLayers(Builder builder, Level level) {
        if (!level.dimensionType().hasSkyLight()) {
            return;
        }
        // The sun's height: 1 at noon (clock 6000 of a 24000-tick day), -1 at midnight (18000). Sky light falls from
        // full by day to a fifth (moonlight) at night, the change spread around sunrise and sunset.
        builder.addTimeBasedLayer(EnvironmentAttributes.SKY_LIGHT_FACTOR,
                (value, time) -> value * (0.2F + 0.8F * clamp(2.0F * (sunHeight(time) + 0.3F))));
        builder.addTimeBasedLayer(EnvironmentAttributes.STAR_BRIGHTNESS,
                (value, time) -> Math.max(value, 0.5F * clamp(-2.0F * sunHeight(time))));
        builder.addTimeBasedLayer(EnvironmentAttributes.SUNRISE_SUNSET_COLOR, (value, time) -> {
            // Near the horizon the glow is strongest; its alpha fades as the sun climbs or sinks.
            int alpha = Math.round(255 * clamp(1.0F - Math.abs(sunHeight(time)) * 4.0F));
            return alpha == 0 ? value : (alpha << 24) | 0xFF8C3C;
        });
        builder.addTimeBasedLayer(EnvironmentAttributes.MOON_PHASE, (value, time) -> {
            MoonPhase[] phases = MoonPhase.values();
            return phases[(int) Math.floorMod(Math.floorDiv(time, 24_000L), (long) phases.length)];
        });
        // Slimes come to the surface more under a bright moon.
        builder.addTimeBasedLayer(EnvironmentAttributes.SURFACE_SLIME_SPAWN_CHANCE, (value, time) -> {
            MoonPhase[] phases = MoonPhase.values();
            int index = (int) Math.floorMod(Math.floorDiv(time, 24_000L), (long) phases.length);
            return 0.5F * Math.abs(index - phases.length / 2) / (phases.length / 2.0F);
        });
        builder.addPositionalLayer(EnvironmentAttributes.BEES_STAY_IN_HIVE,
                (value, pos, time) -> value || sunHeight(time) < 0.0F || level.isRaining());
    }

    private static float sunHeight(long time) {
        return (float) Math.sin(2.0 * Math.PI * Math.floorMod(time, 24_000L) / 24_000.0);
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    public static final class Builder {
        private final LongSupplier time;
        private final Map<EnvironmentAttribute<?>, List<PositionalLayer<?>>> layers = new HashMap<>();

        private Builder(LongSupplier time) {
            this.time = time;
        }

        public <V> Builder addTimeBasedLayer(EnvironmentAttribute<V> attribute, TimeBasedLayer<V> layer) {
            return addPositionalLayer(attribute, (value, pos, now) -> layer.apply(value, now));
        }

        public <V> Builder addPositionalLayer(EnvironmentAttribute<V> attribute, PositionalLayer<V> layer) {
            layers.computeIfAbsent(attribute, ignored -> new ArrayList<>()).add(layer);
            return this;
        }

        public EnvironmentAttributeSystem build() {
            Map<EnvironmentAttribute<?>, List<PositionalLayer<?>>> copy = new HashMap<>();
            layers.forEach((attribute, list) -> copy.put(attribute, List.copyOf(list)));
            return new EnvironmentAttributeSystem(time, copy);
        }
    }
}
