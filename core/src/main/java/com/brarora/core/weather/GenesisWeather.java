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
 * Central store for the weather intensity, wind and dry spell.
 *
 * <p>Producers publish a desired weather state through {@link #setTarget} or {@link #force};
 * {@link #advance} eases the live values toward their targets. Readers use {@link #intensity},
 * {@link #wind}, {@link #dryDays} or {@link #at}; on the server these read the persisted data,
 * on the client a mirror filled by {@link #acceptClient}.
 *
 * <p>All state is persisted per save on the overworld's data storage.
 */
public final class GenesisWeather {
    /** How many times faster the dry spell shrinks while wet than it grows while dry. */
    private static final float RAIN_RECOVERY = 8.0F;

    /**
     * Static holder only; it is never instantiated.
     */
    private GenesisWeather() {
    }

    /**
     * Persisted weather state. {@code intensity} is the live value the world actually has;
     * {@code targetIntensity} is where it is headed. {@link #holdTicks} counts the ticks left on
     * a forced hold; {@link #dryDays} is the length of the current dry spell in days.
     */
    public static final class Data extends SavedData {
        /**
         * Every field is optional, with the same defaults as the no-arg constructor, so a save
         * missing keys loads with neutral weather.
         */
        private static final Codec<Data> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.optionalFieldOf("intensity", 0.5F).forGetter(data -> data.intensity),
                Codec.FLOAT.optionalFieldOf("target_intensity", 0.5F).forGetter(data -> data.targetIntensity),
                Codec.FLOAT.optionalFieldOf("wind", 0.15F).forGetter(data -> data.wind),
                Codec.FLOAT.optionalFieldOf("target_wind", 0.15F).forGetter(data -> data.targetWind),
                Codec.INT.optionalFieldOf("hold_ticks", 0).forGetter(data -> data.holdTicks),
                Codec.FLOAT.optionalFieldOf("dry_days", 0F).forGetter(data -> data.dryDays)
        ).apply(instance, (intensity, targetIntensity, wind, targetWind, holdTicks, dryDays) ->
                new Data(intensity, targetIntensity, wind, targetWind, holdTicks, dryDays)));

        /**
         * Data::new (the no-arg constructor) supplies a fresh store when the save has none.
         */
        static final SavedDataType<Data> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("genesis_core", "weather"),
                Data::new,
                CODEC
        );

        float intensity;
        float targetIntensity;
        float wind;
        float targetWind;
        int holdTicks;
        float dryDays;

        private Data() {
            this(0.5F, 0.5F, 0.15F, 0.15F, 0, 0F);
        }

        private Data(float intensity, float targetIntensity, float wind, float targetWind, int holdTicks, float dryDays) {
            // Loaded values go through the same clamping as live writes, so NaN or out-of-range
            // saved data becomes 0 to 1.
            this.intensity = clamp(intensity);
            this.targetIntensity = clamp(targetIntensity);
            this.wind = clamp(wind);
            this.targetWind = clamp(targetWind);
            // A negative saved hold reads as not held.
            this.holdTicks = Math.max(0, holdTicks);
            this.dryDays = Math.max(0F, dryDays);
        }

        /** The weather intensity the world has now, 0 to 1. */
        public float intensity() { return intensity; }
        /** Where {@link #intensity()} is easing toward. */
        public float targetIntensity() { return targetIntensity; }
        /** The live wind strength, 0 (calm) to 1. */
        public float wind() { return wind; }
        /** Where {@link #wind()} is easing toward. */
        public float targetWind() { return targetWind; }
        /** Whether a forced weather is still being held, blocking {@link GenesisWeather#setTarget}. */
        public boolean isHeld() { return holdTicks > 0; }
        /**
         * The length of the current dry spell, in days: it grows while dry and shrinks
         * (faster) while wet, never dropping below {@code 0}.
         */
        public float dryDays() { return dryDays; }
    }

    /**
     * The (created on demand) weather data for this server's world — always the overworld's.
     *
     * <p>The handle is memoised and keyed on the {@link SavedDataStorage} rather than the server,
     * so a different storage always loads its own data.
     */
    public static Data data(MinecraftServer server) {
        // Always the overworld, so every dimension of the server shares one weather state.
        var storage = server.overworld().getDataStorage();
        var current = held;
        // Identity check: a different world or server brings a different storage, so a handle from
        // an earlier one is never returned.
        if (current != null && current.storage() == storage) {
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
    public static void forgetServer() {
        // The next data() call loads again from storage.
        held = null;
    }

    /**
     * storage is typed Object because it is only compared by identity.
     */
    private record Held(Object storage, Data data) {
    }

    @Nullable
    private static volatile Held held;

    /**
     * Steers the weather the world is easing toward and marks the store dirty. Does nothing and
     * returns {@code false} while {@link Data#isHeld() held}.
     */
    public static boolean setTarget(MinecraftServer server, float intensity, float wind) {
        Data data = data(server);
        // While held, the targets are left untouched and the store is not marked dirty.
        if (data.isHeld()) return false;

        data.targetIntensity = clamp(intensity);
        data.targetWind = clamp(wind);
        data.setDirty();
        return true;
    }

    /**
     * Snaps the weather to {@code kind} and holds it for {@code holdTicks}. Vanilla weather is
     * applied immediately too.
     */
    public static void force(MinecraftServer server, WeatherKind kind, int holdTicks) {
        // Snow kinds also count as raining for vanilla. Only STORM and BLIZZARD bring thunder.
        boolean raining = kind != WeatherKind.CLEAR;
        boolean thundering = kind == WeatherKind.STORM || kind == WeatherKind.BLIZZARD;

        if (raining) {
            // Vanilla precipitation runs for the hold length with no clear time before it.
            server.setWeatherParameters(0, holdTicks, true, thundering);
        } else {
            server.setWeatherParameters(holdTicks, 0, false, false);
        }

        Data data = data(server);
        // Live and target values are set together, so advance has no gap to ease across.
        data.intensity = raining ? kind.typicalIntensity() : 0F;
        data.targetIntensity = data.intensity;
        // Each forced kind gets a fixed wind strength for the hold.
        data.targetWind = switch (kind) {
            case BLIZZARD -> 0.95F;
            case STORM -> 0.8F;
            case HEAVY_RAIN, HEAVY_SNOW -> 0.5F;
            case RAIN, SNOW -> 0.35F;
            case LIGHT_RAIN, DRIZZLE -> 0.2F;
            case CLEAR -> 0.12F;
        };
        data.wind = data.targetWind;
        // A holdTicks of 0 or less snaps the weather without holding it, so setTarget can steer it
        // at once.
        data.holdTicks = holdTicks;
        data.setDirty();
    }

    /** Releases a forced hold. Returns whether one was held. */
    public static boolean release(MinecraftServer server) {
        Data data = data(server);
        boolean held = data.isHeld();
        // The store is marked dirty even when nothing was held.
        data.holdTicks = 0;
        data.setDirty();
        return held;
    }

    /**
     * Server tick: ease intensity and wind toward their targets, age the hold, and advance the
     * dry spell, where {@code dayTicks} is the number of ticks that make up one day.
     */
    public static void advance(Data data, float intensityEase, float windEase, boolean wet, long dayTicks) {
        // New values are computed into locals first, so the check below can compare them with the
        // stored ones.
        float intensity = approach(data.intensity, data.targetIntensity, intensityEase);
        float wind = approach(data.wind, data.targetWind, windEase);
        // One tick of hold is used up per call. The hold ends after holdTicks calls.
        if (data.holdTicks > 0) {
            data.holdTicks--;
        }

        float dryDays = advanceDrySpell(data, wet, dayTicks);
        // The store is only dirtied when a live value or the dry spell actually moved. A hold
        // decrement on its own does not dirty it.
        if (intensity != data.intensity || wind != data.wind || dryDays != data.dryDays) {
            data.intensity = intensity;
            data.wind = wind;
            data.dryDays = dryDays;
            data.setDirty();
        }
    }

    /**
     * The dry-spell clock: one day of dryness gained per {@code dayTicks} ticks without rain,
     * and {@link #RAIN_RECOVERY} days lost per {@code dayTicks} ticks of rain.
     */
    private static float advanceDrySpell(Data data, boolean wet, long dayTicks) {
        // Per-tick change expressed in days.
        float perTick = 1F / Math.max(1L, dayTicks);
        // With dayTicks = 24000, a dry tick adds about 0.0000417 days and a wet tick removes 8
        // times that. A dayTicks of 0 or less is treated as 1.
        if (!wet) {
            return data.dryDays + perTick;
        }
        // The dry spell is floored at 0, so a long wet period cannot bank negative dryness.
        return Math.max(0F, data.dryDays - perTick * RAIN_RECOVERY);
    }

    /** Eases {@code value} toward {@code target} by {@code ease} of the remaining gap, snapping when close enough. */
    private static float approach(float value, float target, float ease) {
        // Without the 0.002 snap the approach is only asymptotic and never reaches the target.
        // With ease 0.1, going from 0 toward 1 gives 0.1, then 0.19, then 0.271. An ease of 0
        // moves nothing until the gap is within the snap.
        return Math.abs(target - value) < 0.002F ? target : value + (target - value) * ease;
    }

    /*
     * Client-side mirror of the server weather, filled by acceptClient.
     */
    private static volatile float clientIntensity = 0.5F;
    /**
     * Volatile only makes each write visible across threads. The three fields are written
     * separately, so a reader may briefly see values from two different broadcasts.
     */
    private static volatile float clientWind = 0.15F;
    private static volatile float clientDryDays = 0F;

    /** Applies a server weather broadcast on the client. */
    public static void acceptClient(float intensity, float wind, float dryDays) {
        // Incoming values get the same clamping the server store applies.
        clientIntensity = clamp(intensity);
        clientWind = clamp(wind);
        clientDryDays = Math.max(0F, dryDays);
    }

    /** Drops back to neutral weather, e.g. on leaving the world. */
    public static void clearClient() {
        // These match the defaults of a fresh Data.
        clientIntensity = 0.5F;
        clientWind = 0.15F;
        clientDryDays = 0F;
    }

    /** The live weather intensity as {@code level} experiences it: authoritative server-side. */
    public static float intensity(Level level) {
        @Nullable MinecraftServer server = level.getServer();
        // A client-side level, or one with no server, reads the mirror instead of the saved data.
        if (level.isClientSide() || server == null) {
            return clientIntensity;
        }
        return data(server).intensity;
    }

    /**
     * The live wind strength as {@code level} experiences it: authoritative server-side,
     * mirrored on clients. {@code 0} is dead calm.
     */
    public static float wind(Level level) {
        @Nullable MinecraftServer server = level.getServer();
        if (level.isClientSide() || server == null) {
            return clientWind;
        }
        return data(server).wind;
    }

    /**
     * The length of the current dry spell as {@code level} experiences it: authoritative
     * server-side, mirrored on clients.
     */
    public static float dryDays(Level level) {
        @Nullable MinecraftServer server = level.getServer();
        if (level.isClientSide() || server == null) {
            return clientDryDays;
        }
        return data(server).dryDays;
    }

    /** The resolved weather at {@code pos} in {@code level}. */
    public static LocalWeather at(Level level, BlockPos pos) {
        // Intensity and wind are read separately from the same source as this level.
        return LocalWeather.of(level, pos, intensity(level), wind(level));
    }

    /** Clamps to 0–1, collapsing any non-finite value to 0. */
    static float clamp(float value) {
        // For example, 1.3 becomes 1 and -0.2 becomes 0. NaN and infinities fail isFinite and
        // become 0.
        return Float.isFinite(value) ? Mth.clamp(value, 0F, 1F) : 0F;
    }
}
