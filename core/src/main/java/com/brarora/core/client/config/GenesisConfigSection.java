package com.brarora.core.client.config;

import java.util.Objects;

import net.minecraft.network.chat.Component;

/**
 * A section of a mod's config page: a folding header that groups settings within a tab.
 *
 * @param id       Identifier of the section
 * @param titleKey Language key for the header
 * @param icon     Glyph drawn as text before the title
 * @param order    Top-to-bottom order within the tab
 */
public record GenesisConfigSection(String id, String titleKey, String icon, int order) {

	public GenesisConfigSection {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(titleKey, "titleKey");
		Objects.requireNonNull(icon, "icon");
	}

	public Component title() {
		return Component.translatable(titleKey);
	}
}
