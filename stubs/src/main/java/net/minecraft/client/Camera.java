// Stand-in for Minecraft's Camera: where the view is for a frame, taken from the camera entity's
// eye, interpolated between its previous and current tick positions.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(Entity entity, float partialTick) {
        double x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        double y = entity.yo + (entity.getY() - entity.yo) * partialTick + entity.getEyeHeight();
        double z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        this.position = new Vec3(x, y, z);
    }

    public Vec3 getPosition() {
        return position;
    }
}
