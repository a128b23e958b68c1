package com.brarora.core.season;

import com.brarora.core.time.GenesisTime;

/**
 * Computes the season for a given point in time.
 *
 * <p>Ready-made providers are available in <code>SeasonProviders</code>:
 * <pre>{@code
 * SeasonProvider byMonth = SeasonProviders.byStartMonths(calendar, 3, 6, 9, 12);
 * }</pre>
 *
 * @see SeasonProviders
 */
@FunctionalInterface
public interface SeasonProvider
{
	/**
	 * Determines the season at the given point in time.
	 *
	 * @param time the instant for which to compute the season
	 * @return the season for the given point in time
	 */
	Season seasonAt(GenesisTime time);
}
