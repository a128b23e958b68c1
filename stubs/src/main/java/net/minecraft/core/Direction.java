// Stand-in for Minecraft's Direction: the six axis directions with their horizontal unit steps.
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, 0),
    UP(0, 0),
    NORTH(0, -1),
    SOUTH(0, 1),
    WEST(-1, 0),
    EAST(1, 0);

    // Horizontal directions by their 2D data value: south, west, north, east (clockwise from south).
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int stepX;
    private final int stepZ;

    Direction(int stepX, int stepZ) {
        this.stepX = stepX;
        this.stepZ = stepZ;
    }

    /** The horizontal direction with this 2D value, taken modulo 4. */
    public static Direction from2DDataValue(int value) {
        return BY_2D[Math.floorMod(value, 4)];
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
