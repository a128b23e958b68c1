// Stand-in for Minecraft's Marker: an invisible point entity that does nothing on its own (used as a camera).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Marker extends Entity {
    public Marker(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean hasPhysics() {
        return false;
    }
}
