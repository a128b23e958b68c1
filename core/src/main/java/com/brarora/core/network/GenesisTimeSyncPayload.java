package com.brarora.core.network;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The Genesis time sent to the client: the tick counter, the calendar in force, the season,
 * the temperature offset, the season progress and whether the clock stands still.
 */
public record GenesisTimeSyncPayload(long totalTicks, GenesisCalendar calendar, Season season,
                                      float temperatureOffset, float seasonProgress, boolean paused)
        implements CustomPacketPayload {

    /**
     * Both sides must register this id for the payload to be recognized.
     */
    public static final Type<GenesisTimeSyncPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("genesis_core", "time_sync"));

    /**
     * Fields are written and read in this order. Changing the order or any codec changes the wire
     * format, so both sides need the same codec. VAR_LONG keeps small tick counts short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GenesisTimeSyncPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, GenesisTimeSyncPayload::totalTicks,
            GenesisCalendar.STREAM_CODEC, GenesisTimeSyncPayload::calendar,
            Season.STREAM_CODEC, GenesisTimeSyncPayload::season,
            ByteBufCodecs.FLOAT, GenesisTimeSyncPayload::temperatureOffset,
            ByteBufCodecs.FLOAT, GenesisTimeSyncPayload::seasonProgress,
            ByteBufCodecs.BOOL, GenesisTimeSyncPayload::paused,
            GenesisTimeSyncPayload::new
        );

    /** A snapshot of {@code time}, season and all. */
    public static GenesisTimeSyncPayload of(GenesisTime time, Season season, float temperatureOffset,
                                            float seasonProgress, boolean paused) {
        // Only the tick count and the calendar are kept from the time, and toTime rebuilds a
        // GenesisTime from them.
        return new GenesisTimeSyncPayload(time.totalTicks(), time.calendar(), season, temperatureOffset, seasonProgress, paused);
    }

    /** The time this payload carries. */
    public GenesisTime toTime() {
        return GenesisTime.of(calendar, totalTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
