// Stand-in for Minecraft's BannerBlock: a standing banner in one of sixteen rotations (its colour is in its registry name).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BannerBlock extends Block {
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

    public BannerBlock(Properties properties) {
        super(properties.withProperty(ROTATION, 0));
    }
}
