package com.brarora.core.world;

import com.brarora.core.calendar.GenesisCalendar;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Persisted Genesis calendar clock and optional calendar override.
 *
 * <p>The clock is stored under {@code absolute_genesis_tick}. An older {@code total_ticks} field is still
 * read (the larger of the two wins) but always written as {@code 0}.
 */
public final class GenesisWorldTimeData extends SavedData {

    /**
     * The current save id; LEGACY_TYPE below shares the codec under the older id.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("genesis_core", "world_time");

    public static final Codec<GenesisWorldTimeData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("absolute_genesis_tick", 0L).forGetter(d -> d.totalTicks),
            Codec.LONG
                    .optionalFieldOf("total_ticks", 0L)
                    .<GenesisWorldTimeData>forGetter(d -> 0L),
            GenesisCalendar.CODEC
                    .optionalFieldOf("calendar_override")
                    .forGetter(GenesisWorldTimeData::getCalendarOverride))
            .apply(
                    instance,
                    (absoluteTick, legacyTotalTicks, calendarOverride) -> new GenesisWorldTimeData(
                            absoluteTick, legacyTotalTicks, calendarOverride)));

    public static final SavedDataType<GenesisWorldTimeData> TYPE =
            new SavedDataType<>(ID, GenesisWorldTimeData::new, CODEC);

    /**
     * The save id used before the rename; read once to migrate an older world's clock.
     */
    public static final SavedDataType<GenesisWorldTimeData> LEGACY_TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("apocalypse_api", "world_time"), GenesisWorldTimeData::new, CODEC);

    /** Absolute, zero-based calendar tick from which date-time display derives. */
    private long totalTicks;

    /** Calendar used instead of the configured one, or {@code null} for none. */
    private @Nullable GenesisCalendar calendarOverride;

    private GenesisWorldTimeData(long absoluteTick, long legacyTotalTicks, Optional<GenesisCalendar> calendarOverride) {
        // Taking the larger of the two fields keeps a clock stored only under total_ticks.
        // Negative stored values become 0.
        this.totalTicks = Math.max(0L, Math.max(absoluteTick, legacyTotalTicks));
        this.calendarOverride = calendarOverride.orElse(null);
    }

    public GenesisWorldTimeData() {
        this(0L, 0L, Optional.empty());
    }

    public void copyFrom(GenesisWorldTimeData other) {
        // Marked dirty so the copied clock and override are written under the current id.
        this.totalTicks = other.totalTicks;
        this.calendarOverride = other.calendarOverride;
        setDirty();
    }

    public long getTotalTicks() {
        return totalTicks;
    }

    public void setTotalTicks(long totalTicks) {
        long clamped = Math.max(0L, totalTicks);
        // Dirty only on a real change, so an unchanged value is not rewritten.
        if (this.totalTicks != clamped) {
            this.totalTicks = clamped;
            setDirty();
        }
    }

    public Optional<GenesisCalendar> getCalendarOverride() {
        return Optional.ofNullable(calendarOverride);
    }

    public void setCalendarOverride(@Nullable GenesisCalendar calendar) {
        // Objects.equals also handles a null override on either side.
        if (!Objects.equals(calendarOverride, calendar)) {
            this.calendarOverride = calendar;
            setDirty();
        }
    }

    public long advance() {
        // No upper clamp is applied. Each call marks the data dirty.
        totalTicks += 1L;
        setDirty();
        return totalTicks;
    }
}
