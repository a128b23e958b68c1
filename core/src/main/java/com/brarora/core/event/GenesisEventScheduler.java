package com.brarora.core.event;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * The persisted queue of timed events.
 *
 * Mutations mark this SavedData dirty. drainDue compares each targetTick to the tick it is given.
 */
public final class GenesisEventScheduler extends SavedData {

	/**
	 * The key under which the queue is saved; existing saves are found only under this key.
	 */
	private static final Identifier ID = Identifier.fromNamespaceAndPath("genesis_core", "event_queue");

	/** Upper bound on events drained per call; the rest stay queued for the next call. */
	private static final int MAX_PER_TICK = 64;

	/**
	 * Events are written in firing order. Missing fields decode as an empty queue and a sequence
	 * of 0.
	 */
	public static final Codec<GenesisEventScheduler> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			ScheduledGenesisEvent.CODEC.listOf().optionalFieldOf("events", List.of()).forGetter(GenesisEventScheduler::snapshot),
			Codec.LONG.optionalFieldOf("next_sequence", 0L).forGetter(q -> q.nextSequence)
	).apply(inst, GenesisEventScheduler::new));

	public static final SavedDataType<GenesisEventScheduler> TYPE = new SavedDataType<>(ID, GenesisEventScheduler::new, CODEC);

	/** Ordered by targetTick, then sequence. */
	private final PriorityQueue<ScheduledGenesisEvent> queue = new PriorityQueue<>();
	/**
	 * Saved with the queue, so events scheduled after a reload get higher sequences than the saved
	 * ones.
	 */
	private long nextSequence;

	private GenesisEventScheduler(List<ScheduledGenesisEvent> events, long nextSequence) {
		this.queue.addAll(events);
		this.nextSequence = nextSequence;
	}

	public GenesisEventScheduler() {
		this(List.of(), 0L);
	}

	/**
	 * Adds one event. Multiple events may target the same tick; the sequence keeps them in
	 * scheduling order within that tick.
	 */
	public void schedule(long targetTick, Identifier type, @Nullable CompoundTag data) {
		this.queue.add(new ScheduledGenesisEvent(targetTick, type, this.nextSequence++, Optional.ofNullable(data)));
		this.setDirty();
	}

	/**
	 * Adds one event only when no event of the same type is already waiting.
	 *
	 * @return whether the event was actually scheduled
	 */
	public boolean scheduleUnique(long targetTick, Identifier type, @Nullable CompoundTag data) {
		// Any pending event of the type blocks this one, whatever its target tick.
		for (final ScheduledGenesisEvent pending : this.queue) {
			if (pending.type().equals(type)) return false;
		}

		this.schedule(targetTick, type, data);
		return true;
	}

	/** Removes every queued event accepted by {@code shouldCancel}; returns how many disappeared. */
	public int cancel(Predicate<ScheduledGenesisEvent> shouldCancel) {
		final int before = this.queue.size();

		// Marked dirty only when something was actually removed.
		if (this.queue.removeIf(shouldCancel)) {
			this.setDirty();
		}

		return before - this.queue.size();
	}

	/** Removes all events of the given type. */
	public int cancel(Identifier type) {
		return this.cancel(event -> event.type().equals(type));
	}

	/** Returns the tick of the earliest queued event, or Long.MAX_VALUE when the queue is empty. */
	public long nextTick() {
		final ScheduledGenesisEvent next = this.queue.peek();
		return next == null ? Long.MAX_VALUE : next.targetTick();
	}

	public int size() {
		return this.queue.size();
	}

	/** Nondestructive view of the queue in firing order. */
	public List<ScheduledGenesisEvent> snapshot() {
		final List<ScheduledGenesisEvent> out = new ArrayList<>(this.queue);
		// A PriorityQueue does not iterate in priority order, so the copy is sorted by compareTo.
		out.sort(null);
		return List.copyOf(out);
	}

	/**
	 * Moves events due at or before {@code nowTick} into {@code into}, at most {@link #MAX_PER_TICK}
	 * per call. Returns whether anything was due.
	 */
	public boolean drainDue(long nowTick, List<ScheduledGenesisEvent> into) {
		ScheduledGenesisEvent head = this.queue.peek();
		// Nothing due: the queue is not marked dirty.
		if (head == null || head.targetTick() > nowTick) return false;

		int drained = 0;
		// Stops at the cap even if more events are due; the rest stay queued, and the call still
		// returns true.
		while (head != null && head.targetTick() <= nowTick && drained < MAX_PER_TICK) {
			into.add(this.queue.poll());
			drained++;
			head = this.queue.peek();
		}

		this.setDirty();
		return true;
	}

	/** Drops every queued event without firing any; returns how many were dropped. */
	public int clear() {
		final int waiting = this.queue.size();
		if (waiting > 0) {
			this.queue.clear();
			this.setDirty();
		}

		return waiting;
	}
}
