// Stand-in for Brigadier's DoubleArgumentType: a double within inclusive bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Only this lower-bounded factory exists here, whereas Brigadier also offers doubleArg() with
     * no bounds and doubleArg(min, max).
     */
    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min, Double.MAX_VALUE);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        if (value < minimum) {
            reader.setCursor(start);
            throw BuiltInExceptions.DOUBLE_TOO_LOW.createWithContext(reader, minimum, value);
        }
        if (value > maximum) {
            reader.setCursor(start);
            throw BuiltInExceptions.DOUBLE_TOO_HIGH.createWithContext(reader, maximum, value);
        }
        return value;
    }
}
