// Stand-in for Minecraft's GameRule: one named world rule with its default value and text form.
package net.minecraft.world.level.gamerules;

import java.util.function.Function;

public final class GameRule<T> {
    private final String id;
    private final T defaultValue;
    private final Function<String, T> parser;

    GameRule(String id, T defaultValue, Function<String, T> parser) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }

    public String id() {
        return id;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public T parse(String text) {
        return parser.apply(text);
    }

    @Override
    public String toString() {
        return id;
    }
}
