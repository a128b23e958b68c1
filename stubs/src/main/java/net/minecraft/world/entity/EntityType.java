// Stand-in for Minecraft's EntityType: a kind of entity with its size, eye height and a factory for new ones.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class EntityType<T extends Entity> {
    /** Makes a new entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Players are made by the server and client, never through create(). */
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 1.8F, 1.62F);
    public static final EntityType<Marker> MARKER = new EntityType<>("marker", Marker::new, 0.0F, 0.0F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("lightning_bolt", LightningBolt::new, 0.0F, 0.0F);
    public static final EntityType<PrimedTnt> TNT = new EntityType<>("tnt", PrimedTnt::new, 0.98F, 0.15F);
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("armor_stand", ArmorStand::new, 1.975F, 1.7775F);
    public static final EntityType<Sheep> SHEEP = new EntityType<>("sheep", Sheep::new, 1.3F, 1.235F);
    public static final EntityType<Mob> VILLAGER = new EntityType<>("villager", PlainMob::new, 1.95F, 1.62F);
    public static final EntityType<Mob> COW = new EntityType<>("cow", PlainMob::new, 1.4F, 1.3F);
    public static final EntityType<Mob> PIG = new EntityType<>("pig", PlainMob::new, 0.9F, 0.765F);
    public static final EntityType<Mob> CHICKEN = new EntityType<>("chicken", PlainMob::new, 0.7F, 0.644F);
    public static final EntityType<Mob> HORSE = new EntityType<>("horse", PlainMob::new, 1.6F, 1.52F);
    public static final EntityType<Mob> LLAMA = new EntityType<>("llama", PlainMob::new, 1.87F, 1.7765F);

    private final String id;
    private final @Nullable EntityFactory<T> factory;
    private final float height;
    private final float eyeHeight;

    private EntityType(String id, @Nullable EntityFactory<T> factory, float height, float eyeHeight) {
        this.id = id;
        this.factory = factory;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** A new entity of this type in the level, not yet added to it; null for types that cannot be made this way. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }

    /** The animals and villagers of the market crowd: mobs with no behaviour of their own. */
    private static final class PlainMob extends Mob {
        PlainMob(EntityType<Mob> type, Level level) {
            super(type, level);
        }
    }
}
