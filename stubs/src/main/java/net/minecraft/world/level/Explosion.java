// Stand-in for Minecraft's Explosion: where a blast happened (see Level.explode).
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public final class Explosion {
    private final Vec3 center;

    public Explosion(Vec3 center) {
        this.center = center;
    }

    public Vec3 center() {
        return center;
    }
}
