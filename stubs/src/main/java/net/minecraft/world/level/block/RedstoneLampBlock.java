// Stand-in for Minecraft's RedstoneLampBlock: a lamp that gives full light while lit (switched by setting LIT).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class RedstoneLampBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RedstoneLampBlock(Properties properties) {
        super(properties.withProperty(LIT, false).lightLevel(state -> state.getValue(LIT) ? 15 : 0));
    }
}
