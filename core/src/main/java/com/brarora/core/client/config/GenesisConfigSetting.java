package com.brarora.core.client.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * One editable knob in the settings hub, bound to a concrete {@link ModConfigSpec} value.
 *
 * <p>Bounds, enum options and descriptions are read from the live spec (its range, its
 * validator and its comment) rather than kept as a second copy.
 */
public abstract sealed class GenesisConfigSetting
        permits GenesisConfigSetting.Toggle, GenesisConfigSetting.Slider, GenesisConfigSetting.Choice {

    private final Source source;
    private final ModConfigSpec.ConfigValue<?> value;
    private final GenesisConfigCategory category;
    private final String id;
    private final String labelKey;
    private final @Nullable String descriptionKey;

    /** Which spec a value lives in, and of which config type. */
    public record Source(ModConfig.Type type, ModConfigSpec spec) {

        public Source {
            Objects.requireNonNull(type, "type");
            Objects.requireNonNull(spec, "spec");
        }
    }

    GenesisConfigSetting(Source source,
                         ModConfigSpec.ConfigValue<?> value,
                         GenesisConfigCategory category,
                         String labelKey,
                         @Nullable String descriptionKey) {
        this.source = Objects.requireNonNull(source, "source");
        this.value = Objects.requireNonNull(value, "value");
        this.category = Objects.requireNonNull(category, "category");
        this.labelKey = Objects.requireNonNull(labelKey, "labelKey");
        this.descriptionKey = descriptionKey;
        // The id is the spec path joined with dots, so path [cavern_prospector, enabled] gives
        // "cavern_prospector.enabled". It is fixed at construction and does not depend on the lang
        // files.
        this.id = String.join(".", this.value.getPath());
    }

    /** Stable key for search and layout bookkeeping, e.g. {@code cavern_prospector.enabled}. */
    public final String id() {
        return id;
    }

    public final GenesisConfigCategory category() {
        return category;
    }

    public final Source source() {
        return source;
    }

    public final ModConfigSpec.ConfigValue<?> value() {
        return value;
    }

    public final Component label() {
        // With no translation, the label falls back to the last path segment, humanised, so
        // "spawn_rate" shows as "Spawn rate".
        return Component.translatableWithFallback(labelKey, humanise(lastSegment()));
    }

    /**
     * The explanation shown under the label: the supplied lang key when it exists, otherwise the
     * spec's comment, or null when neither is available.
     */
    public final @Nullable Component description() {
        // A key that is supplied but has no translation in the current language falls through to
        // the spec comment rather than showing the raw key.
        if (descriptionKey != null && I18n.exists(descriptionKey)) {
            return Component.translatable(descriptionKey);
        }
        String comment = value.getSpec().getComment();
        // Multi-line spec comments are flattened into one line so the description renders as a
        // single paragraph.
        if (comment != null && !comment.isBlank()) {
            return Component.literal(comment.replace('\n', ' ').trim());
        }
        return null;
    }

    /** Whether this knob can be changed right now, and why not when it cannot. */
    public final Access access() {
        // This check comes first, so an unloaded spec reports NEEDS_WORLD whatever its config
        // type.
        if (!source.spec().isLoaded()) {
            return Access.NEEDS_WORLD;
        }
        if (source.type() == ModConfig.Type.SERVER) {
            Minecraft minecraft = Minecraft.getInstance();
            // A level with no integrated server means a remote connection, and the server config
            // then belongs to that server. In singleplayer, or with no level at all, it stays
            // editable.
            if (minecraft.level != null && minecraft.getSingleplayerServer() == null) {
                return Access.SERVER_OWNED;
            }
        }
        return Access.EDITABLE;
    }

    public enum Access {
        /** Reads and edits live. */
        EDITABLE,
        /** The spec is not loaded yet, so the value cannot be edited. */
        NEEDS_WORLD,
        /** A server config while connected to a remote server. */
        SERVER_OWNED
    }

    /** Whether the value is exactly its shipped default — what {@link #reset()} would undo. */
    public abstract boolean isDefault();

    /** Restore the shipped default; no-op while the value is not editable. */
    public abstract void reset();

    /** The current value, rendered for an inline widget. */
    public abstract Component valueText();

    /** The shipped default, rendered for tooltips. */
    public abstract Component defaultText();

    /** Write in-memory edits to the config file, if the spec is loaded. */
    public final void save() {
        // Setters never write to an unloaded spec, so in that state there is nothing to save.
        if (source.spec().isLoaded()) {
            value.save();
        }
    }

    /** Whether this knob should show for an already-lowercased search needle. */
    public final boolean matches(String lowerNeedle) {
        // The id is tested first because it needs no translation. The label and description are
        // resolved only when it misses. Only the haystacks are lowercased here, so the caller must
        // lowercase the needle.
        if (id.toLowerCase(Locale.ROOT).contains(lowerNeedle)) {
            return true;
        }
        if (label().getString().toLowerCase(Locale.ROOT).contains(lowerNeedle)) {
            return true;
        }
        Component description = description();
        return description != null && description.getString().toLowerCase(Locale.ROOT).contains(lowerNeedle);
    }

    final boolean loaded() {
        return source.spec().isLoaded();
    }

    private String lastSegment() {
        List<String> path = value.getPath();
        // The path must be non-empty, or get(-1) throws.
        return path.get(path.size() - 1);
    }

    static String humanise(String raw) {
        // Underscores become spaces: "_spawn_rate_" gives "Spawn rate". Input that is all
        // underscores or blank trims to empty and is returned unchanged.
        String spaced = raw.replace('_', ' ').trim();
        if (spaced.isEmpty()) {
            return raw;
        }
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    // -- Concrete kinds ----------------------------------------------------------------------------

    public static final class Toggle extends GenesisConfigSetting {

        private final ModConfigSpec.BooleanValue flag;

        Toggle(GenesisConfigSetting.Source source,
               ModConfigSpec.BooleanValue flag,
               GenesisConfigCategory category,
               String labelKey,
               @Nullable String descriptionKey) {
            super(source, flag, category, labelKey, descriptionKey);
            this.flag = flag;
        }

        public boolean get() {
            // Before the spec loads, readers see the default instead of touching an unloaded
            // value.
            return loaded() ? flag.getAsBoolean() : flag.getDefault();
        }

        public void set(boolean next) {
            // Writes before load are dropped silently, and reset() relies on this too.
            if (loaded()) {
                flag.set(next);
            }
        }

        @Override
        public boolean isDefault() {
            // This goes through get(), so an unloaded toggle always counts as default.
            return get() == flag.getDefault();
        }

        @Override
        public void reset() {
            set(flag.getDefault());
        }

        @Override
        public Component valueText() {
            return onOff(get());
        }

        @Override
        public Component defaultText() {
            return onOff(flag.getDefault());
        }

        private static Component onOff(boolean value) {
            return Component.translatable(value ? "genesis.config.on" : "genesis.config.off");
        }
    }

    public static final class Slider extends GenesisConfigSetting {

        private final ModConfigSpec.ConfigValue<? extends Number> number;
        private final GenesisConfigUnit unit;
        private final boolean whole;
        private final double minimum;
        private final double maximum;
        private final double step;
        private final int decimals;

        Slider(GenesisConfigSetting.Source source,
               ModConfigSpec.ConfigValue<? extends Number> number,
               GenesisConfigCategory category,
               GenesisConfigUnit unit,
               String labelKey,
               @Nullable String descriptionKey) {
            super(source, number, category, labelKey, descriptionKey);
            this.number = number;
            this.unit = Objects.requireNonNull(unit, "unit");

            Object def = number.getDefault();
            // Only Integer and Long defaults make a whole-number slider. Every other Number is
            // treated as fractional and written back as a Double.
            this.whole = def instanceof Integer || def instanceof Long;

            // Prefer the range the spec itself declares.
            double resolvedMin;
            double resolvedMax;
            ModConfigSpec.Range<?> range = number.getSpec().getRange();
            // Both bounds must be Numbers, otherwise the fallback below is used.
            if (range != null
                    && range.getMin() instanceof Number specMin
                    && range.getMax() instanceof Number specMax) {
                resolvedMin = specMin.doubleValue();
                resolvedMax = specMax.doubleValue();
            } else {
                // No declared range: anchor on the default and give plenty of room around it.
                double anchor = ((Number) def).doubleValue();
                // With default 5 the range is [0, 10]. With 0.3 it is [0, 1], and with -4 it is
                // [-4, 1].
                resolvedMin = Math.min(0.0, anchor);
                resolvedMax = Math.max(1.0, anchor * 2.0);
            }
            this.minimum = resolvedMin;
            this.maximum = resolvedMax;
            // The step is sized from the resolved span, so fallback ranges get steps too.
            this.step = stepFor(resolvedMax - resolvedMin, whole);

            // Decimal places worth showing for the resolved step. Integers never show any.
            this.decimals = this.step >= 1.0 ? 0 : this.step >= 0.1 ? 1 : this.step >= 0.01 ? 2 : 3;
        }

        private static double stepFor(double range, boolean whole) {
            if (whole) {
                // This keeps roughly 400 stops at most. A span of 100 gives step 1, and a span of
                // 1000 gives step 2.
                return Math.max(1.0, Math.floor(range / 400.0));
            }
            if (range <= 1.0) {
                return 0.01;
            }
            if (range <= 4.0) {
                return 0.05;
            }
            if (range <= 20.0) {
                return 0.1;
            }
            if (range <= 400.0) {
                return 1.0;
            }
            // Spans above 400 get a power of ten giving 100 to 1000 stops. A span of 5000 gives
            // step 10, and 400.5 gives step 1.
            return Math.pow(10.0, Math.floor(Math.log10(range)) - 2.0);
        }

        public double get() {
            // Before load, the default is read instead of the unloaded value.
            Number current = loaded() ? number.get() : number.getDefault();
            return current.doubleValue();
        }

        @SuppressWarnings("unchecked")
        public void set(double next) {
            if (!loaded()) {
                return;
            }
            // Clamping uses the resolved bounds, which are the fallback bounds when the spec
            // declares none.
            double clamped = Mth.clamp(next, minimum, maximum);
            Object def = number.getDefault();
            // The value is written back in the default's boxed type, with Math.round for the whole
            // types, so 2.5 is stored as 3.
            if (def instanceof Integer) {
                ((ModConfigSpec.ConfigValue<Integer>) number).set((int) Math.round(clamped));
            } else if (def instanceof Long) {
                ((ModConfigSpec.ConfigValue<Long>) number).set(Math.round(clamped));
            } else {
                ((ModConfigSpec.ConfigValue<Double>) number).set(clamped);
            }
        }

        public double minimum() {
            return minimum;
        }

        public double maximum() {
            return maximum;
        }

        public double step() {
            return step;
        }

        public GenesisConfigUnit unit() {
            return unit;
        }

        public Component format(double shown) {
            return unit.format(shown, whole ? 0 : decimals);
        }

        @Override
        public boolean isDefault() {
            // Tolerate float drift rather than reporting "modified" for 0.30000001, and nothing
            // more: a millionth of the default, or of 1 near zero.
            double def = number.getDefault().doubleValue();
            return Math.abs(get() - def) <= 1e-6 * Math.max(1.0, Math.abs(def));
        }

        @Override
        public void reset() {
            set(number.getDefault().doubleValue());
        }

        @Override
        public Component valueText() {
            return format(get());
        }

        @Override
        public Component defaultText() {
            return format(number.getDefault().doubleValue());
        }
    }

    public static final class Choice extends GenesisConfigSetting {

        private final ModConfigSpec.ConfigValue<Enum<?>> choice;
        private final List<Enum<?>> options;
        private final String optionPrefix;

        @SuppressWarnings("unchecked")
        Choice(GenesisConfigSetting.Source source,
               ModConfigSpec.EnumValue<?> value,
               GenesisConfigCategory category,
               String labelKey,
               @Nullable String descriptionKey) {
            super(source, value, category, labelKey, descriptionKey);
            // This raw cast lets the enum value be read and set as Enum<?> whatever its concrete
            // enum type.
            this.choice = (ModConfigSpec.ConfigValue) value;
            // Option keys hang under the label key, so label "x.mode" with FAST looks up
            // "x.mode.fast".
            this.optionPrefix = labelKey + ".";

            // Use the spec's own predicate instead of assuming the whole enum is acceptable.
            List<Enum<?>> found = new ArrayList<>();
            Enum<?> sample = choice.getDefault();
            for (Enum<?> candidate : sample.getDeclaringClass().getEnumConstants()) {
                // Each constant is tested both as itself and as its name, so a validator written
                // over either form admits it.
                if (choice.getSpec().test(candidate) || choice.getSpec().test(candidate.name())) {
                    found.add(candidate);
                }
            }
            // If nothing passes, only the default is offered, so the list is never empty. Options
            // keep enum declaration order.
            this.options = found.isEmpty() ? List.of(sample) : List.copyOf(found);
        }

        public Enum<?> get() {
            return loaded() ? choice.get() : choice.getDefault();
        }

        public void set(Enum<?> next) {
            // Values outside the accepted options are dropped, the same as writes before load.
            if (loaded() && options.contains(next)) {
                choice.set(next);
            }
        }

        public List<Enum<?>> options() {
            return options;
        }

        public Component optionLabel(Enum<?> option) {
            String key = optionPrefix + option.name().toLowerCase(Locale.ROOT);
            return Component.translatableWithFallback(key, humanise(option.name().toLowerCase(Locale.ROOT)));
        }

        @Override
        public boolean isDefault() {
            // Enum constants are singletons, so identity comparison is exact.
            return get() == choice.getDefault();
        }

        @Override
        public void reset() {
            set(choice.getDefault());
        }

        @Override
        public Component valueText() {
            return optionLabel(get());
        }

        @Override
        public Component defaultText() {
            return optionLabel(choice.getDefault());
        }
    }
}
