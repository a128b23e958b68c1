// Stand-in for Minecraft's Entity: a thing in a level with position, rotation and motion; the level ticks it.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /** Downward speed gained per tick while falling, in blocks per tick. */
    private static final double GRAVITY = 0.04;
    /** Share of the motion kept from one tick to the next. */
    private static final double DRAG = 0.98;

    private final EntityType<?> type;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    /** Position and rotation at the start of the current tick, for interpolation. */
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    /** Ticks lived. */
    public int tickCount;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves there at once, with no interpolation from the old place. */
    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
        snapTo(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Entities make no sound here, so there is nothing to silence. */
    public void setSilent(boolean silent) {
    }

    /** Eye height above the feet, from the entity's type. */
    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    /** Whether the block at the feet holds water. */
    public boolean isInWater() {
        return level.getFluidState(blockPosition()) == FluidState.WATER;
    }

    public boolean isInWaterOrRain() {
        return isInWater() || isInRain();
    }

    /** Rain (not snow) falls at the feet or the head: it rains, the sky is open there and the biome rains. */
    private boolean isInRain() {
        if (!level.isRaining()) {
            return false;
        }
        BlockPos feet = blockPosition();
        return rainsAt(feet) || rainsAt(BlockPos.containing(x, y + type.getHeight(), z));
    }

    private boolean rainsAt(BlockPos pos) {
        return level.canSeeSky(pos)
                && level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.RAIN;
    }

    /** Removes the entity; the level drops it on its next tick. */
    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** One game tick: remembers the old pose, then falls and moves by the motion unless the entity has no physics. */
    public void tick() {
        xOld = xo = x;
        yOld = yo = y;
        zOld = zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (!hasPhysics()) {
            return;
        }
        Vec3 motion = noGravity ? deltaMovement : deltaMovement.add(0, -GRAVITY, 0);
        if (motion.equals(Vec3.ZERO)) {
            return;
        }
        double nx = x + motion.x;
        double ny = y + motion.y;
        double nz = z + motion.z;
        BlockPos below = BlockPos.containing(nx, ny, nz);
        if (motion.y < 0 && level.getBlockState(below).blocksMotion()) {
            // Landed: stand on top of the block and stop falling.
            ny = Mth.floor(ny) + 1;
            motion = new Vec3(motion.x, 0, motion.z);
        }
        setPos(nx, ny, nz);
        setDeltaMovement(new Vec3(motion.x * DRAG, motion.y * DRAG, motion.z * DRAG));
    }

    /** Whether tick() moves the entity; players are moved by whoever controls them, markers never. */
    protected boolean hasPhysics() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " at " + Math.round(x * 100) / 100.0 + ", "
                + Math.round(y * 100) / 100.0 + ", " + Math.round(z * 100) / 100.0 + "]";
    }
}
