package com.brarora.core.time;

import com.brarora.core.calendar.GenesisCalendar;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A per-dimension adjustment of the displayed time.
 *
 * <p>A dimension may compress or stretch its clock against the shared GENESIS clock and shift its
 * zero point by whole days. The absolute tick count and the calendar stay single and shared; only
 * the <em>reading</em> in a given dimension differs.
 */
public record DimensionTime(double multiplier, long offsetDays)
{

	public static final DimensionTime IDENTITY = new DimensionTime(1.0, 0L);

	public static final double MAX_MULTIPLIER = 1000.0;

	/**
	 * The lower bound Double.MIN_NORMAL rejects zero and negative multipliers at decode time. A
	 * missing offset_days reads as 0.
	 */
	public static final Codec<DimensionTime> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.doubleRange(Double.MIN_NORMAL, MAX_MULTIPLIER)
			.fieldOf("multiplier")
			.forGetter(DimensionTime::multiplier),
		Codec.LONG.optionalFieldOf("offset_days", 0L)
			.forGetter(DimensionTime::offsetDays)
	).apply(instance, DimensionTime::new));

	/**
	 * This codec applies no range, but decoding goes through the constructor, which throws on an
	 * invalid multiplier.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, DimensionTime> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.DOUBLE, DimensionTime::multiplier,
		ByteBufCodecs.VAR_LONG, DimensionTime::offsetDays,
		DimensionTime::new
	);

	public DimensionTime
	{
		// Written as a negated comparison so that NaN, for which every comparison is false, is
		// rejected too.
		if (!(multiplier > 0.0) || multiplier > MAX_MULTIPLIER)
			throw new IllegalArgumentException(
				"Dimension time multiplier must be in (0, " + MAX_MULTIPLIER + "], got " + multiplier);
	}

	/**
	 * @return whether this entry leaves the clock unchanged
	 */
	public boolean isIdentity()
	{
		return multiplier == 1.0 && offsetDays == 0L;
	}

	/**
	 * Maps an absolute calendar tick to this dimension's display tick.
	 *
	 * <p>The tick is scaled by the multiplier and {@code offsetDays} whole days are added,
	 * so a one-day offset puts the dimension one day ahead of the shared clock. Saturates
	 * at both ends.
	 *
	 * @param absoluteGenesisTick the absolute tick on the shared clock
	 * @param calendar            the calendar defining the day length
	 * @return the display tick; unchanged for the identity entry, otherwise clamped to <code>0..Long.MAX_VALUE</code>
	 */
	public long displayTick(long absoluteGenesisTick, GenesisCalendar calendar)
	{
		// Skips the double arithmetic, which would lose precision on ticks above 2^53.
		if (isIdentity())
			return absoluteGenesisTick;
		// Multiplier 2, a one-day offset and 24000 ticks per day turn tick 1000 into 2000 + 24000
		// = 26000. A negative offset can drive the sum below zero.
		double scaled = absoluteGenesisTick * multiplier
			+ (double) offsetDays * calendar.ticksPerDay();
		if (scaled <= 0.0)
			return 0L;
		if (scaled >= (double) Long.MAX_VALUE)
			return Long.MAX_VALUE;
		return (long) scaled;
	}

}
