package com.brarora.core.time;

import com.brarora.core.calendar.GenesisCalendar;

/**
 * A decomposed point on a GENESIS calendar.
 *
 * <p>
 * Year, month and day are 1-based; hour, minute, second and tick are 0-based.
 * </p>
 */
public record GenesisDateTime(
	int year,
	int month,
	int day,
	int hour,
	int minute,
	int second,
	int tick) implements Comparable<GenesisDateTime>
{
	/**
	 * The first moment of a calendar: year <code>1</code>, month <code>1</code>, day <code>1</code>,
	 * hour <code>0</code>, minute <code>0</code>, second <code>0</code>, tick <code>0</code>.
	 */
	public static final GenesisDateTime EPOCH = new GenesisDateTime(1, 1, 1, 0, 0, 0, 0);

	/**
	 * Creates a date-time at tick zero of the given second.
	 *
	 * @param year   the year, starting at <code>1</code>
	 * @param month  the month within the year
	 * @param day    the day within the month
	 * @param hour   the hour of the day
	 * @param minute the minute of the hour
	 * @param second the second of the minute
	 * @return the date-time
	 */
	public static GenesisDateTime of(int year, int month, int day, int hour, int minute, int second)
	{
		return new GenesisDateTime(year, month, day, hour, minute, second, 0);
	}

	/**
	 * Creates a date-time at midnight of the given day.
	 *
	 * @param year  the year, starting at <code>1</code>
	 * @param month the month within the year
	 * @param day   the day within the month
	 * @return the date-time
	 */
	public static GenesisDateTime of(int year, int month, int day)
	{
		return of(year, month, day, 0, 0, 0);
	}

	/**
	 * Determines whether every field lies within the boundaries given by the specified calendar.
	 *
	 * @param calendar the calendar to check against
	 * @return <code>true</code> if and only if this is a real point on the calendar
	 */
	public boolean isValid(GenesisCalendar calendar)
	{
		// Every month is taken to have daysPerMonth days.
		return year >= 1
			&& month >= 1 && month <= calendar.monthsPerYear()
			&& day >= 1 && day <= calendar.daysPerMonth()
			&& hour >= 0 && hour < calendar.hoursPerDay()
			&& minute >= 0 && minute < calendar.minutesPerHour()
			&& second >= 0 && second < calendar.secondsPerMinute()
			&& tick >= 0 && tick < calendar.ticksPerSecond();
	}

	/**
	 * Computes the 1-based day of the year described by this instance.
	 *
	 * @param calendar the calendar to resolve the day of the year against
	 * @return the day of the year, in <code>1..daysPerYear</code>
	 */
	public int dayOfYear(GenesisCalendar calendar)
	{
		// Fields are not checked. With 30-day months, month 3 day 5 gives 2 * 30 + 5 = 65.
		return (month - 1) * calendar.daysPerMonth() + day;
	}

	/**
	 * Formats the time of day as a clock reading, e.g. {@code "07:30"}.
	 *
	 * @return the clock reading (the tick is ignored)
	 */
	public String formatClock()
	{
		// %02d pads to at least two digits; wider values print in full.
		return "%02d:%02d".formatted(hour, minute);
	}

	/**
	 * Formats the date as an absolute calendar date, e.g. {@code "Y42-M02-D07"}.
	 *
	 * @return the date string (the time of day is ignored)
	 */
	public String formatDate()
	{
		return "Y%d-M%02d-D%02d".formatted(year, month, day);
	}

	/**
	 * Formats the time of day as a clock reading including seconds, e.g. {@code "07:30:10"}.
	 *
	 * @return the precise clock reading (the tick is ignored)
	 */
	public String formatClockWithSeconds()
	{
		return "%02d:%02d:%02d".formatted(hour, minute, second);
	}

	@Override
	public int compareTo(GenesisDateTime other)
	{
		// Field order gives time order only for two valid date-times on the same calendar. Record
		// equality covers the same seven fields, so this returns zero exactly when equals holds.
		int result = Integer.compare(this.year, other.year);
		if (result == 0) result = Integer.compare(this.month, other.month);
		if (result == 0) result = Integer.compare(this.day, other.day);
		if (result == 0) result = Integer.compare(this.hour, other.hour);
		if (result == 0) result = Integer.compare(this.minute, other.minute);
		if (result == 0) result = Integer.compare(this.second, other.second);
		if (result == 0) result = Integer.compare(this.tick, other.tick);
		return result;
	}

	@Override
	public String toString()
	{
		// Seconds are shown; the tick is not.
		return "Y%d-M%02d-D%02d %s".formatted(year, month, day, formatClockWithSeconds());
	}
}
