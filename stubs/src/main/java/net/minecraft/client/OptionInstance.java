// Stand-in for Minecraft's OptionInstance: one client option's value with its allowed range;
// set() clamps integers into the range (out-of-range writes land on the nearest bound).
package net.minecraft.client;

import java.util.function.UnaryOperator;

public final class OptionInstance<T> {
    private final String key;
    private final UnaryOperator<T> validator;
    private T value;

    private OptionInstance(String key, T initial, UnaryOperator<T> validator) {
        this.key = key;
        this.validator = validator;
        this.value = validator.apply(initial);
    }

    public static OptionInstance<Integer> range(String key, int min, int max, int initial) {
        return new OptionInstance<>(key, initial, v -> Math.max(min, Math.min(max, v)));
    }

    public static OptionInstance<Boolean> bool(String key, boolean initial) {
        return new OptionInstance<>(key, initial, v -> v);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = validator.apply(value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
