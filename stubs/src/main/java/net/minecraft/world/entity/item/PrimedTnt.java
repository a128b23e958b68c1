// Stand-in for Minecraft's PrimedTnt: lit TNT that falls, counts its fuse down and explodes (server side) when it runs out.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class PrimedTnt extends Entity {
    /** Ticks from lighting to the blast when nobody sets another fuse. */
    public static final int DEFAULT_FUSE = 80;
    /** Blast radius of one charge. */
    public static final float EXPLOSION_RADIUS = 4.0F;

    private int fuse = DEFAULT_FUSE;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        this(EntityType.TNT, level);
        snapTo(x, y, z);
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    @Override
    public void tick() {
        super.tick();
        fuse--;
        if (fuse <= 0) {
            discard();
            if (!level().isClientSide()) {
                level().explode(this, getX(), getY() + getType().getHeight() / 16.0, getZ(), EXPLOSION_RADIUS);
            }
        }
    }
}
