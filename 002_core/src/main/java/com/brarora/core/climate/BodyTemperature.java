package com.brarora.core.climate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/**
 * What a person feels, which is not the weather.
 *
 * <p>The work here is a budget: take what the air is doing, add what the armour does,
 * add what the nearby light sources are doing, subtract for being wet, and only then ask
 * whether the person is cold.
 *
 * <p>Pure arithmetic over an entity. It reads armour slots and light; it writes nothing.
 * The state machine is a pure function in {@link #stateAt}.
 */
public final class BodyTemperature {

    /** Becomes cold at or below this. */
    public static final float COLD_ENTER = -2f;

    /** Does not stop being cold until it is this warm. The gap keeps the reading from flickering. */
    public static final float COLD_EXIT = 4f;

    /** Becomes hot at or above this. */
    public static final float HOT_ENTER = 36f;

    /** Does not stop being hot until it is this cool. */
    public static final float HOT_EXIT = 30f;

    /** Warmth one insulating armour piece adds, in °C. */
    private static final float INSULATING_WARMTH = 2.5f;

    /** Warmth any other armour piece adds, in °C. */
    private static final float ARMOUR_WARMTH = 1f;

    /** Tag for armour that counts as insulating. */
    public static final TagKey<Item> INSULATING = TagKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("genesis_core", "insulating_armour"));

    /** Warmth at full block light, in °C. */
    private static final float LIGHT_WARMTH = 10f;

    /** Block light at or below this gives no warmth. */
    private static final int LIGHT_FLOOR = 2;

    /** Standing in water costs this many °C of warmth. */
    private static final float WET_CHILL = 6f;

    private BodyTemperature() {
    }

    /** Air temperature plus armour and nearby heat, minus the chill of being wet, in °C. */
    public static float apparent(LivingEntity entity) {
        Level level = entity.level();
        BlockPos pos = entity.blockPosition();
        // For example, air at 0 °C, two insulating pieces (+5), block light 15 (+10) and standing
        // in water (-6) give 9 °C.
        return GenesisTemperature.at(level, pos)
                + insulation(entity)
                + nearbyHeat(level, pos)
                - wetChill(entity);
    }

    /** The entity's next state, given the previous one. */
    public static State stateFor(LivingEntity entity, State previous) {
        return stateAt(apparent(entity), previous);
    }

    /**
     * @param degrees  apparent temperature, in °C
     * @param previous the last reading, which is most of the answer
     */
    public static State stateAt(float degrees, State previous) {
        return switch (previous) {
            // Cold is tested first. COLD_ENTER is below HOT_ENTER, so the two can never both hold.
            case NEUTRAL -> degrees <= COLD_ENTER
                    ? State.COLD
                    : degrees >= HOT_ENTER ? State.HOT : State.NEUTRAL;
            // On leaving COLD, the reading is re-judged as NEUTRAL, so a jump from -5 straight to
            // 40 lands in HOT in one step. The recursion is one level deep, because NEUTRAL never
            // recurses.
            case COLD -> degrees >= COLD_EXIT ? stateAt(degrees, State.NEUTRAL) : State.COLD;
            case HOT -> degrees <= HOT_EXIT ? stateAt(degrees, State.NEUTRAL) : State.HOT;
        };
    }

    /** How far past the threshold a temperature is, in {@code [0, 1]}. */
    public static float severity(float degrees, State state) {
        return switch (state) {
            case NEUTRAL -> 0f;
            // While still COLD between COLD_ENTER and COLD_EXIT the numerator is negative and
            // clamps to 0. Severity is full at -27 °C and 0.5 at -14.5 °C.
            case COLD -> clamp01((COLD_ENTER - degrees) / 25f);
            // Full at 48 °C; 42 °C gives 0.5.
            case HOT -> clamp01((degrees - HOT_ENTER) / 12f);
        };
    }

    /** Warmth the humanoid armour slots add, in °C. Plain armour adds a little; insulating adds more. */
    public static float insulation(LivingEntity entity) {
        float warmth = 0f;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only the four humanoid armour slots count, so the most armour can add is 4 × 2.5 =
            // 10 °C.
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                continue;
            }
            ItemStack worn = entity.getItemBySlot(slot);
            if (worn.isEmpty()) {
                continue;
            }
            warmth += worn.is(INSULATING) ? INSULATING_WARMTH : ARMOUR_WARMTH;
        }
        return warmth;
    }

    /** Warmth from block light above the floor, growing with the square of the light. */
    public static float nearbyHeat(Level level, BlockPos pos) {
        int light = level.getBrightness(LightLayer.BLOCK, pos);
        if (light <= LIGHT_FLOOR) {
            return 0f;
        }
        // Light 15 gives a fraction of 1 and 10 °C. Light 8 gives 6/13 ≈ 0.46, which squared is ≈
        // 0.21, or about 2.1 °C.
        float fraction = (float) (light - LIGHT_FLOOR) / (15 - LIGHT_FLOOR);
        return LIGHT_WARMTH * fraction * fraction;
    }
    /** Being wet is being colder; rain chills less than water. */
    public static float wetChill(LivingEntity entity) {
        // Water is tested first because being in water also counts as in water or rain. Rain alone
        // costs 3.6 °C.
        if (entity.isInWater()) {
            return WET_CHILL;
        }
        return entity.isInWaterOrRain() ? WET_CHILL * 0.6f : 0f;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    public enum State {NEUTRAL, COLD, HOT}
}
