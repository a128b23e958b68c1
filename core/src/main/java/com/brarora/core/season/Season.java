package com.brarora.core.season;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * The four seasons of a GENESIS year.
 *
 * <p>Which season belongs to which point in time is decided by a <code>SeasonProvider</code>.
 *
 * @see SeasonPhase
 * @see SeasonProvider
 */
public enum Season implements StringRepresentable
{
	SPRING("spring"),
	SUMMER("summer"),
	AUTUMN("autumn"),
	WINTER("winter");

	/**
	 * Cached because values() returns a new array on each call. valuesView() hands out this same
	 * array, so callers must never write to it.
	 */
	private static final Season[] VALUES = values();

	public static final Codec<Season> CODEC = StringRepresentable.fromEnum(() -> VALUES);

	/**
	 * Encodes the ordinal, so reordering the constants changes the network format. An unknown id
	 * decodes to SPRING through byIndex.
	 */
	public static final StreamCodec<ByteBuf, Season> STREAM_CODEC = ByteBufCodecs.idMapper(Season::byIndex, Enum::ordinal);


	private final String serializedName;
	private final String translationKey;

	Season(String serializedName)
	{
		this.serializedName = serializedName;
		this.translationKey = "season.genesis_core." + serializedName;
	}

	/**
	 * Resolves a season by its ordinal index.
	 *
	 * @param index the index of the season
	 * @return the season, or {@link #SPRING} if the index is out of range
	 */
	public static Season byIndex(int index)
	{
		return index >= 0 && index < VALUES.length ? VALUES[index] : SPRING;
	}

	/**
	 * Resolves a season from its serialized name, ignoring letter case.
	 *
	 * @param name the serialized name to resolve; may be <code>null</code> or empty
	 * @return the season, or <code>null</code> if no season matches
	 */
	public static Season byName(String name)
	{
		if (name == null)
			return null;
		// Locale.ROOT keeps case folding independent of the default locale, which could otherwise
		// change how letters such as "I" lower-case.
		String normalized = name.toLowerCase(Locale.ROOT);
		for (Season season : VALUES)
		{
			if (season.serializedName.equals(normalized))
				return season;
		}
		return null;
	}

	public static Season[] valuesView()
	{
		return VALUES;
	}

	@Override
	public String getSerializedName()
	{
		return serializedName;
	}

	public String getTranslationKey()
	{
		return translationKey;
	}

	/**
	 * @return the season that follows this one (wrapping from winter back to spring)
	 */
	public Season next()
	{
		// WINTER has ordinal 3, and (3 + 1) % 4 = 0 gives SPRING.
		return VALUES[(ordinal() + 1) % VALUES.length];
	}
}
