/*
 * Describes a configurable in-game calendar as six positive unit counts and derives tick lengths
 * for each unit from them. Values enter through the constructor, the map-based CODEC or the
 * network STREAM_CODEC, and the first two reject anything below 1. That lets every derived method
 * divide by the fields without checking for zero. Units shorter than a day are derived top down
 * from ticksPerDay with truncating division. Month and year lengths multiply upward in long
 * arithmetic.
 */
package com.brarora.core.calendar;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GenesisCalendar(int ticksPerDay, int secondsPerMinute, int minutesPerHour, int hoursPerDay, int daysPerMonth, int monthsPerYear) {

    public static final GenesisCalendar DEFAULT = new GenesisCalendar(14400, 60, 60, 24, 30, 12);

    /**
     * The keys are snake_case, and intRange(1, MAX_VALUE) makes decoding fail on zero or negative
     * values before the constructor is reached.
     */
    public static final Codec<GenesisCalendar> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            positiveInt("ticks_per_day").forGetter(GenesisCalendar::ticksPerDay),
            positiveInt("seconds_per_minute").forGetter(GenesisCalendar::secondsPerMinute),
            positiveInt("minutes_per_hour").forGetter(GenesisCalendar::minutesPerHour),
            positiveInt("hours_per_day").forGetter(GenesisCalendar::hoursPerDay),
            positiveInt("days_per_month").forGetter(GenesisCalendar::daysPerMonth),
            positiveInt("months_per_year").forGetter(GenesisCalendar::monthsPerYear)
    ).apply(instance, GenesisCalendar::new));

    /**
     * Writes the six fields as VarInts in declaration order; decoding goes through the canonical
     * constructor, so an invalid value read from the buffer throws IllegalArgumentException.
     */
    public static final StreamCodec<ByteBuf, GenesisCalendar> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            GenesisCalendar::ticksPerDay,
            ByteBufCodecs.VAR_INT,
            GenesisCalendar::secondsPerMinute,
            ByteBufCodecs.VAR_INT,
            GenesisCalendar::minutesPerHour,
            ByteBufCodecs.VAR_INT,
            GenesisCalendar::hoursPerDay,
            ByteBufCodecs.VAR_INT,
            GenesisCalendar::daysPerMonth,
            ByteBufCodecs.VAR_INT,
            GenesisCalendar::monthsPerYear,
            GenesisCalendar::new
    );

    public GenesisCalendar {
        require(ticksPerDay, "ticksPerDay");
        require(secondsPerMinute, "secondsPerMinute");
        require(minutesPerHour, "minutesPerHour");
        require(hoursPerDay, "hoursPerDay");
        require(daysPerMonth, "daysPerMonth");
        require(monthsPerYear, "monthsPerYear");
    }

    private static MapCodec<Integer> positiveInt(String name) {
        return Codec.intRange(1, Integer.MAX_VALUE).fieldOf(name);
    }

    private static void require(int value, String name) {
        if (value < 1) throw new IllegalArgumentException(name + " must be at least 1, got " + value);
    }

    public double dayFraction(long absoluteTick) {
        // floorMod keeps the result in [0, ticksPerDay) even for negative ticks: with 14400 ticks
        // per day, tick -3600 gives 10800 and a fraction of 0.75.
        long into = Math.floorMod(absoluteTick, (long) ticksPerDay);
        return (double) into / ticksPerDay;
    }

    public long dayIndex(long absoluteTick) {
        // floorDiv rounds toward negative infinity, so tick -3600 falls on day -1 rather than day
        // 0, consistent with dayFraction.
        return Math.floorDiv(absoluteTick, (long) ticksPerDay);
    }

    /**
     * Each finer unit truncates and is floored at 1 tick; with DEFAULT an hour is 600 ticks, a
     * minute 10, and a second 10 / 60 = 0 raised to 1, so 60 seconds span 60 ticks rather than a
     * minute's 10.
     */
    public long ticksPerHour() {
        return Math.max(1L, ticksPerDay / hoursPerDay);
    }

    public long ticksPerSecond() {
        return Math.max(1L, ticksPerMinute() / secondsPerMinute);
    }

    public long ticksPerMinute() {
        return Math.max(1L, ticksPerHour() / minutesPerHour);
    }

    public long ticksPerMonth() {
        // The long cast keeps the product from overflowing int; DEFAULT gives 432000 ticks per
        // month and 5184000 per year.
        return (long) ticksPerDay * daysPerMonth;
    }

    public long ticksPerYear() {
        return ticksPerMonth() * monthsPerYear;
    }

    public int daysPerYear() {
        return daysPerMonth * monthsPerYear;
    }
}
