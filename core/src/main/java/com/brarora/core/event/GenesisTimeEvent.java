/*
 * Defines NeoForge bus events for Genesis time unit boundaries. The abstract base stores the
 * server and the times before and after the step. Six nested subclasses, SECOND through YEAR,
 * differ only in the GenesisTimeUnit that getUnit reports. A listener can subscribe to a single
 * subclass, or to the base and branch on getUnit.
 */
package com.brarora.core.event;

import com.brarora.core.time.GenesisTime;
import com.brarora.core.time.GenesisTimeUnit;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Base class for events marking a Genesis time unit boundary. */
public abstract class GenesisTimeEvent extends Event {

	private final MinecraftServer server;
	/**
	 * The time before the boundary was crossed; together with time it shows the span the clock
	 * moved over.
	 */
	private final GenesisTime previousTime;
	private final GenesisTime time;

	protected GenesisTimeEvent(final MinecraftServer server, final GenesisTime previousTime, final GenesisTime time) {
		this.server = server;
		this.previousTime = previousTime;
		this.time = time;
	}

	public MinecraftServer getServer() { return this.server; }
	public GenesisTime getPreviousTime() { return this.previousTime; }
	public GenesisTime getTime() { return this.time; }

	/** Which temporal unit boundary this event witnesses. */
	public abstract GenesisTimeUnit getUnit();

	/** One full in-game second elapsed. */
	public static class SecondChanged extends GenesisTimeEvent {

		/**
		 * Each subclass constructor only forwards to the base; the unit is not stored but fixed by
		 * the getUnit override.
		 */
		public SecondChanged(final MinecraftServer server, final GenesisTime previousTime, final GenesisTime time) {
			super(server, previousTime, time);
		}

		/**
		 * A constant per subclass, so every instance of one class reports the same unit.
		 */
		@Override public GenesisTimeUnit getUnit() { return GenesisTimeUnit.SECOND; }
	}

	/** One full in-game minute elapsed. */
	public static class MinuteChanged extends GenesisTimeEvent {

		public MinuteChanged(final MinecraftServer server, final GenesisTime previousTime, final GenesisTime time) {
			super(server, previousTime, time);
		}

		/**
		 * Same shape as SecondChanged, differing only in the reported unit.
		 */
		@Override public GenesisTimeUnit getUnit() { return GenesisTimeUnit.MINUTE; }
	}

	/** One full in-game hour elapsed. */
	public static class HourChanged extends GenesisTimeEvent {

		public HourChanged(final MinecraftServer server, final GenesisTime previousTime, final GenesisTime time) {
			super(server, previousTime, time);
		}

		@Override public GenesisTimeUnit getUnit() { return GenesisTimeUnit.HOUR; }
	}

	/** A new in-game day began. */
	public static class DayChanged extends GenesisTimeEvent {

		public DayChanged(final MinecraftServer server, final GenesisTime previousTime, final GenesisTime time) {
			super(server, previousTime, time);
		}

		@Override public GenesisTimeUnit getUnit() { return GenesisTimeUnit.DAY; }
	}

	/** A new in-game month began. */
	public static class MonthChanged extends GenesisTimeEvent {

		public MonthChanged(final MinecraftServer server, final GenesisTime previousTime, final GenesisTime time) {
			super(server, previousTime, time);
		}

		@Override public GenesisTimeUnit getUnit() { return GenesisTimeUnit.MONTH; }
	}

	/** A new in-game year began. */
	public static class YearChanged extends GenesisTimeEvent {

		public YearChanged(final MinecraftServer server, final GenesisTime previousTime, final GenesisTime time) {
			super(server, previousTime, time);
		}

		/**
		 * The largest unit among these subclasses.
		 */
		@Override public GenesisTimeUnit getUnit() { return GenesisTimeUnit.YEAR; }
	}
}
