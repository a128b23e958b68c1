/*
 * Reports a direct jump of the Genesis time as a NeoForge bus event. It holds the server and the
 * times before and after the jump. Unlike the unit boundary events, it carries no GenesisTimeUnit.
 */
package com.brarora.core.event;

import com.brarora.core.time.GenesisTime;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** A direct change of the Genesis time from one instant to another. */
public class GenesisTimeSetEvent extends Event {

	private final MinecraftServer server;
	private final GenesisTime previousTime;
	private final GenesisTime time;

	public GenesisTimeSetEvent(final MinecraftServer server, final GenesisTime previousTime, final GenesisTime time) {
		this.server = server;
		this.previousTime = previousTime;
		this.time = time;
	}

	public MinecraftServer getServer() { return this.server; }
	public GenesisTime getPreviousTime() { return this.previousTime; }
	public GenesisTime getTime() { return this.time; }
}
