// Stand-in for Minecraft's LightningBolt: a strike that lives a few ticks; unless visual only, it sets the air it lands in on fire.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class LightningBolt extends Entity {
    /** Ticks the flash lasts. */
    private static final int LIFETIME = 8;

    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    protected boolean hasPhysics() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !visualOnly && !level().isClientSide()) {
            BlockPos at = blockPosition();
            if (level().getBlockState(at).isAir() && level().getBlockState(at.below()).blocksMotion()) {
                level().setBlock(at, Blocks.FIRE.defaultBlockState(), 3);
            }
        }
        if (tickCount >= LIFETIME) {
            discard();
        }
    }
}
