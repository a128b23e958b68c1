// Stand-in for Minecraft's BlockStateProperties: the shared block-state properties the stand-in blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** Burning or switched on: torches, campfires, lamps. */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    /** Open doors, trapdoors and gates. */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    /** Sixteen-step rotation of standing signs and banners. */
    public static final IntegerProperty ROTATION_16 = IntegerProperty.create("rotation", 0, 15);
    /** Which horizontal way a block such as a chest faces. */
    public static final EnumProperty<Direction> HORIZONTAL_FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    private BlockStateProperties() {
    }
}
