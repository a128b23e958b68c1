// Stand-in for Minecraft's weather state: the server-wide rain/thunder flags and their timers, saved with the
// overworld's data. Levels ease their rain and thunder levels toward these flags.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class WeatherData extends SavedData {
    public static final Codec<WeatherData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("clear_weather_time", 0).forGetter(w -> w.clearWeatherTime),
            Codec.INT.optionalFieldOf("rain_time", 0).forGetter(w -> w.rainTime),
            Codec.INT.optionalFieldOf("thunder_time", 0).forGetter(w -> w.thunderTime),
            Codec.BOOL.optionalFieldOf("raining", false).forGetter(w -> w.raining),
            Codec.BOOL.optionalFieldOf("thundering", false).forGetter(w -> w.thundering)
    ).apply(instance, WeatherData::new));
    public static final SavedDataType<WeatherData> TYPE =
            new SavedDataType<>(Identifier.fromNamespaceAndPath("minecraft", "weather"), WeatherData::new, CODEC);

    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    private boolean raining;
    private boolean thundering;

    public WeatherData() {
    }

    private WeatherData(int clearWeatherTime, int rainTime, int thunderTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearWeatherTime;
        this.rainTime = rainTime;
        this.thunderTime = thunderTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public boolean isRaining() {
        return raining;
    }

    /** Thunder only counts while it rains. */
    public boolean isThundering() {
        return raining && thundering;
    }

    /**
     * Holds clear weather for {@code clearTime} ticks, or else sets rain (and thunder) for {@code weatherTime} ticks
     * before the timers take over again.
     */
    public void set(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = Math.max(0, clearTime);
        this.rainTime = Math.max(0, weatherTime);
        this.thunderTime = Math.max(0, weatherTime);
        this.raining = raining;
        this.thundering = thundering;
        setDirty();
    }

    /**
     * One tick of the weather cycle. A timer of 0 is unset: the next tick draws how long the current state lasts; when
     * a running timer reaches 0 its flag flips. A clear-weather hold keeps both flags off until it runs out.
     */
    public void tick(RandomSource random) {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = false;
            thundering = false;
            rainTime = 0;
            thunderTime = 0;
        } else {
            if (rainTime <= 0) {
                rainTime = raining ? 12_000 + random.nextInt(12_000) : 12_000 + random.nextInt(168_000);
            } else if (--rainTime == 0) {
                raining = !raining;
            }
            if (thunderTime <= 0) {
                thunderTime = thundering ? 3_600 + random.nextInt(12_000) : 12_000 + random.nextInt(168_000);
            } else if (--thunderTime == 0) {
                thundering = !thundering;
            }
        }
        setDirty();
    }
}
