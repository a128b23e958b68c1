package com.brarora.core.season;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.time.GenesisTime;

import java.util.Arrays;

/**
 * Factories for common season providers.
 *
 * @see SeasonProvider
 */
public final class SeasonProviders
{
	private SeasonProviders() {}

	/**
	 * Splits the months of the year into equally sized groups, one per season, in season order.
	 */
	public static SeasonProvider equalQuarters()
	{
		return time -> {
			int monthsPerYear = time.calendar().monthsPerYear();
			int seasonCount = Season.valuesView().length;
			// map the zero-based month proportionally onto the season indices
			int seasonIndex = ((time.month() - 1) * seasonCount) / Math.max(1, monthsPerYear);
			// Caps months past monthsPerYear at WINTER. With fewer months than seasons, some
			// seasons never occur.
			return Season.byIndex(Math.min(seasonIndex, seasonCount - 1));
		};
	}

	/**
	 * Resolves the seasons from a fixed start month for each season.
	 *
	 * <p>Each season lasts until the next start month. For example, with the arguments
	 * <code>5, 8, 11, 2</code> spring begins in the fifth month and winter begins in the second month,
	 * so the first month still belongs to the winter of the previous year.
	 *
	 * @param calendar    the calendar to resolve the months of
	 * @param springStart the first month of the spring
	 * @param summerStart the first month of the summer
	 * @param autumnStart the first month of the autumn
	 * @param winterStart the first month of the winter
	 * @return the provider assigning a season to each month
	 * @throws IllegalArgumentException if any month number lies outside the months of <code>calendar</code>
	 */
	public static SeasonProvider byStartMonths(GenesisCalendar calendar, int springStart, int summerStart, int autumnStart, int winterStart)
	{
		int monthsPerYear = calendar.monthsPerYear();
		int[] starts = {springStart, summerStart, autumnStart, winterStart};
		for (int start : starts)
		{
			if (start < 1 || start > monthsPerYear)
				throw new IllegalArgumentException("Season start month " + start + " is outside 1.." + monthsPerYear);
		}
		// resolve every month of the year up front, so the provider itself stays a single table lookup
		Season[] byMonth = new Season[monthsPerYear];
		// If two seasons share a start month, that month keeps the later one in season order.
		for (int seasonIndex = 0; seasonIndex < starts.length; seasonIndex++)
			byMonth[starts[seasonIndex] - 1] = Season.byIndex(seasonIndex);
		// months before the first start month continue the season that starts last in the year;
		// every other unmarked month continues the season before it
		Season carry = findLastDefined(byMonth);
		for (int i = 0; i < byMonth.length; i++)
		{
			if (byMonth[i] == null)
				byMonth[i] = carry;
			else
				carry = byMonth[i];
		}
		Season[] table = Arrays.copyOf(byMonth, byMonth.length);
		return time -> {
			int month = time.month();
			// Months outside the calendar's range read as SPRING.
			return month >= 1 && month <= table.length ? table[month - 1] : Season.SPRING;
		};
	}

	private static Season findLastDefined(Season[] byMonth)
	{
		for (int i = byMonth.length - 1; i >= 0; i--)
		{
			if (byMonth[i] != null)
				return byMonth[i];
		}
		return Season.SPRING;
	}
}
