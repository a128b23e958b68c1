// Stand-in for Minecraft's EnumProperty: a block-state property over some constants of an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type, values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, type, List.of(values));
    }

    @Override
    public String getName(T value) {
        // Minecraft requires StringRepresentable; here other enums use their lowercased constant
        // name.
        return value instanceof StringRepresentable named ? named.getSerializedName() : value.name().toLowerCase(Locale.ROOT);
    }
}
