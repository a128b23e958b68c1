package com.brarora.core.time;

import com.brarora.core.calendar.GenesisCalendar;

import java.util.Objects;

/**
 * An immutable instant of time on a <code>GenesisCalendar</code>.
 *
 * <p>Internally a <code>GenesisTime</code> is nothing other than the total number of ticks elapsed
 * since the calendar's epoch. Those ticks can be decomposed into year, month, day, hour,
 * minute and second again, relative to that epoch.
 *
 * <p>The components are resolved lazily the first time they are needed and cached.
 *
 * @see GenesisCalendar
 * @see GenesisDateTime
 */
public final class GenesisTime implements Comparable<GenesisTime>
{

	/** The calendar this instant is measured on. */
	private final GenesisCalendar calendar;

	/** The number of ticks since the calendar epoch (non-negative). */
	private final long totalTicks;

	/** Lazily computed date and clock components. */
	private GenesisDateTime dateTime;

	private GenesisTime(GenesisCalendar calendar, long totalTicks)
	{
		this.calendar = calendar;
		this.totalTicks = totalTicks;
	}

	/**
	 * Creates an instant at the given tick count since the calendar's epoch.
	 *
	 * @param calendar   the calendar to measure on
	 * @param totalTicks the ticks since the epoch (values below zero are clamped to zero)
	 * @return the instant
	 */
	public static GenesisTime of(GenesisCalendar calendar, long totalTicks)
	{
		// A negative count, including a sum that overflowed, becomes the epoch.
		return new GenesisTime(Objects.requireNonNull(calendar, "calendar"), Math.max(0L, totalTicks));
	}

	/**
	 * Creates an instant from its date and clock components.
	 *
	 * @param calendar the calendar the instant belongs to
	 * @param dateTime the components to resolve
	 * @return the instant
	 * @throws IllegalArgumentException if <code>dateTime</code> is not valid on <code>calendar</code>
	 */
	public static GenesisTime of(GenesisCalendar calendar, GenesisDateTime dateTime)
	{
		Objects.requireNonNull(calendar, "calendar");
		Objects.requireNonNull(dateTime, "dateTime");
		if (!dateTime.isValid(calendar))
			throw new IllegalArgumentException(dateTime + " is not a valid date for calendar " + calendar);
		// The long casts keep large years from overflowing int arithmetic.
		long wholeDays = (long) (dateTime.year() - 1) * calendar.daysPerYear()
			+ (long) (dateTime.month() - 1) * calendar.daysPerMonth()
			+ (dateTime.day() - 1);
		// The clock goes through its share of the day because ticksPerDay need not divide evenly
		// into seconds. With 24 hours of 60 minutes of 60 seconds and 24000 ticks per day,
		// 06:00:00 is 21600 / 86400 = 0.25 of a day, so 6000 ticks. The tick component does not
		// enter the result.
		double secondsOfDay = (dateTime.hour() * (double) calendar.minutesPerHour() + dateTime.minute())
			* calendar.secondsPerMinute() + dateTime.second();
		double secondsPerDay = (double) calendar.hoursPerDay() * calendar.minutesPerHour() * calendar.secondsPerMinute();
		long ticks = wholeDays * calendar.ticksPerDay()
			+ Math.round(secondsOfDay / secondsPerDay * calendar.ticksPerDay());
		GenesisTime time = new GenesisTime(calendar, ticks);
		// keep the given components instead of recomputing them
		time.dateTime = dateTime;
		return time;
	}

	/**
	 * @param calendar the calendar
	 * @return the calendar's time-zero instant
	 * @see GenesisDateTime#EPOCH
	 */
	public static GenesisTime epoch(GenesisCalendar calendar)
	{
		return of(calendar, 0L);
	}

	public GenesisCalendar calendar()
	{
		return calendar;
	}

	/**
	 * @return the total ticks since the calendar epoch (the lossless underlying value)
	 */
	public long totalTicks()
	{
		return totalTicks;
	}

	/**
	 * @return the date and clock components of this instant
	 */
	public GenesisDateTime dateTime()
	{
		// Not synchronized: concurrent first calls may each compute the components, and each gets
		// an equal record.
		GenesisDateTime resolved = dateTime;
		if (resolved == null)
		{
			dateTime = resolved = computeDateTime();
		}
		return resolved;
	}

	/** Decomposes {@link #totalTicks} into date and clock components. */
	private GenesisDateTime computeDateTime()
	{
		// With 360-day years of 30-day months, day index 400 gives year index 1, day of year 40,
		// month index 1 and day 10, so Y2-M02-D11.
		long dayIndex = calendar.dayIndex(totalTicks);
		long yearIndexFromEpoch = dayIndex / calendar.daysPerYear();
		long dayOfYear = dayIndex - yearIndexFromEpoch * calendar.daysPerYear();
		long monthIndexOnYear = dayOfYear / calendar.daysPerMonth();
		long dayOfMonth = dayOfYear - monthIndexOnYear * calendar.daysPerMonth();
		// The second of the day rounds down, in whole numbers so that 00:13 never reads 00:12:59;
		// the tick is always 0.
		long secondsPerHour = (long) calendar.minutesPerHour() * calendar.secondsPerMinute();
		long secondOfDay = Math.floorMod(totalTicks, (long) calendar.ticksPerDay())
			* (secondsPerHour * calendar.hoursPerDay()) / calendar.ticksPerDay();
		int hour = (int) (secondOfDay / secondsPerHour);
		int minute = (int) (secondOfDay % secondsPerHour / calendar.secondsPerMinute());
		int second = (int) (secondOfDay % calendar.secondsPerMinute());
		// year, month and day are 1-based
		return new GenesisDateTime((int) (1L + yearIndexFromEpoch), (int) (1L + monthIndexOnYear),
			(int) (1L + dayOfMonth), hour, minute, second, 0);
	}

	public int year()
	{
		return dateTime().year();
	}

	public int month()
	{
		return dateTime().month();
	}

	public int day()
	{
		return dateTime().day();
	}

	public int hour()
	{
		return dateTime().hour();
	}

	public int minute()
	{
		return dateTime().minute();
	}

	public int second()
	{
		return dateTime().second();
	}

	public int tick()
	{
		return dateTime().tick();
	}

	/**
	 * @return the 1-based day within the year
	 * @see GenesisDateTime#dayOfYear(GenesisCalendar)
	 */
	public int dayOfYear()
	{
		return dateTime().dayOfYear(calendar);
	}

	/** The number of whole days since the epoch. */
	public long totalDays()
	{
		// totalTicks is never negative, so this division rounds down to whole days.
		return totalTicks / calendar.ticksPerDay();
	}

	/**
	 * The position within the current day as a <code>0..1</code> fraction.
	 */
	public double dayProgress()
	{
		// Never reaches 1, since the remainder stays below ticksPerDay.
		return (double) (totalTicks % calendar.ticksPerDay()) / calendar.ticksPerDay();
	}

	/**
	 * @return the position within the current year as a <code>0..1</code> fraction
	 */
	public double yearProgress()
	{
		// Uses the exact tick, unlike daylight, which samples the start of the day.
		return (double) (totalTicks % calendar.ticksPerYear()) / calendar.ticksPerYear();
	}

	/**
	 * Advances (or rewinds, for a negative count) the instant by a number of ticks.
	 *
	 * <p>The result is clamped to the epoch; it never lies before zero total ticks.
	 *
	 * @param ticks the number of ticks to apply, possibly negative
	 * @return the resulting instant
	 */
	public GenesisTime plusTicks(long ticks)
	{
		// Zero returns this same instance. A sum past Long.MAX_VALUE wraps negative and is then
		// clamped to the epoch.
		return ticks == 0L ? this : of(calendar, totalTicks + ticks);
	}

	/**
	 * Advances the instant by a count of the given unit, using the calendar's own lengths.
	 *
	 * @param unit   the unit to measure the amount in
	 * @param amount the number of units to add
	 * @return the resulting instant
	 */
	public GenesisTime plus(GenesisTimeUnit unit, long amount)
	{
		// The product can overflow the same way for very large amounts.
		return plusTicks(unit.lengthInTicks(calendar) * amount);
	}

	/**
	 * Re-expresses this instant on a different calendar, keeping the absolute tick count.
	 *
	 * @param newCalendar the target calendar
	 * @return the equivalent instant on <code>newCalendar</code>
	 */
	public GenesisTime withCalendar(GenesisCalendar newCalendar)
	{
		// The components are decomposed afresh on the new calendar.
		return newCalendar.equals(calendar) ? this : of(newCalendar, totalTicks);
	}

	/**
	 * Determines whether this instant lies in a different <code>unit</code> than <code>other</code>,
	 * with the unit length taken from this instant's calendar.
	 *
	 * @param other the instant to compare with
	 * @param unit  the unit to compare at
	 * @return <code>true</code> if <code>other</code> lies in a different <code>unit</code>
	 * from this instant.
	 */
	public boolean crosses(GenesisTime other, GenesisTimeUnit unit)
	{
		long duration = unit.lengthInTicks(calendar);
		// For a 24000-tick day, ticks 23999 and 24000 fall in days 0 and 1 and so cross. The unit
		// length comes from this calendar even when other uses a different one.
		return totalTicks / duration != other.totalTicks / duration;
	}

	@Override
	public int compareTo(GenesisTime other)
	{
		// Ignores the calendar, so instants on different calendars can compare as 0 while equals
		// is false.
		return Long.compare(this.totalTicks, other.totalTicks);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof GenesisTime other
			&& this.totalTicks == other.totalTicks
			&& this.calendar.equals(other.calendar);
	}

	@Override
	public int hashCode()
	{
		// Combines the same two fields that equals checks.
		return 31 * calendar.hashCode() + Long.hashCode(totalTicks);
	}

	@Override
	public String toString()
	{
		return "GenesisTime[" + dateTime() + " (" + totalTicks + " ticks)]";
	}
}
