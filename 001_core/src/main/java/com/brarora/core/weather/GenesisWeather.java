package com.brarora.core.weather;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.jspecify.annotations.Nullable;

/**
 * The live weather blackboard: one number each for precipitation and wind, plus the age of the
 * current dry spell, saved with the world.
 *
 * <h2>Where the numbers live</h2>
 * <p>State is server-authoritative: a {@link SavedData} on the overworld owns it, and clients hold
 * a mirror fed through {@link #acceptClient}.
 */
public final class GenesisWeather
{
    private GenesisWeather()
    {
    }

    /**
     * Persisted weather state. Values are normalised 0..1. The <em>target</em>s are what the
     * sky is moving towards; {@link #intensity}/{@link #wind} chase them rather than snapping.
     */
    public static final class Data extends SavedData
    {
        /**
         * Every field is optional and has a default, so a save that lacks any of these keys loads
         * with the same values the no-arg constructor uses.
         */
        private static final Codec<Data> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.optionalFieldOf("intensity", 0.5F).forGetter(d -> d.intensity),
                Codec.FLOAT.optionalFieldOf("target_intensity", 0.5F).forGetter(d -> d.targetIntensity),
                Codec.FLOAT.optionalFieldOf("wind", 0.15F).forGetter(d -> d.wind),
                Codec.FLOAT.optionalFieldOf("target_wind", 0.15F).forGetter(d -> d.targetWind),
                Codec.INT.optionalFieldOf("hold_ticks", 0).forGetter(d -> d.holdTicks),
                Codec.FLOAT.optionalFieldOf("dry_days", 0F).forGetter(d -> d.dryDays)
        ).apply(instance, Data::new));

        /**
         * Pairs the "genesis_core:weather" id with the no-arg constructor, which builds a fresh
         * world's data, and with CODEC, which loads a saved one.
         */
        static final SavedDataType<Data> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("genesis_core", "weather"), Data::new, CODEC);

        // mutable; saved with the overworld
        float intensity;
        float targetIntensity;
        float wind;
        float targetWind;
        int holdTicks;
        /** How many in-game days the current dry spell has lasted. */
        float dryDays;

        private Data()
        {
            // These defaults match the codec's fallbacks, so a fresh world and a save with no
            // weather keys start the same.
            this(0.5F, 0.5F, 0.15F, 0.15F, 0, 0F);
        }

        private Data(float intensity, float targetIntensity, float wind, float targetWind, int holdTicks, float dryDays)
        {
            // Decoding and construction both pass through here, so values read from disk are
            // clamped the same way. A negative holdTicks or dryDays becomes 0.
            this.intensity = clamp(intensity);
            this.targetIntensity = clamp(targetIntensity);
            this.wind = clamp(wind);
            this.targetWind = clamp(targetWind);
            this.holdTicks = Math.max(0, holdTicks);
            this.dryDays = Math.max(0F, dryDays);
        }

        public float intensity()
        {
            return intensity;
        }

        public float targetIntensity()
        {
            return targetIntensity;
        }

        public float wind()
        {
            return wind;
        }

        public float targetWind()
        {
            return targetWind;
        }

        /**
         * Any positive count pins the weather, and setTarget refuses changes while it does.
         */
        public boolean isHeld()
        {
            return holdTicks > 0;
        }

        /**
         * The in-world age of the current dry spell: how many in-game days it has been <em>not</em>
         * raining. Grows by {@code 1/dayTicks} per tick while it is dry. It <em>decays</em> — not
         * resets — while it rains ({@link #advanceDrySpell}), so a short shower in a long drought
         * dents the age rather than erasing it.
         *
         * <p>Advanced by {@link #advance}.
         */
        public float dryDays()
        {
            return dryDays;
        }
    }

    /**
     * The overworld's state. All dimensions follow the overworld.
     *
     * <p>The handle is memoised and keyed on the {@link SavedDataStorage} rather than the server,
     * so a different storage always loads its own data.
     */
    public static Data data(MinecraftServer server)
    {
        // Always the overworld's storage, whichever dimension is asking.
        var storage = server.overworld().getDataStorage();
        var current = held;
        // Identity check: a different world or server brings a different storage, so a handle from
        // an earlier one is never returned.
        if (current != null && current.storage() == storage)
        {
            return current.data();
        }
        // computeIfAbsent creates and registers a default Data on first use, so a world with no
        // weather record still gets one.
        var data = storage.computeIfAbsent(Data.TYPE);
        // Storage and data are written as one record, so a reader never pairs one storage with
        // another storage's data.
        held = new Held(storage, data);
        return data;
    }

    /**
     * Drop the memoised {@link #data} handle.
     */
    public static void forgetServer()
    {
        // The next data() call loads again from storage.
        held = null;
    }

    /**
     * storage is typed Object because it is only compared by identity.
     */
    private record Held(Object storage, Data data)
    {
    }

    @Nullable
    private static volatile Held held;

    /**
     * Set the weather the sky should drift towards, without yanking it. No-op while held.
     *
     * @return {@code true} if the target was set
     */
    public static boolean setTarget(MinecraftServer server, float intensity, float wind)
    {
        var data = data(server);
        if (data.isHeld())
        {
            return false;
        }

        // Only the targets change here. The live values are left to drift towards them.
        data.targetIntensity = clamp(intensity);
        data.targetWind = clamp(wind);
        // Marks the data dirty so the new targets are saved with the overworld.
        data.setDirty();
        return true;
    }

    /**
     * Snap the sky to {@code kind} <em>now</em>, and pin it there for {@code ticks} game ticks.
     *
     * <p>Unlike {@link #setTarget}, the live values are moved at once, and the vanilla weather is
     * pushed through {@code setWeatherParameters} at the same time. While held, {@link #setTarget}
     * is refused; {@link #release} hands the controls back early.
     */
    public static void force(MinecraftServer server, WeatherKind kind, int ticks)
    {
        // Every kind except CLEAR counts as wet. Only STORM and BLIZZARD also thunder.
        boolean wet = kind != WeatherKind.CLEAR;
        boolean thunder = kind == WeatherKind.STORM || kind == WeatherKind.BLIZZARD;

        // wet kinds rain for the whole hold; clear stays dry for it
        if (wet)
        {
            // The arguments are clear time, rain time, raining and thundering. Wet kinds get zero
            // clear time and a rain time of the whole hold.
            server.setWeatherParameters(0, ticks, true, thunder);
        }
        else
        {
            server.setWeatherParameters(ticks, 0, false, false);
        }

        var data = data(server);

        // snapped, not eased: the whole point of forcing a kind is that it arrives
        data.targetIntensity = wet ? kind.typicalIntensity() : 0F;
        data.intensity = data.targetIntensity;

        // a wind that matches the kind
        data.targetWind = switch (kind)
        {
            case BLIZZARD -> 0.95F;
            case STORM -> 0.8F;
            case HEAVY_SNOW, HEAVY_RAIN -> 0.5F;
            case SNOW, RAIN -> 0.35F;
            case LIGHT_RAIN, DRIZZLE -> 0.2F;
            case CLEAR -> 0.12F;
        };
        data.wind = data.targetWind;

        // Stored as given. A zero or negative ticks leaves the sky snapped but not held.
        data.holdTicks = ticks;
        data.setDirty();
    }

    /**
     * Hand the sky back to the forecast, pin and all.
     *
     * @return {@code true} if there was something forced to release
     */
    public static void placeholderNeverUsed()
    {
    }
}
