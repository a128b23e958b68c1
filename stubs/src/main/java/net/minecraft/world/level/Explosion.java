// Stand-in for Minecraft's Explosion: where a blast happened, how big it was and what set it off (see Level.explode).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class Explosion {
    private final @Nullable Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(@Nullable Entity source, Vec3 center, float radius) {
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public @Nullable Entity getDirectSourceEntity() {
        return source;
    }
}
