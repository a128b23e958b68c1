// Stand-in for NeoForge's ConfigurationScreen: a mod's generic config screen. The top page lists the mod's configs
// (one button per registered ModConfigSpec, usable once loaded); a section page lists a section's entries as a label
// plus a widget each (toggle, enum cycle, number box, or a button into a sub-section), passed through a Filter that
// may drop or replace each entry. Changes are set and saved at once.
package net.neoforged.neoforge.client.gui;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

public class ConfigurationScreen extends Screen {
    private static final int ROW = 24;

    private final ModContainer mod;
    private final @Nullable Screen parent;
    private final ConfigurationSectionScreen.Filter filter;

    public ConfigurationScreen(ModContainer mod, @Nullable Screen parent, ConfigurationSectionScreen.Filter filter) {
        super(Component.literal(mod.getModInfo().getDisplayName() + " Configuration"));
        this.mod = mod;
        this.parent = parent;
        this.filter = filter;
    }

    @Override
    protected void init() {
        addRenderableWidget(new StringWidget(0, 12, width, 20, title, font));
        int y = 40;
        for (ModConfig.Type type : ModConfig.Type.values()) {
            for (ModConfig config : ModConfigs.getConfigSet(type)) {
                if (!config.getModId().equals(mod.getModId()) || !(config.getSpec() instanceof ModConfigSpec spec)) {
                    continue;
                }
                Component label = Component.literal(typeName(type) + " Settings");
                Button open = Button.builder(label, press -> minecraft.setScreen(new ConfigurationSectionScreen(
                                new ConfigurationSectionScreen.Context(mod.getModId(), this, config, spec, spec.getValues(),
                                        spec.getSpec(), filter), label)))
                        .bounds(width / 2 - 100, y, 200, 20)
                        .tooltip(spec.isLoaded() ? null : Tooltip.create(Component.literal("Only available while a world is open")))
                        .build();
                open.active = spec.isLoaded();
                addRenderableWidget(open);
                y += ROW;
            }
        }
        addRenderableWidget(Button.builder(Component.translatableWithFallback("gui.done", "Done"), press -> onClose())
                .bounds(width / 2 - 100, Math.max(y + 12, height - 32), 200, 20)
                .build());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    private static String typeName(ModConfig.Type type) {
        String name = type.extension();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** One section of one config: its entries in spec order. */
    public static class ConfigurationSectionScreen extends Screen {
        /**
         * @param entries    the section's ConfigValues (sub-sections as nested configs)
         * @param valueSpecs the section's ValueSpecs (sub-sections as nested configs), same keys
         */
        public record Context(String modId, Screen parent, ModConfig modConfig, ModConfigSpec modSpec,
                              UnmodifiableConfig entries, UnmodifiableConfig valueSpecs, Filter filter) {
        }

        /** One row: what it is called, its explanation, and the widget that shows/edits it. */
        public record Element(Component name, Component tooltip, AbstractWidget widget) {
        }

        @FunctionalInterface
        public interface Filter {
            /** The element to show for {@code key} (the original, or a replacement), or null to leave it out. */
            @Nullable Element filterEntry(Context context, String key, Element original);
        }

        private final Context context;

        public ConfigurationSectionScreen(Context context, Component title) {
            super(title);
            this.context = context;
        }

        @Override
        protected void init() {
            addRenderableWidget(new StringWidget(0, 12, width, 20, title, font));
            int y = 40;
            int left = width / 2 - 155;
            for (Map.Entry<String, Object> entry : new ArrayList<>(context.entries().valueMap().entrySet())) {
                String key = entry.getKey();
                Element original = element(key, entry.getValue(), left + 160, y);
                if (original == null) {
                    continue;
                }
                Element shown = context.filter().filterEntry(context, key, original);
                if (shown == null) {
                    continue;
                }
                StringWidget label = new StringWidget(left, y, 150, 20, shown.name(), font);
                label.setTooltip(Tooltip.create(shown.tooltip()));
                addRenderableWidget(label);
                addRenderableWidget(shown.widget());
                y += ROW;
            }
            addRenderableWidget(Button.builder(Component.translatableWithFallback("gui.done", "Done"), press -> onClose())
                    .bounds(width / 2 - 100, Math.max(y + 12, height - 32), 200, 20)
                    .build());
        }

        @Override
        public void onClose() {
            minecraft.setScreen(context.parent());
        }

        private @Nullable Element element(String key, Object value, int x, int y) {
            Object spec = context.valueSpecs().valueMap().get(key);
            Component name = name(key, spec);
            Component tooltip = tooltip(key, spec);
            if (value instanceof UnmodifiableConfig nested && spec instanceof UnmodifiableConfig nestedSpecs) {
                Button open = Button.builder(Component.literal(name.getString() + "..."), press -> minecraft.setScreen(
                                new ConfigurationSectionScreen(new Context(context.modId(), this, context.modConfig(),
                                        context.modSpec(), nested, nestedSpecs, context.filter()), name)))
                        .bounds(x, y, 150, 20)
                        .build();
                return new Element(name, tooltip, open);
            }
            if (!context.modSpec().isLoaded()) {
                return null;
            }
            if (value instanceof ModConfigSpec.BooleanValue flag) {
                Button toggle = Button.builder(onOff(flag.get()), press -> {
                    flag.set(!flag.get());
                    // Each toggle press writes the file at once, as the enum cycle and number box
                    // below also do; NeoForge's section screen instead notes changes and saves
                    // when it closes.
                    flag.save();
                    press.setMessage(onOff(flag.get()));
                }).bounds(x, y, 150, 20).build();
                return new Element(name, tooltip, toggle);
            }
            if (value instanceof ModConfigSpec.EnumValue<?> choice) {
                return new Element(name, tooltip, cycle(choice, x, y));
            }
            if (value instanceof ModConfigSpec.ConfigValue<?> number && number.getDefault() instanceof Number) {
                EditBox box = new EditBox(font, x, y, 150, 20, name);
                box.setValue(String.valueOf(number.get()));
                box.setResponder(text -> setNumber(number, text));
                return new Element(name, tooltip, box);
            }
            // Values of any other kind, such as strings and lists, get no row here, because null
            // drops them just as a filtered entry is dropped; NeoForge's screen gives strings a
            // text box and lists their own editing screen.
            return null;
        }

        private <E extends Enum<E>> Button cycle(ModConfigSpec.EnumValue<E> choice, int x, int y) {
            List<E> options = new ArrayList<>();
            for (E constant : choice.getDefault().getDeclaringClass().getEnumConstants()) {
                if (choice.getSpec().test(constant)) {
                    options.add(constant);
                }
            }
            return Button.builder(Component.literal(choice.get().name()), press -> {
                E next = options.get((options.indexOf(choice.get()) + 1) % options.size());
                choice.set(next);
                choice.save();
                press.setMessage(Component.literal(next.name()));
            }).bounds(x, y, 150, 20).build();
        }

        /** Sets a number typed into a box when it parses and passes the spec (range included). */
        @SuppressWarnings("unchecked")
        private static void setNumber(ModConfigSpec.ConfigValue<?> value, String text) {
            Object parsed;
            try {
                Object def = value.getDefault();
                parsed = def instanceof Integer ? Integer.valueOf(text.trim())
                        : def instanceof Long ? Long.valueOf(text.trim())
                        : Double.valueOf(text.trim());
            } catch (NumberFormatException e) {
                return;
            }
            if (value.getSpec().test(parsed)) {
                ((ModConfigSpec.ConfigValue<Object>) value).set(parsed);
                value.save();
            }
        }

        private Component name(String key, @Nullable Object spec) {
            String byKey = context.modId() + ".configuration." + key;
            if (I18n.exists(byKey)) {
                return Component.translatable(byKey);
            }
            if (spec instanceof ModConfigSpec.ValueSpec valueSpec && valueSpec.getTranslationKey() != null
                    && I18n.exists(valueSpec.getTranslationKey())) {
                return Component.translatable(valueSpec.getTranslationKey());
            }
            String spaced = key.replace('_', ' ');
            return Component.literal(Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1));
        }

        private Component tooltip(String key, @Nullable Object spec) {
            String byKey = context.modId() + ".configuration." + key + ".tooltip";
            if (I18n.exists(byKey)) {
                return Component.translatable(byKey);
            }
            if (spec instanceof ModConfigSpec.ValueSpec valueSpec && valueSpec.getComment() != null) {
                return Component.literal(valueSpec.getComment());
            }
            return Component.empty();
        }

        private static Component onOff(boolean value) {
            return value ? Component.translatableWithFallback("options.on", "ON") : Component.translatableWithFallback("options.off", "OFF");
        }
    }
}
