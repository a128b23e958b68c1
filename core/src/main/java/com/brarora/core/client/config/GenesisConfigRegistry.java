package com.brarora.core.client.config;

import com.brarora.core.client.settings.GenesisModEntry;
import com.brarora.core.client.settings.GenesisSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Every page Genesis can show, keyed by mod id. */
public final class GenesisConfigRegistry {

	/**
	 * LinkedHashMap keeps registration order. Re-registering an id replaces its page but keeps its
	 * original position. Every access is guarded by synchronized on this map.
	 */
	private static final Map<String, GenesisConfigPage> PAGES = new LinkedHashMap<>();

	private GenesisConfigRegistry() {
	}

	/** A page under construction; see {@link GenesisConfigPage.Builder#register}. */
	public static GenesisConfigPage.Builder mod(String modId) {
		// Nothing is registered until Builder.register is called.
		return new GenesisConfigPage.Builder(modId);
	}

	/** Adds a page, replacing any earlier one for the same mod id. */
	static void add(GenesisConfigPage page) {
		synchronized (PAGES) {
			PAGES.put(page.modId(), page);
		}
	}

	public static Optional<GenesisConfigPage> page(String modId) {
		synchronized (PAGES) {
			return Optional.ofNullable(PAGES.get(modId));
		}
	}

	/** Pages in the order of {@link GenesisSettings#entries()}, then the rest in registration order. */
	public static List<GenesisConfigPage> pages() {
		// Builds a new list on each call. GenesisConfigPage does not override equals, so contains
		// matches the same page instance. Entries with no page are skipped.
		List<GenesisConfigPage> ordered = new ArrayList<>();
		synchronized (PAGES) {
			for (GenesisModEntry entry : GenesisSettings.entries()) {
				GenesisConfigPage page = PAGES.get(entry.modId());
				if (page != null) {
					ordered.add(page);
				}
			}
			for (GenesisConfigPage page : PAGES.values()) {
				if (!ordered.contains(page)) {
					ordered.add(page);
				}
			}
		}
		return ordered;
	}
}
