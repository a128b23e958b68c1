package com.brarora.core.event;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

/** One persisted future event; sequence keeps events with equal ticks in scheduling order. */
public record ScheduledGenesisEvent(long targetTick, Identifier type, long sequence, Optional<CompoundTag> data)
		implements Comparable<ScheduledGenesisEvent> {

	/**
	 * An event decoded without seq reads 0, so events saved without it tie on sequence within a
	 * tick. An empty data field is left out.
	 */
	public static final Codec<ScheduledGenesisEvent> CODEC = RecordCodecBuilder.create(inst -> inst.group(
			Codec.LONG.fieldOf("tick").forGetter(ScheduledGenesisEvent::targetTick),
			Identifier.CODEC.fieldOf("type").forGetter(ScheduledGenesisEvent::type),
			Codec.LONG.optionalFieldOf("seq", 0L).forGetter(ScheduledGenesisEvent::sequence),
			CompoundTag.CODEC.optionalFieldOf("data").forGetter(ScheduledGenesisEvent::data)
	).apply(inst, ScheduledGenesisEvent::new));

	/** The payload a handler receives; an empty tag when the event has no data. */
	public CompoundTag dataOrEmpty() { return this.data.orElseGet(CompoundTag::new); }

	@Override
	public int compareTo(final ScheduledGenesisEvent other) {
		final int byTick = Long.compare(this.targetTick, other.targetTick);
		// Earlier ticks first, then lower sequence. Events with equal tick and sequence compare as
		// 0 even when their types differ.
		return byTick != 0 ? byTick : Long.compare(this.sequence, other.sequence);
	}
}
