package com.brarora.core.season;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.Nullable;

/**
 * The early, middle or late part of a season.
 *
 * @see Season
 */
public enum SeasonPhase implements StringRepresentable
{
	EARLY("early"),
	MID("mid"),
	LATE("late");

	/**
	 * Shared with valuesView(), so callers must not write to it.
	 */
	private static final SeasonPhase[] VALUES = values();

	public static final Codec<SeasonPhase> CODEC = StringRepresentable.fromEnum(() -> VALUES);


	private final String serializedName;

	SeasonPhase(String serializedName)
	{
		this.serializedName = serializedName;
	}

	/**
	 * Returns the phase for a given position within a season.
	 *
	 * <p>The phases divide the season into three equal parts: <code>0..1/3</code> is <code>EARLY</code>,
	 * <code>1/3..2/3</code> is <code>MID</code>, and the rest is <code>LATE</code>. Values outside
	 * <code>0..1</code> are clamped.
	 *
	 * @param seasonProgress the position in the season, from <code>0</code> to <code>1</code>
	 * @return the sub-stage of the current season
	 */
	public static SeasonPhase at(float seasonProgress)
	{
		// Clamping to 0.9999 keeps progress 1.0 in LATE: 0.9999 * 3 floors to 2, whereas 1.0 * 3
		// would index past the array. Progress 0.5 gives 1.5, so MID. NaN passes through both
		// bounds and casts to 0, giving EARLY.
		int phaseIndex = (int) Math.floor(Math.max(0f, Math.min(0.9999f, seasonProgress)) * VALUES.length);
		return VALUES[phaseIndex];
	}

	/**
	 * Resolves a phase by its serialized name, ignoring letter case.
	 *
	 * @param name the phase name to resolve; may be <code>null</code> or empty
	 * @return the phase, or <code>null</code> if no phase matches
	 */
	@Nullable
	public static SeasonPhase byName(@Nullable String name)
	{
		if (name == null)
			return null;
		String normalized = name.toLowerCase(Locale.ROOT);
		for (SeasonPhase phase : VALUES)
		{
			if (phase.serializedName.equals(normalized))
				return phase;
		}
		return null;
	}

	public static SeasonPhase[] valuesView()
	{
		return VALUES;
	}

	/**
	 * @return the season progress at which this phase begins; always <code>0</code>, <code>1/3</code> or <code>2/3</code>
	 */
	public float startProgress()
	{
		// MID gives 1 / 3f, about 0.333.
		return ordinal() / (float) VALUES.length;
	}

	@Override
	public String getSerializedName()
	{
		return serializedName;
	}

	public String getTranslationKey()
	{
		return "season_phase.genesis_core." + serializedName;
	}

	/**
	 * Describes this phase of the given season as a translatable text.
	 *
	 * @param season the season the phase is part of
	 * @return a piece of text like "mid summer"
	 */
	public MutableComponent describe(Season season)
	{
		// For MID this reads the key "season_phase.genesis_core.mid.of", with the season's own
		// translated name as its argument.
		return Component.translatable(getTranslationKey() + ".of", Component.translatable(season.getTranslationKey()));
	}
}
