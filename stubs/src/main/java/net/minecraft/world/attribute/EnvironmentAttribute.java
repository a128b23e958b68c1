// Stand-in for Minecraft's EnvironmentAttribute: a named value of the environment (sky colour, moon phase ...) with the
// value it has when no layer changes it.
package net.minecraft.world.attribute;

import net.minecraft.resources.Identifier;

public final class EnvironmentAttribute<T> {
    private final Identifier id;
    private final T defaultValue;

    public EnvironmentAttribute(Identifier id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
