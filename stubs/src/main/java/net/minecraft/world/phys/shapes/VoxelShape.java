// Stand-in for Minecraft's VoxelShape: a collision shape as a list of boxes in block units (empty = no collision).
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class VoxelShape {
    /** One box of the shape, coordinates inside the block from 0 to 1. */
    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        boolean isEmpty() {
            return maxX <= minX || maxY <= minY || maxZ <= minZ;
        }
    }

    private final List<Box> boxes;

    VoxelShape(List<Box> boxes) {
        this.boxes = boxes.stream().filter(box -> !box.isEmpty()).toList();
    }

    public List<Box> boxes() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
