package com.brarora.core.client.settings;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Searches the mods' config panels themselves.
 * <p>
 * The match happens against the real config: a section is kept when its key
 * or one of its entries matches, an entry is kept when its key, name or
 * tooltip does. Returning {@code null} from the filter makes the
 * configuration screen skip the entry.
 * </p>
 */
public final class GenesisSettingsSearch {

    private GenesisSettingsSearch() {
    }

    /**
     * A filter that shows only what matches {@code query}; blank shows all.
     * <p>
     * A section matches when its own key matches or anything under it does, so
     * the path down to a result is kept. An entry matches on its key or on its
     * name or tooltip, the text a player actually reads.
     * </p>
     */
    public static ConfigurationScreen.ConfigurationSectionScreen.Filter filter(String query) {
        // Text is trimmed and lowercased with Locale.ROOT, so matching ignores case the same way
        // in every default locale.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            // A blank query returns every element unchanged, so nothing is hidden.
            return (context, key, element) -> element;
        }
        return (context, key, element) -> {
            Object spec = context.valueSpecs().get(key);
            // Sections are spec'd as nested configs. A section is kept when its key or anything
            // beneath it matches, which keeps the path to a result visible.
            if (spec instanceof UnmodifiableConfig section) {
                return matchesKey(context.modId(), key, needle) || contains(context.modId(), section, needle)
                        ? element
                        : null;
            }
            return matchesKey(context.modId(), key, needle)
                    || matchesText(element.name(), needle)
                    || matchesText(element.tooltip(), needle)
                    ? element
                    : null;
        };
    }

    /**
     * How many config keys under a mod match the query, by key or key
     * translation; 0 for a blank query.
     */
    public static int countMatches(String modId, String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        // Returning 0 for blank lets the screen fall back to the plain name and leave the row
        // enabled.
        if (needle.isEmpty()) {
            return 0;
        }
        int matches = 0;
        // A mod can register several configs across types, and matches from all of them are
        // summed.
        for (ModConfig.Type type : ModConfig.Type.values()) {
            for (ModConfig config : ModConfigs.getConfigSet(type)) {
                if (config.getModId().equals(modId) && config.getSpec() instanceof ModConfigSpec spec) {
                    matches += count(modId, spec.getSpec(), needle);
                }
            }
        }
        return matches;
    }

    /** Whether a mod has registered any config at all. */
    public static boolean hasSettings(String modId) {
        for (ModConfig.Type type : ModConfig.Type.values()) {
            for (ModConfig config : ModConfigs.getConfigSet(type)) {
                if (config.getModId().equals(modId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int count(String modId, UnmodifiableConfig section, String needle) {
        int matches = 0;
        for (Map.Entry<String, Object> entry : section.valueMap().entrySet()) {
            // Only leaf keys are counted. A section whose own key matches adds nothing here,
            // unlike in contains().
            if (entry.getValue() instanceof UnmodifiableConfig nested) {
                matches += count(modId, nested, needle);
            } else if (matchesKey(modId, entry.getKey(), needle)) {
                matches++;
            }
        }
        return matches;
    }

    private static boolean contains(String modId, UnmodifiableConfig section, String needle) {
        for (Map.Entry<String, Object> entry : section.valueMap().entrySet()) {
            if (entry.getValue() instanceof UnmodifiableConfig nested) {
                if (matchesKey(modId, entry.getKey(), needle) || contains(modId, nested, needle)) {
                    return true;
                }
            } else if (matchesKey(modId, entry.getKey(), needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches against the raw key and, where the mod has written one, against
     * its {@code <modid>.configuration.<key>} translation.
     */
    private static boolean matchesKey(String modId, String key, String needle) {
        if (key.toLowerCase(Locale.ROOT).contains(needle)) {
            return true;
        }
        // The key alone is used, not its path. For example, "rate" in genesis_core looks up
        // "genesis_core.configuration.rate".
        String translation = modId + ".configuration." + key;
        // The exists check stops the lookup key itself, which I18n returns when no translation is
        // missing, from being matched.
        return I18n.exists(translation) && I18n.get(translation).toLowerCase(Locale.ROOT).contains(needle);
    }

    private static boolean matchesText(Component text, String needle) {
        // Null text counts as no match.
        return text != null && text.getString().toLowerCase(Locale.ROOT).contains(needle);
    }
}
