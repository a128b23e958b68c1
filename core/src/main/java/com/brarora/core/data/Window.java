package com.brarora.core.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.Mth;

/**
 * A trapezoid laid along an axis: full between {@code low} and {@code high},
 * fading to nothing over {@code fade} on either side.
 */
public record Window(float low, float high, float fade) {

    /**
     * fade must be non-negative and defaults to 0, which gives a window with hard edges.
     */
    public static final Codec<Window> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                    Codec.FLOAT.fieldOf("low").forGetter(Window::low),
                    Codec.FLOAT.fieldOf("high").forGetter(Window::high),
                    Codec.floatRange(0, Float.MAX_VALUE).optionalFieldOf("fade", 0f).forGetter(Window::fade))
            .apply(i, Window::new));

    /**
     * low equal to high is allowed and gives a window of a single point.
     */
    public Window {
        if (low > high) {
            throw new IllegalArgumentException("window low " + low + " is above high " + high);
        }
    }

    /** 1 inside the window, falling off linearly across {@code fade} outside it. */
    public float weight(float sample) {
        if (sample >= low && sample <= high) return 1f;
        // A zero fade means a hard edge, and it also keeps the division below from dividing by
        // zero.
        if (fade <= 0f) return 0f;
        // Example: low 10, high 20, fade 5, sample 22 gives distance 2 and weight 0.6. Any sample
        // 25 or above gives 0.
        float distance = sample < low ? low - sample : sample - high;
        return Mth.clamp(1f - distance / fade, 0f, 1f);
    }
}
