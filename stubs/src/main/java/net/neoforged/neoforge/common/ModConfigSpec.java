// Stand-in for NeoForge's ModConfigSpec: a tree of typed, commented, validated values on night-config. Values read
// and write the TOML data that ModConfig loaded; reading before a load throws IllegalStateException.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

import org.jspecify.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    /** ValueSpec leaves; sections are nested configs. */
    private final UnmodifiableConfig specs;
    /** ConfigValue leaves at the same paths. */
    private final UnmodifiableConfig values;
    private final Map<List<String>, String> levelComments;
    private volatile @Nullable CommentedConfig data;
    private volatile @Nullable ModConfig owner;

    private ModConfigSpec(UnmodifiableConfig specs, UnmodifiableConfig values, Map<List<String>, String> levelComments) {
        this.specs = specs;
        this.values = values;
        this.levelComments = levelComments;
    }

    /** The ValueSpecs, sections as nested configs. */
    public UnmodifiableConfig getSpec() {
        return specs;
    }

    /** The ConfigValues, sections as nested configs. */
    public UnmodifiableConfig getValues() {
        return values;
    }

    public boolean isLoaded() {
        return data != null;
    }

    @Override
    public void acceptConfig(@Nullable ModConfig owner, @Nullable CommentedConfig data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public CommentedConfig correct(UnmodifiableConfig loaded) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        correct(specs, loaded, out, new ArrayList<>());
        return out;
    }

    private void correct(UnmodifiableConfig section, UnmodifiableConfig loaded, CommentedConfig out, List<String> path) {
        for (Map.Entry<String, Object> entry : section.valueMap().entrySet()) {
            path.add(entry.getKey());
            List<String> at = List.copyOf(path);
            if (entry.getValue() instanceof UnmodifiableConfig nested) {
                out.set(at, out.createSubConfig());
                String comment = levelComments.get(at);
                if (comment != null) {
                    out.setComment(at, comment);
                }
                correct(nested, loaded, out, path);
            } else if (entry.getValue() instanceof ValueSpec spec) {
                Object raw = rawAt(loaded, at);
                out.set(at, store(spec.test(raw) ? raw : spec.correct(raw)));
                if (spec.getComment() != null) {
                    out.setComment(at, spec.getComment());
                }
            }
            path.remove(path.size() - 1);
        }
    }

    private static @Nullable Object rawAt(UnmodifiableConfig config, List<String> path) {
        UnmodifiableConfig at = config;
        for (int i = 0; i < path.size() - 1; i++) {
            if (!(at.valueMap().get(path.get(i)) instanceof UnmodifiableConfig next)) {
                return null;
            }
            at = next;
        }
        return at.valueMap().get(path.get(path.size() - 1));
    }

    /** The form a value is kept in the TOML data: enums by name. */
    private static Object store(Object value) {
        return value instanceof Enum<?> e ? e.name() : value;
    }

    private CommentedConfig requireData() {
        CommentedConfig d = data;
        if (d == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded.");
        }
        return d;
    }

    /** Writes the loaded file; nothing happens while the spec is not loaded. */
    public void save() {
        ModConfig o = owner;
        // NeoForge's spec throws when saved before a config is assigned; this stub ignores the
        // call.
        if (o != null) {
            o.save();
        }
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    private static Config newTree() {
        return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    }

    /** Collects values section by section (push/pop); comment and translation apply to the next value or section. */
    public static class Builder {
        private final Config specs = newTree();
        private final Config values = newTree();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> created = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private @Nullable String comment;
        /**
         * No Builder method here sets translation, so it stays null and every ValueSpec gets a
         * null translation key; NeoForge's Builder sets it through translation(key), the key
         * ConfigurationScreen's name lookup falls back to.
         */
        private @Nullable String translation;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) {
                levelComments.put(List.copyOf(currentPath), comment);
            }
            comment = null;
            translation = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " levels when only " + currentPath.size() + " exist");
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, () -> defaultValue, null, raw -> raw instanceof Boolean, BooleanValue::new);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(min, max);
            return add(path, () -> defaultValue, range,
                    raw -> integral(raw) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max, IntValue::new);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(min, max);
            return add(path, () -> defaultValue, range,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max, DoubleValue::new);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            Class<E> clazz = defaultValue.getDeclaringClass();
            return this.<E, EnumValue<E>>add(path, () -> defaultValue, null, raw -> EnumValue.parse(clazz, raw) != null,
                    (p, d) -> new EnumValue<>(p, d, clazz));
        }

        private static boolean integral(@Nullable Object raw) {
            return raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
        }

        private <T, V extends ConfigValue<T>> V add(String name, Supplier<T> defaultSupplier, @Nullable Range<?> range,
                                                    Predicate<@Nullable Object> validator, ValueFactory<T, V> factory) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(split(name));
            path = List.copyOf(path);
            ValueSpec spec = new ValueSpec(defaultSupplier, validator, range, comment, translation);
            V value = factory.create(path, defaultSupplier);
            ((ConfigValue<T>) value).valueSpec = spec;
            specs.set(path, spec);
            values.set(path, value);
            created.add(value);
            comment = null;
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop() before build(): still in " + String.join(".", currentPath));
            }
            ModConfigSpec spec = new ModConfigSpec(specs.unmodifiable(), values.unmodifiable(), Map.copyOf(levelComments));
            for (ConfigValue<?> value : created) {
                value.owner = spec;
            }
            return spec;
        }

        private interface ValueFactory<T, V extends ConfigValue<T>> {
            V create(List<String> path, Supplier<T> defaultSupplier);
        }
    }

    /** Inclusive bounds of a number value. */
    public static class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        private Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @Override
        public String toString() {
            return "[" + min + ", " + max + "]";
        }
    }

    /** What is known about one value: default, validator, range, comment, translation key. */
    public static class ValueSpec {
        private final Supplier<?> defaultSupplier;
        private final Predicate<@Nullable Object> validator;
        private final @Nullable Range<?> range;
        private final @Nullable String comment;
        private final @Nullable String translationKey;

        private ValueSpec(Supplier<?> defaultSupplier, Predicate<@Nullable Object> validator,
                          @Nullable Range<?> range, @Nullable String comment, @Nullable String translationKey) {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.range = range;
            this.comment = comment;
            this.translationKey = translationKey;
        }

        public @Nullable String getComment() {
            return comment;
        }

        public @Nullable String getTranslationKey() {
            return translationKey;
        }

        public @Nullable Range<?> getRange() {
            return range;
        }

        public Object getDefault() {
            return defaultSupplier.get();
        }

        /** Whether a raw (file or in-memory) value is acceptable for this entry. */
        public boolean test(@Nullable Object value) {
            return validator.test(value);
        }

        /** The value an unacceptable raw value is replaced with: the default. */
        public Object correct(@Nullable Object value) {
            // Every unacceptable value falls back to the default here, with or without a range;
            // NeoForge's spec instead clamps an out-of-range number of the right type to the
            // nearer bound, so a file value of 15 in a range of 0 to 10 becomes 10 there but the
            // default here.
            return getDefault();
        }
    }

    /** One value at a fixed path; reads and writes the loaded data. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private ValueSpec valueSpec;
        private ModConfigSpec owner;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return path;
        }

        public ValueSpec getSpec() {
            return valueSpec;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** The loaded value; throws IllegalStateException before the config is loaded. */
        @Override
        public T get() {
            CommentedConfig data = owner.requireData();
            Object raw;
            synchronized (data) {
                // This reads the data again on every call; NeoForge's ConfigValue caches the value
                // it read until the config is reloaded or the value is set.
                raw = data.get(path);
            }
            return raw == null || !valueSpec.test(raw) ? getDefault() : convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        /** Changes the in-memory value; save() writes it to the file. */
        public void set(T value) {
            Objects.requireNonNull(value, "value");
            CommentedConfig data = owner.requireData();
            synchronized (data) {
                data.set(path, store(value));
            }
        }

        public void save() {
            owner.save();
        }

        @Override
        public String toString() {
            return String.join(".", path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier) {
            super(path, defaultSupplier);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(List<String> path, Supplier<T> defaultSupplier, Class<T> clazz) {
            super(path, defaultSupplier);
            this.clazz = clazz;
        }

        @Override
        T convert(Object raw) {
            T parsed = parse(clazz, raw);
            return parsed != null ? parsed : getDefault();
        }

        /** A constant of the enum, or its name (any case), as that constant; null otherwise. */
        static <E extends Enum<E>> @Nullable E parse(Class<E> clazz, @Nullable Object raw) {
            if (clazz.isInstance(raw)) {
                return clazz.cast(raw);
            }
            if (raw instanceof String name) {
                for (E constant : clazz.getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(name)) {
                        return constant;
                    }
                }
            }
            return null;
        }
    }
}
