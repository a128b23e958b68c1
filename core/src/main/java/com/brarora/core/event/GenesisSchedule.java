package com.brarora.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers handlers for scheduled event types and runs due events from the overworld's
 * persisted queue.
 */
public final class GenesisSchedule {

	private static final Logger LOGGER = LoggerFactory.getLogger(GenesisSchedule.class);

	private GenesisSchedule() {}

	/** Reacts to one scheduled event, on the overworld, with the event's data. */
	@FunctionalInterface
	public interface Handler {
		void run(final ServerLevel level, final CompoundTag data);
	}

	/**
	 * A concurrent map, so handlers can be registered while runDue is reading.
	 */
	private static final Map<Identifier, Handler> HANDLERS = new ConcurrentHashMap<>();

	/** Registers a handler for a type; registering the same type twice replaces the earlier handler. */
	public static void handle(final Identifier type, final Handler handler) {
		HANDLERS.put(type, handler);
	}

	/** Enqueues an event for targetTick on the overworld queue. */
	public static void schedule(final MinecraftServer server, final long targetTick,
	                            final Identifier type, @Nullable final CompoundTag data) {
		queue(server).schedule(targetTick, type, data);
	}

	/** {@link #schedule}, unless an event of the type is already waiting. */
	public static boolean scheduleUnique(final MinecraftServer server, final long targetTick,
	                                     final Identifier type, @Nullable final CompoundTag data) {
		return queue(server).scheduleUnique(targetTick, type, data);
	}

	/** Cancels every waiting event of this type. Returns how many. */
	public static int cancel(final MinecraftServer server, final Identifier type) {
		return queue(server).cancel(type);
	}

	/** Runs the due events in queue order; events without a handler are dropped. */
	public static void runDue(final MinecraftServer server, final long nowTick) {
		final GenesisEventScheduler scheduler = queue(server);
		// DUE is one shared buffer that is filled here and emptied at the end of each run.
		if (!scheduler.drainDue(nowTick, DUE)) return;

		final ServerLevel overworld = server.overworld();
		// Events scheduled by a handler go into the queue, not DUE; even when already due they run
		// on a later call.
		for (int i = 0; i < DUE.size(); i++) {
			final ScheduledGenesisEvent event = DUE.get(i);
			final Handler handler = HANDLERS.get(event.type());
			if (handler == null) {
				LOGGER.debug("Dropping scheduled event with no handler: {}", event.type());
				continue;
			}

			// A failing handler is logged and not requeued; the events after it still run.
			try {
				handler.run(overworld, event.dataOrEmpty());
			} catch (final RuntimeException failure) {
				LOGGER.error("Scheduled Genesis event {} failed", event.type(), failure);
			}
		}

		DUE.clear();
	}

	/** Returns the overworld queue, cached for the current server. */
	public static GenesisEventScheduler queue(final MinecraftServer server) {
		final GenesisEventScheduler cached = cachedQueue;
		// The cache is matched by server identity, so it is resolved again when the server
		// changes.
		if (cached != null && cachedServer == server) return cached;

		// Creates an empty queue in the overworld's storage when none is saved.
		final GenesisEventScheduler resolved = server.overworld().getDataStorage().computeIfAbsent(GenesisEventScheduler.TYPE);
		cachedServer = server;
		cachedQueue = resolved;
		return resolved;
	}

	/** Drops the cached binding so a later server does not get the old world's queue. */
	public static void forget() {
		cachedServer = null;
		cachedQueue = null;
	}

	/** Level convenience; the queue always belongs to the overworld of the level's server. */
	public static GenesisEventScheduler queue(final Level level) {
		// Client levels have no queue.
		if (level instanceof final ServerLevel serverLevel) return queue(serverLevel.getServer());
		throw new IllegalArgumentException("The Genesis event queue is server-side only");
	}

	private static final List<ScheduledGenesisEvent> DUE = new ArrayList<>();

	private static @Nullable MinecraftServer cachedServer;
	private static @Nullable GenesisEventScheduler cachedQueue;
}
