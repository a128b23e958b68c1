package com.brarora.core.time;

import com.brarora.core.config.GenesisCoreConfig;

/**
 * Computes the length of daylight over the year and the resulting sun position.
 *
 * <p>The daylight share of a day follows a cosine over the year, centred on {@link #MIDSUMMER},
 * with an amplitude of the configured day length swing in hours. Sunrise and sunset lie
 * symmetrically around noon at day fraction <code>0.5</code>.
 *
 * <p>All day fractions run from <code>0.0</code> (midnight) inclusive to <code>1.0</code> exclusive.
 *
 * @see GenesisTime
 */
public final class GenesisDaylight
{

	/** The year progress at which the daylight share peaks. */
	public static final double MIDSUMMER = 0.375;

	private static final long VANILLA_DAY = 24000L;

	private static final long VANILLA_MIDNIGHT = 18000L;

	private GenesisDaylight() {}


	/**
	 * The daylight share of the day containing the given time; one minus this is the night share.
	 *
	 * <p>The value is sampled at the start of the day, so it stays constant within a day:
	 * <code>0.5 + swing * cos(2 * pi * (yearProgress - MIDSUMMER))</code>.
	 *
	 * @param time the instant of time to evaluate
	 * @return the daylight fraction of that day
	 */
	public static double daylight(GenesisTime time)
	{
		// A swing of 3 hours gives 0.125, so daylight runs from 0.375 at year progress 0.875 to
		// 0.625 at MIDSUMMER.
		double swingFraction = swingHours() / 24.0;
		// compute fraction info
		long totalTicks = time.totalTicks();
		long ticksPerDay = time.calendar().ticksPerDay();
		long ticksPerYear = time.calendar().ticksPerYear();
		// Sampling at the start of the day keeps sunrise, sunset and the day phases fixed within a
		// day.
		long dayStartTicks = totalTicks - totalTicks % ticksPerDay;
		double progressInCalendarYear = (double) (dayStartTicks % ticksPerYear) / ticksPerYear;
		// At year progress 0.375 the cosine is 1; at 0.875 it is -1.
		return 0.5d + swingFraction * Math.cos((progressInCalendarYear - MIDSUMMER) * Math.PI * 2.0d);
	}

	/**
	 * The fraction of the day at which the sun rises (the start of the daylight span),
	 * half the daylight before noon.
	 *
	 * @param time the instant of time to evaluate
	 * @return the sunrise day fraction
	 */
	public static double sunrise(GenesisTime time)
	{
		return 0.5d - daylight(time) / 2.0d;
	}

	/**
	 * The fraction of the day at which the sun sets (the end of the daylight span),
	 * half the daylight after noon.
	 *
	 * @param time the instant of time to evaluate
	 * @return the sunset day fraction
	 */
	public static double sunset(GenesisTime time)
	{
		return 0.5d + daylight(time) / 2.0d;
	}

	/**
	 * Whether the instant falls in the night (outside the sunrise to sunset span).
	 *
	 * @param time the instant to evaluate
	 * @return {@code true} if this is night time.
	 */
	public static boolean isNight(GenesisTime time)
	{
		double fraction = time.dayProgress();
		// Sunrise counts as day and sunset as night, the same split solarFraction uses.
		return fraction < sunrise(time) || fraction >= sunset(time);
	}

	/**
	 * The 0 to 1 position of the sun: 0 at sunrise, 0.25 at noon, 0.5 at sunset and 0.75 at midnight.
	 *
	 * <p>The daylight span is stretched onto the first half and the night onto the second half,
	 * so the result follows the vanilla day cycle regardless of the current day length.
	 *
	 * @param time the instant to evaluate
	 * @return the solar position from 0 to 1
	 */
	public static double solarFraction(GenesisTime time)
	{
		double fraction = time.dayProgress();
		double daylight = daylight(time);
		double sunrise = 0.5d - daylight / 2.0d;   // sunrise
		double sunset = 0.5d + daylight / 2.0d;    // sunset
		// With daylight 0.5, noon at 0.5 maps to (0.5 - 0.25) / 0.5 / 2 = 0.25.
		if (fraction >= sunrise && fraction < sunset)
		{
			// day: 0.0 at sunrise, 0.25 at noon, 0.5 at sunset
			return (fraction - sunrise) / daylight / 2.0d;
		}
		// night: 0.5->1.0 from dusk across midnight to sunrise
		double partialNight = fraction >= sunset ? fraction - sunset : fraction + 1.0d - sunset;
		return 0.5d + partialNight / (1.0d - daylight) / 2.0d;
	}

	/**
	 * The inverse of {@link #solarFraction(GenesisTime)}: the day fraction at which the sun
	 * stands at the given solar position.
	 *
	 * @param solar the solar fraction
	 * @param time the instant whose daylight is used
	 * @return the day fraction in <code>0..1</code>
	 */
	public static double dayFractionFor(double solar, GenesisTime time)
	{
		// Wraps any solar value into 0..1, negative ones too: -0.25 becomes 0.75.
		double normal = solar - Math.floor(solar);
		double daylight = daylight(time);
		double sunrise = 0.5d - daylight / 2.0d;   // sunrise
		double sunset = 0.5d + daylight / 2.0d;    // sunset
		// fraction of the solar fraction returned as the dayfraction
		double fraction = normal < 0.5d
			// day half
			? sunrise + normal * 2.0d * daylight
			// night half
			: sunset + (normal - 0.5d) * 2.0d * (1.0d - daylight);
		// The night half can pass 1.0. With daylight 0.5, solar 0.9 gives 0.75 + 0.4 * 2 * 0.5 =
		// 1.15, wrapped to 0.15.
		return fraction - Math.floor(fraction);
	}

	/**
	 * How fast the solar fraction advances relative to the day fraction at this instant:
	 * <code>0.5 / daylight</code> by day and <code>0.5 / (1 - daylight)</code> by night.
	 *
	 * @param time the instant to evaluate
	 * @return the factor to multiply a day-fraction speed by
	 */
	public static double solarSpeed(GenesisTime time)
	{
		double daylight = daylight(time);
		// With daylight 0.6, the sun moves about 0.833 times as fast by day and 1.25 times as fast
		// by night.
		return isNight(time) ? 0.5d / (1.0d - daylight) : 0.5d / daylight;
	}

	/**
	 * Maps this moment onto vanilla's day time clock: each GENESIS day counts as one vanilla day of
	 * <code>24000</code> ticks, with the sun position mapped onto vanilla's day cycle.
	 *
	 * @param time the instant to evaluate
	 * @return the vanilla day time ticks
	 */
	public static long vanillaClockTicks(GenesisTime time)
	{
		long days = time.totalTicks() / time.calendar().ticksPerDay();
		// midnight is at solar position 0.75; wrap the offset from it into 0..1
		double sinceMidnight = solarFraction(time) - 0.75d;
		sinceMidnight -= Math.floor(sinceMidnight);
		// At the midnight that opens GENESIS day N this yields N * 24000 + 18000. At that day's
		// sunrise it yields N * 24000 + 24000, and at noon N * 24000 + 30000, matching vanilla's
		// sunrise and noon.
		return days * VANILLA_DAY + VANILLA_MIDNIGHT + Math.round(sinceMidnight * VANILLA_DAY);
	}

	/**
	 * The number of vanilla clock ticks per game tick at this instant: the calendar rate converted to
	 * vanilla ticks and scaled by the solar speed.
	 *
	 * @param time the instant to evaluate
	 * @param calendarTicksPerGameTick the number of calendar ticks that pass per game tick
	 * @return the vanilla clock ticks per game tick
	 */
	public static double clockRate(GenesisTime time, double calendarTicksPerGameTick)
	{
		// With 48000 calendar ticks per day, one calendar tick per game tick and a solar speed of
		// 1, this is 0.5.
		return calendarTicksPerGameTick * (double) VANILLA_DAY / time.calendar().ticksPerDay() * solarSpeed(time);
	}

	/**
	 * Reads the swing from the live config, falling back to 0 while the config is not loaded.
	 */
	private static double swingHours()
	{
		try
		{
			// While this throws, the swing is 0, so every day splits evenly, with sunrise at 0.25
			// and sunset at 0.75.
			return GenesisCoreConfig.DAY_LENGTH_SWING_HOURS.getAsDouble();
		}
		catch (IllegalStateException notLoaded)
		{
			return 0.0d;
		}
	}

}
