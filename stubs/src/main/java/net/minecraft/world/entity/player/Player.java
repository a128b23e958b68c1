// Stand-in for Minecraft's Player: the living entity a person controls (ServerPlayer on the server, LocalPlayer on the client).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    /** Players move only where their controller puts them; the level's tick does not make them fall. */
    @Override
    protected boolean hasPhysics() {
        return false;
    }
}
