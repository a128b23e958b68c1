/*
 * Carries season changes as NeoForge bus events: the abstract base holds the server, the Genesis
 * time and the current season, and the nested Changed subclass adds the season being left.
 */
package com.brarora.core.event;

import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class GenesisSeasonEvent extends Event {

	private final MinecraftServer server;
	private final GenesisTime time;
	private final Season season;

	protected GenesisSeasonEvent(final MinecraftServer server, final GenesisTime time, final Season season) {
		this.server = server;
		this.time = time;
		this.season = season;
	}

	public MinecraftServer getServer() { return this.server; }
	public GenesisTime getTime() { return this.time; }
	public Season getSeason() { return this.season; }

	/** A change from one season to another. */
	public static class Changed extends GenesisSeasonEvent {

		/**
		 * Stored apart from the season handed to the base constructor, so a listener reading one
		 * event sees both sides of the change.
		 */
		private final Season previousSeason;

		public Changed(final MinecraftServer server, final GenesisTime time,
		               final Season previousSeason, final Season season) {
			super(server, time, season);
			this.previousSeason = previousSeason;
		}

		public Season getPreviousSeason() { return this.previousSeason; }
	}
}
