package com.brarora.core.client.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/** One mod's page in the Genesis config screen. */
public final class GenesisConfigPage {

	/**
	 * A button on the page that opens another screen.
	 *
	 * @param labelKey       Translation key
	 * @param tooltipKey     Translation key, or {@code null}
	 * @param open           Builds the screen to show when pressed
	 * @param available      Whether pressing does anything at all
	 */
	public record Action(String labelKey, @Nullable String tooltipKey, UnaryOperator<Screen> open, BooleanSupplier available) {
		/**
		 * tooltipKey is the only component allowed to be null.
		 */
		public Action {
			Objects.requireNonNull(labelKey, "labelKey");
			Objects.requireNonNull(open, "open");
			Objects.requireNonNull(available, "available");
		}
	}

	/**
	 * A line the page prints above a category's settings, for what is true of the tab
	 * rather than of one setting.
	 *
	 * @param warning  Warning styling when set, informational otherwise
	 * @param fixLabel Label for the button, or {@code null} for no button
	 * @param fix      Runs when the button is pressed, or {@code null} for no button
	 */
	public record Notice(Component title, Component detail, boolean warning, @Nullable Component fixLabel, @Nullable Runnable fix) {
		public Notice {
			Objects.requireNonNull(title, "title");
			Objects.requireNonNull(detail, "detail");
		}
	}

	/**
	 * One of a mod's named presets.
	 *
	 * @param id          What the provider is asked to apply
	 * @param label       Shown on its pill
	 * @param description Shown underneath the pills
	 * @param locked      Why it cannot be selected right now, or {@code null} if it can
	 */
	public record Preset(String id, Component label, Component description, @Nullable Component locked) {
		public Preset {
			Objects.requireNonNull(id, "id");
			Objects.requireNonNull(label, "label");
			Objects.requireNonNull(description, "description");
		}

		/**
		 * A preset made this way is always selectable.
		 */
		public Preset(String id, Component label, Component description) {
			this(id, label, description, null);
		}
	}

	/**
	 * A one-line note for a single setting — what it is set to and whether that agrees
	 * with what the mod wants.
	 *
	 * @param text     The whole line
	 * @param followed Whether the value matches what the mod wants
	 * @param value    How the setting currently reads, or {@code null}
	 */
	public record Hint(Component text, boolean followed, @Nullable Component value) {
		public Hint {
			Objects.requireNonNull(text, "text");
		}

		public Hint(Component text, boolean followed) {
			this(text, followed, null);
		}
	}

	/**
	 * For a mod whose settings a preset owns — a named state the mod expands into
	 * populated keys.
	 *
	 * @param apply  Applies the preset with the given id
	 * @param alsoOn Other categories the presets are shown on besides {@code category}
	 */
	public record Presets(
			GenesisConfigCategory category,
			String labelKey,
			String customKey,
			Supplier<List<Preset>> options,
			Supplier<@Nullable String> current,
			Consumer<String> apply,
			@Nullable Supplier<@Nullable Component> save,
			List<GenesisConfigCategory> alsoOn) {

		public Presets {
			Objects.requireNonNull(category, "category");
			Objects.requireNonNull(labelKey, "labelKey");
			Objects.requireNonNull(customKey, "customKey");
			Objects.requireNonNull(options, "options");
			Objects.requireNonNull(current, "current");
			Objects.requireNonNull(apply, "apply");
			// List.copyOf throws on a null list or null elements. It also keeps later edits to the
			// caller's list from changing the tabs.
			alsoOn = List.copyOf(alsoOn);
		}

		public Presets(
				GenesisConfigCategory category,
				String labelKey,
				String customKey,
				Supplier<List<Preset>> options,
				Supplier<@Nullable String> current,
				Consumer<String> apply,
				@Nullable Supplier<@Nullable Component> save) {
			this(category, labelKey, customKey, options, current, apply, save, List.of());
		}

		public boolean shownOn(GenesisConfigCategory tab) {
			return category.equals(tab) || alsoOn.contains(tab);
		}
	}

	/** Where a setting comes from: declared whole, or derived from a spec. */
	private sealed interface Step permits Explicit, Derive {
	}

	private record Explicit(GenesisConfigSetting setting) implements Step {
	}

	/**
	 * @param categories Maps a value's path to its tab; {@code null} leaves the value off this page.
	 */
	private record Derive(GenesisConfigSetting.Source source, Function<List<String>, @Nullable GenesisConfigCategory> categories)
			implements Step {
	}

	private final String modId;
	private final String nameKey;
	private final String descriptionKey;
	private final int accent;
	private final List<Action> actions;
	private final List<Step> steps;
	private final Function<String, @Nullable GenesisConfigSection> sections;
	private final @Nullable Presets presets;
	private final Function<GenesisConfigCategory, List<Notice>> notices;
	private final Runnable onOpen;
	private final Function<String, @Nullable Hint> hints;

	/**
	 * Stays null until the first settings() call and never changes after that. sectionOf stores
	 * Optional because computeIfAbsent records nothing for a null result. Without it, a provider
	 * answering null would be asked again every time.
	 */
	private @Nullable List<GenesisConfigSetting> settings;
	/** Cached section per setting. */
	private final Map<GenesisConfigSetting, Optional<GenesisConfigSection>> sectionOf = new IdentityHashMap<>();

	private GenesisConfigPage(Builder builder) {
		this.modId = builder.modId;
		this.nameKey = builder.nameKey;
		this.descriptionKey = builder.descriptionKey;
		this.accent = builder.accent;
		this.actions = List.copyOf(builder.actions);
		this.steps = List.copyOf(builder.steps);
		this.sections = builder.sections;
		this.presets = builder.presets;
		this.notices = builder.notices;
		this.onOpen = builder.onOpen;
		this.hints = builder.hints;
	}

	/** What this setting is up to, computed fresh on every call. */
	public @Nullable Hint hint(GenesisConfigSetting setting) {
		// Only RuntimeException is caught. An Error thrown by the provider still propagates.
		try {
			return hints.apply(setting.id());
		} catch (RuntimeException failed) {
			// A hint that throws is treated as no hint.
			return null;
		}
	}

	public String modId() {
		return modId;
	}

	public Component name() {
		// With no translation for the key, the mod id is shown as the name, and the description is
		// empty.
		return Component.translatableWithFallback(nameKey, modId);
	}

	public Component description() {
		return Component.translatableWithFallback(descriptionKey, "");
	}

	public int accent() {
		return accent;
	}

	public boolean installed() {
		return ModList.get().isLoaded(modId);
	}

	public List<Action> actions() {
		return actions;
	}

	/** The help attached to a setting, if its mod has written any. */
	public synchronized @Nullable GenesisConfigSection section(GenesisConfigSetting setting) {
		// Cached, so the provider is asked once per setting.
		return sectionOf.computeIfAbsent(setting, s -> Optional.ofNullable(sections.apply(s.id()))).orElse(null);
	}

	public @Nullable Presets presets() {
		return presets;
	}

	public List<Notice> notices(GenesisConfigCategory category) {
		return notices.apply(category);
	}

	/** Called every time the screen opens. */
	public void opened() {
		onOpen.run();
	}

	/**
	 * synchronized, so concurrent first calls run resolve only once. The list it returns is
	 * unmodifiable.
	 */
	public synchronized List<GenesisConfigSetting> settings() {
		List<GenesisConfigSetting> built = settings;
		if (built == null) {
			built = resolve();
			settings = built;
		}
		return built;
	}

	/** Categories in use, in the order they are meant to be shown. */
	public List<GenesisConfigCategory> categories() {
		// The LinkedHashSet drops duplicates in first-seen order. List.sort is stable, so tabs
		// with equal order stay in the order their first setting appears.
		Set<GenesisConfigCategory> seen = new LinkedHashSet<>();
		for (GenesisConfigSetting setting : settings()) {
			seen.add(setting.category());
		}
		List<GenesisConfigCategory> sorted = new ArrayList<>(seen);
		sorted.sort(Comparator.comparingInt(GenesisConfigCategory::order));
		return sorted;
	}

	public List<GenesisConfigSetting> in(GenesisConfigCategory category) {
		// Builds a new list on each call. Tabs are matched with record equals, so id, key and
		// order must all agree.
		List<GenesisConfigSetting> on = new ArrayList<>();
		for (GenesisConfigSetting setting : settings()) {
			if (setting.category().equals(category)) {
				on.add(setting);
			}
		}
		return on;
	}

	/** How many of the page's settings are off their defaults. */
	public int changedCount() {
		// Counts every setting, whatever its access.
		int changed = 0;
		for (GenesisConfigSetting setting : settings()) {
			if (!setting.isDefault()) {
				changed++;
			}
		}
		return changed;
	}

	/** Resets every editable setting given, then saves each affected spec once. */
	public static void resetAll(List<GenesisConfigSetting> reset) {
		// Keyed by spec identity, so each spec is saved once, through the first setting reset from
		// it. Five settings across two specs give two saves. Settings that are not editable are
		// neither reset nor saved.
		Map<ModConfigSpec, GenesisConfigSetting> toSave = new IdentityHashMap<>();
		for (GenesisConfigSetting setting : reset) {
			if (setting.access() == GenesisConfigSetting.Access.EDITABLE) {
				setting.reset();
				toSave.putIfAbsent(setting.source().spec(), setting);
			}
		}
		toSave.values().forEach(GenesisConfigSetting::save);
	}

	/** Per-path overrides copied from the builder. */
	private final Map<String, GenesisConfigUnit> units = new HashMap<>();
	/**
	 * Builder.build fills these maps after construction. resolve reads them, so they must be
	 * filled before the first settings() call.
	 */
	private final Map<String, GenesisConfigCategory> categoryOverrides = new HashMap<>();
	private final Set<String> hidden = new HashSet<>();

	/**
	 * Explicit settings come first; derivation only adds values that no declaration has
	 * already taken.
	 */
	private List<GenesisConfigSetting> resolve() {
		List<GenesisConfigSetting> resolved = new ArrayList<>();
		// Identity set, so one ConfigValue object appears at most once on the page. An explicit
		// declaration always beats derivation, wherever spec() was called in the builder.
		Set<ModConfigSpec.ConfigValue<?>> taken = Collections.newSetFromMap(new IdentityHashMap<>());

		for (Step step : steps) {
			// add returns false for a value already taken, so only the first of several explicit
			// declarations of one value is kept.
			if (step instanceof Explicit explicit && taken.add(explicit.setting().value())) {
				resolved.add(explicit.setting());
			}
		}
		for (Step step : steps) {
			if (step instanceof Derive derive) {
				// Derive steps run in declaration order. An earlier spec() claims values shared
				// with a later one.
				walk(derive, derive.source().spec().getValues(), resolved, taken);
			}
		}
		return List.copyOf(resolved);
	}

	private void walk(
			Derive derive,
			UnmodifiableConfig section,
			List<GenesisConfigSetting> into,
			Set<ModConfigSpec.ConfigValue<?>> taken) {

		// Nested sections are walked depth-first, in the order valueMap iterates.
		for (Object entry : section.valueMap().values()) {
			if (entry instanceof UnmodifiableConfig nested) {
				walk(derive, nested, into, taken);
				continue;
			}
			// A value is marked taken only once it becomes a setting. A value that one Derive
			// hides or gives no tab can still be picked up by a later Derive.
			if (entry instanceof ModConfigSpec.ConfigValue<?> value && !taken.contains(value)) {
				GenesisConfigSetting setting = derive(derive, value);
				if (setting != null) {
					taken.add(value);
					into.add(setting);
				}
			}
		}
	}

	private @Nullable GenesisConfigSetting derive(Derive derive, ModConfigSpec.ConfigValue<?> value) {
		// Path ["client","fog","density"] gives the id "client.fog.density". The hide, category
		// and unit overrides, hints and sections all look settings up by this id.
		String id = String.join(".", value.getPath());
		// Hiding is checked first, so it wins over a category override for the same path.
		if (this.hidden.contains(id)) {
			return null;
		}

		// A per-path override beats the Derive's category function.
		GenesisConfigCategory category = this.categoryOverrides.get(id);
		if (category == null) {
			category = derive.categories().apply(value.getPath());
		}
		// No category: the value is left off the page.
		if (category == null) {
			return null;
		}

		String last = value.getPath().get(value.getPath().size() - 1);

		// Without a translation key on the spec, prefer the full dotted path if the language
		// has it, otherwise fall back to the last path segment.
		String labelKey = value.getSpec().getTranslationKey();
		String descriptionKey;
		if (labelKey != null && !labelKey.isBlank()) {
			descriptionKey = labelKey + ".tooltip";
		} else {
			// For mod "foo" and id "client.fog.density", the key is
			// "foo.configuration.client.fog.density" if the language has it, otherwise
			// "foo.configuration.density". The tooltip is chosen separately, so the label and
			// tooltip can come from different forms.
			String byPath = modId + ".configuration." + id;
			String bySegment = modId + ".configuration." + last;
			labelKey = I18n.exists(byPath) ? byPath : bySegment;
			descriptionKey = I18n.exists(byPath + ".tooltip")
					? byPath + ".tooltip"
					: bySegment + ".tooltip";
		}

		Object fallback = value.getDefault();
		// Boolean and enum values are matched before the numeric check, so they never become
		// sliders.
		if (value instanceof ModConfigSpec.BooleanValue flag) {
			return new GenesisConfigSetting.Toggle(derive.source(), flag, category, labelKey, descriptionKey);
		}
		if (value instanceof ModConfigSpec.EnumValue<?> choice) {
			return new GenesisConfigSetting.Choice(derive.source(), choice, category, labelKey, descriptionKey);
		}
		// A number with no range gets no slider and falls through to null.
		if (fallback instanceof Number && value.getSpec().getRange() != null) {
			@SuppressWarnings("unchecked")
			ModConfigSpec.ConfigValue<? extends Number> number = (ModConfigSpec.ConfigValue<? extends Number>) value;
			GenesisConfigUnit unit = this.units.get(id);
			if (unit == null) {
				var range = value.getSpec().getRange();
				// A maximum that is not a Number is passed to guess as 1.0. An Integer or Long
				// default marks the setting as whole-number.
				double maximum = range.getMax() instanceof Number high ? high.doubleValue() : 1.0;
				unit = GenesisConfigUnit.guess(last, maximum, fallback instanceof Integer || fallback instanceof Long);
			}
			return new GenesisConfigSetting.Slider(derive.source(), number, category, unit, labelKey, descriptionKey);
		}
		// Other value types have no widget on the page.
		return null;
	}

	/**
	 * Assembles a page. Tabs are sorted by {@link GenesisConfigCategory#order}, not by when
	 * their first setting was declared.
	 */
	public static final class Builder {

		private final String modId;
		private String nameKey;
		private String descriptionKey;
		private int accent = 0xFFE0C070;
		private final List<Action> actions = new ArrayList<>();
		private final List<Step> steps = new ArrayList<>();
		private final Map<String, GenesisConfigUnit> units = new HashMap<>();
		private final Map<String, GenesisConfigCategory> categoryOverrides = new HashMap<>();
		private final Set<String> hidden = new HashSet<>();
		/**
		 * Settings added after source() or spec() take the source current at that moment. Later
		 * source() calls do not move them.
		 */
		private GenesisConfigSetting.@Nullable Source source;
		private Function<String, @Nullable GenesisConfigSection> sections = id -> null;
		private @Nullable Presets presets;
		private Function<GenesisConfigCategory, List<Notice>> notices = category -> List.of();
		private Runnable onOpen = () -> {};
		private Function<String, @Nullable Hint> hints = id -> null;

		Builder(String modId) {
			this.modId = Objects.requireNonNull(modId, "modId");
			// Default language keys derived from the mod id
			this.nameKey = "genesis.mod." + modId;
			this.descriptionKey = "genesis.mod." + modId + ".description";
		}

		public Builder name(String key) {
			this.nameKey = Objects.requireNonNull(key, "key");
			return this;
		}

		public Builder description(String key) {
			this.descriptionKey = Objects.requireNonNull(key, "key");
			return this;
		}

		/** The ARGB colour the page is accented with. */
		public Builder accent(int argb) {
			this.accent = argb;
			return this;
		}

		/** The config file the settings added after this belong to. */
		public Builder source(ModConfig.Type type, ModConfigSpec spec) {
			this.source = new GenesisConfigSetting.Source(type, spec);
			return this;
		}

		/**
		 * Derives settings from every value in a spec, and makes it the current source.
		 *
		 * @param categories Maps a value's path to its tab, or {@code null} to leave it out
		 */
		public Builder spec(
				ModConfig.Type type,
				ModConfigSpec spec,
				Function<List<String>, @Nullable GenesisConfigCategory> categories) {

			source(type, spec);
			// The Derive keeps the source as it is now. A later source() call does not change it.
			steps.add(new Derive(this.source, Objects.requireNonNull(categories, "categories")));
			return this;
		}

		/** Replaces the guessed unit for one derived setting. */
		public Builder unit(String path, GenesisConfigUnit unit) {
			this.units.put(path, Objects.requireNonNull(unit, "unit"));
			return this;
		}

		/** Moves one derived setting to another tab. */
		public Builder category(String path, GenesisConfigCategory category) {
			this.categoryOverrides.put(path, Objects.requireNonNull(category, "category"));
			return this;
		}

		/** Leaves one derived value off the page. */
		public Builder hide(String path) {
			this.hidden.add(path);
			return this;
		}

		public Builder toggle(ModConfigSpec.BooleanValue value, GenesisConfigCategory category, String labelKey, @Nullable String descriptionKey) {
			steps.add(new Explicit(new GenesisConfigSetting.Toggle(requireSource(), value, category, labelKey, descriptionKey)));
			return this;
		}

		public Builder slider(
				ModConfigSpec.ConfigValue<? extends Number> value,
				GenesisConfigCategory category,
				GenesisConfigUnit unit,
				String labelKey,
				@Nullable String descriptionKey) {

			steps.add(new Explicit(new GenesisConfigSetting.Slider(requireSource(), value, category, unit, labelKey, descriptionKey)));
			return this;
		}

		public Builder choice(ModConfigSpec.EnumValue<?> value, GenesisConfigCategory category, String labelKey, @Nullable String descriptionKey) {
			steps.add(new Explicit(new GenesisConfigSetting.Choice(requireSource(), value, category, labelKey, descriptionKey)));
			return this;
		}

		/** How a setting's help is looked up by setting id. */
		public Builder sections(Function<String, @Nullable GenesisConfigSection> sections) {
			this.sections = Objects.requireNonNull(sections, "sections");
			return this;
		}

		/** Presets for mods whose settings a preset owns. */
		public Builder presets(Presets presets) {
			this.presets = Objects.requireNonNull(presets, "presets");
			return this;
		}

		/** Lines printed above a tab's settings — what is true of the whole group, not of a row. */
		public Builder notices(Function<GenesisConfigCategory, List<Notice>> notices) {
			this.notices = Objects.requireNonNull(notices, "notices");
			return this;
		}

		/** Runs each time the screen opens. */
		public Builder onOpen(Runnable onOpen) {
			this.onOpen = Objects.requireNonNull(onOpen, "onOpen");
			return this;
		}

		/** A per-setting note; see {@link Hint}. */
		public Builder hints(Function<String, @Nullable Hint> hints) {
			this.hints = Objects.requireNonNull(hints, "hints");
			return this;
		}

		public Builder action(Action action) {
			this.actions.add(Objects.requireNonNull(action, "action"));
			return this;
		}

		/** Builds the page and adds it to the registry. */
		public GenesisConfigPage register() {
			// Replaces any page already registered under this mod id.
			GenesisConfigPage page = build();
			GenesisConfigRegistry.add(page);
			return page;
		}

		public GenesisConfigPage build() {
			// The overrides are copied, so changing the builder afterwards does not affect a page
			// already built.
			GenesisConfigPage page = new GenesisConfigPage(this);
			page.units.putAll(this.units);
			page.categoryOverrides.putAll(this.categoryOverrides);
			page.hidden.addAll(this.hidden);
			return page;
		}

		private GenesisConfigSetting.Source requireSource() {
			if (source == null) {
				throw new IllegalStateException("call source(type, spec) before adding settings to " + modId);
			}
			return source;
		}
	}
}
