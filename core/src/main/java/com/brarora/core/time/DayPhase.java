package com.brarora.core.time;

import com.brarora.core.calendar.GenesisCalendar;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * A broad part of a GENESIS day.
 *
 * <p>Since GENESIS calendars can have any number of hours per day, phases
 * describe a day fraction instead of the precise clock hour at which they begin.
 *
 * <p>There are seven phases, from midnight to night.
 *
 * @see GenesisDaylight
 */
public enum DayPhase
{
	/**
	 * With zero day length swing, fractionOn yields about these same values. at() uses fractionOn,
	 * while startHour and startOfDayTicks use these fixed values.
	 */
	MIDNIGHT("midnight", 0.0),
	DAWN("dawn", 0.25),
	MORNING("morning", 0.3333),
	NOON("noon", 0.5),
	AFTERNOON("afternoon", 0.625),
	DUSK("dusk", 0.75),
	NIGHT("night", 0.8333);


	private static final DayPhase[] VALUES = values();

	private final String serializedName;
	private final double dayFraction;

	DayPhase(String serializedName, double dayFraction)
	{
		this.serializedName = serializedName;
		this.dayFraction = dayFraction;
	}

	/**
	 * @return the stable lowercase name of this phase
	 */
	public String getSerializedName()
	{
		return serializedName;
	}

	/**
	 * @return the translation key, e.g. <code>day_phase.genesis_core.dawn</code>
	 */
	public String getTranslationKey()
	{
		return "day_phase.genesis_core." + serializedName;
	}

	/**
	 * @return the fraction of the day at which this part begins, between <code>0</code> (midnight) inclusive and <code>1</code> exclusive
	 */
	public double dayFraction()
	{
		return dayFraction;
	}

	/**
	 * Computes the clock hour at which this phase begins (the minute is zero).
	 *
	 * @param calendar the calendar to resolve the fraction in
	 * @return the hour in <code>0..hoursPerDay-1</code>
	 */
	public int startHour(GenesisCalendar calendar)
	{
		// The cast truncates: with 24 hours, NIGHT gives 19.9992, so hour 19.
		int hour = (int) (dayFraction * calendar.hoursPerDay());
		return Math.min(hour, calendar.hoursPerDay() - 1);
	}

	/**
	 * Computes the tick within the day at which this phase begins.
	 *
	 * @param calendar the calendar to resolve the fraction in
	 * @return the tick in <code>0..ticksPerDay-1</code>
	 */
	public long startOfDayTicks(GenesisCalendar calendar)
	{
		// Also truncates: with 24000 ticks per day, MORNING starts at tick 7999.
		return (long) (dayFraction * calendar.ticksPerDay());
	}

	/**
	 * Resolves a part by its serialized name, ignoring letter case.
	 *
	 * @param name the part name to resolve; may be <code>null</code> or empty
	 * @return the part, or <code>null</code> if no part matches
	 */
	@Nullable
	public static DayPhase byName(String name)
	{
		if (name == null)
			return null;
		// Locale.ROOT keeps case folding independent of the default locale.
		String normalized = name.toLowerCase(Locale.ROOT);
		for (DayPhase phase : VALUES)
		{
			if (phase.serializedName.equals(normalized))
				return phase;
		}
		return null;
	}

	/**
	 * Looks up the phase containing the given instant, using the positions of the day phases
	 * under the daylight at the start of that day.
	 *
	 * <p>The positions are:
	 * <ul>
	 *   <li><code>MIDNIGHT</code> and <code>NOON</code> are the fixed points <code>0</code> and <code>0.5</code>;
	 *   <li><code>DAWN</code> and <code>DUSK</code> are the current sunrise and sunset;
	 *   <li><code>MORNING</code> and <code>NIGHT</code> lie about a third of the way from dawn to
	 *   noon and from dusk to midnight; <code>AFTERNOON</code> is half way from noon to dusk.
	 * </ul>
	 *
	 * @param time the instant to classify
	 * @return the part, never <code>null</code>
	 */
	public static DayPhase at(GenesisTime time)
	{
		// the phase boundaries are taken from the daylight at the start of the day
		double progress = time.dayProgress();
		// The boundaries therefore stay fixed for the whole day instead of moving as the tick
		// advances.
		GenesisTime dayStart = GenesisTime.of(time.calendar(), time.totalTicks() - (time.totalTicks() % time.calendar().ticksPerDay()));
		// Starts by assuming you're at midnight
		DayPhase current = MIDNIGHT;
		// Scans in declaration order and keeps the last phase whose start has been reached, so the
		// constants must stay in ascending order of start fraction. Progress before dawn stays
		// MIDNIGHT.
		for (DayPhase phase : VALUES)
		{
			// See if that holds, update current if you have passed a day phase starting point
			if (progress >= phase.fractionOn(dayStart))
				current = phase;
		}
		return current;
	}

	/**
	 * The start fraction of this phase under that day's daylight:
	 * <ul>
	 *   <li><code>MIDNIGHT</code> is the fixed value <code>0</code>, i.e. the start of the day
	 *   <li><code>DAWN</code> is the sunrise value <code>sunrise(time)</code>
	 *   <li><code>MORNING</code> is about a third of the way from dawn to noon <code>0.5</code>
	 *   <li><code>NOON</code> is the fixed value <code>0.5</code>, i.e. the middle of the day
	 *   <li><code>AFTERNOON</code> is halfway from noon <code>0.5</code> to dusk
	 *   <li><code>DUSK</code> is the sunset value <code>sunset(time)</code>
	 *   <li><code>NIGHT</code> is about a third of the way from dusk to midnight <code>1</code>
	 * </ul>
	 *
	 * @param time the instant whose daylight is sampled
	 * @return the phase's <code>0..1</code> start fraction of the day
	 */
	public double fractionOn(GenesisTime time)
	{
		double sunrise = GenesisDaylight.sunrise(time);
		double sunset = GenesisDaylight.sunset(time);
		return switch (this)
		{
			case MIDNIGHT -> 0.0;
			case DAWN -> sunrise;
			// With sunrise at 0.25 this is 0.25 + 0.25 * 0.3333, about 0.333.
			case MORNING -> sunrise + (0.5 - sunrise) * 0.3333;
			case NOON -> 0.5;
			// With sunset at 0.75 this gives 0.625.
			case AFTERNOON -> 0.5 + (sunset - 0.5) / 2.0;
			case DUSK -> sunset;
			// With sunset at 0.75 this gives about 0.833.
			case NIGHT -> sunset + (1.0 - sunset) * 0.3333;
		};
	}

	/**
	 * @return all parts, from <code>MIDNIGHT</code> to <code>NIGHT</code>
	 */
	public static DayPhase[] valuesView()
	{
		return VALUES;
	}
}
