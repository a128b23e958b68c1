package com.brarora.core.client.config;

import java.util.Objects;

import net.minecraft.network.chat.Component;

/**
 * A tab in a mod's config page. {@link #custom} creates tabs beyond the four built-ins.
 *
 * @param id       Identifier of the tab
 * @param titleKey Language key for the tab
 * @param order    Left-to-right order
 */
public record GenesisConfigCategory(String id, String titleKey, int order) {

	/**
	 * Built-in orders are 10 apart, so a custom tab with order 15 sorts between CLIMATE and
	 * VISUALS.
	 */
	public static final GenesisConfigCategory GENERAL = new GenesisConfigCategory("general", "genesis.config.category.general", 0);
	public static final GenesisConfigCategory CLIMATE = new GenesisConfigCategory("climate", "genesis.config.category.climate", 10);
	public static final GenesisConfigCategory VISUALS = new GenesisConfigCategory("visuals", "genesis.config.category.visuals", 20);
	public static final GenesisConfigCategory PERFORMANCE =
			new GenesisConfigCategory("performance", "genesis.config.category.performance", 30);

	/**
	 * Only id and titleKey are checked. Any int is a valid order, negatives included.
	 */
	public GenesisConfigCategory {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(titleKey, "titleKey");
	}

	/**
	 * Record equality covers all three fields, so the same id with a different order or key counts
	 * as a different tab.
	 */
	public static GenesisConfigCategory custom(String id, String titleKey, int order) {
		return new GenesisConfigCategory(id, titleKey, order);
	}

	public Component title() {
		return Component.translatable(titleKey);
	}
}
