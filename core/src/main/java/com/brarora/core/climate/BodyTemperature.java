package com.brarora.core.climate;

import com.brarora.core.climate.thermal.ThermalEnvironment;
import com.brarora.core.climate.thermal.ThermalReading;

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
 * The arithmetic of {@link ThermalEnvironment}'s ambient reading: state stepping, severity
 * normalisation, armour insulation and the live shelter terms.
 */
public final class BodyTemperature {

    /** Hypothermia onset (apparent °C). */
    public static final float COLD_ENTER = -2.0F;
    /** Recovery point for {@link State#COLD} (apparent °C). */
    public static final float COLD_EXIT = 4.0F;
    /** Hyperthermia onset (apparent °C). */
    public static final float HOT_ENTER = 36.0F;
    /** Recovery point for {@link State#HOT} (apparent °C). */
    public static final float HOT_EXIT = 30.0F;

    /** Warmth granted by one piece of {@linkplain #INSULATING insulating armour}. */
    private static final float INSULATING_WARMTH = 2.5F;
    /**
     * Warmth of any non-empty armour piece outside the insulating tag.
     */
    private static final float ARMOUR_WARMTH = 1.0F;

    /**
     * Tag listing insulating armour: anything worn here holds the ambient reading up by
     * {@value #INSULATING_WARMTH} °C per piece.
     */
    public static final TagKey<Item> INSULATING =
            TagKey.create(
                    Registries.ITEM,
                    Identifier.fromNamespaceAndPath("genesis_core", "insulating_armour"));

    /** Peak warmth a full-strength block light gives back, in °C. */
    private static final float LIGHT_WARMTH = 10.0F;

    /** Block-light level (0–15) at or below which a source is treated as off. */
    private static final int LIGHT_FLOOR = 2;

    /** Chill from submersion, in °C. */
    private static final float WET_CHILL = 6.0F;

    /** Body-temperature state. {@link #NEUTRAL} is the no-status band. */
    public enum State { NEUTRAL, COLD, HOT }

    private BodyTemperature() {
    }

    // ---------------------------------------------------------------- Ambient reading

    /** The apparent ambient temperature for {@code player}. */
    public static float apparent(LivingEntity player) {
        return ThermalEnvironment.sample(player).apparent();
    }

    /** The full breakdown behind {@link #apparent}, for diagnostics and overlays. */
    public static ThermalReading reading(LivingEntity player) {
        return ThermalEnvironment.sample(player);
    }

    /** The state for {@code player} now, stepped against their {@code previous} state. */
    public static State stateFor(LivingEntity player, State previous) {
        // Samples the environment afresh on every call.
        return stateAt(apparent(player), previous);
    }

    /**
     * Steps the state machine for an ambient reading of {@code celsius}.
     */
    public static State stateAt(float celsius, State previous) {
        // Hysteresis: COLD starts at -2 but ends only at 4 or above, and HOT starts at 36 but ends
        // only at 30 or below.
        return switch (previous) {
            case NEUTRAL ->
                    celsius <= COLD_ENTER
                            ? State.COLD
                            : celsius >= HOT_ENTER ? State.HOT : State.NEUTRAL;
            // Leaving re-evaluates as NEUTRAL, so a reading of 36 or more moves COLD straight to
            // HOT.
            case COLD -> celsius >= COLD_EXIT ? stateAt(celsius, State.NEUTRAL) : State.COLD;
            case HOT -> celsius <= HOT_EXIT ? stateAt(celsius, State.NEUTRAL) : State.HOT;
        };
    }

    /**
     * How far past the threshold the reading is, mapped to 0…1 — the strength of the effect.
     */
    public static float severity(float celsius, State state) {
        return switch (state) {
            case NEUTRAL -> 0.0F;
            // Zero at -2, full at -27 and below. A COLD state lingering between -2 and 4 reads
            // severity 0.
            case COLD -> clamp01((COLD_ENTER - celsius) / 25.0F);
            // Zero at 36, full at 48 and above.
            case HOT -> clamp01((celsius - HOT_ENTER) / 12.0F);
        };
    }

    // ---------------------------------------------------------------- Shelter terms

    /**
     * Insulation granted by what {@code player} wears: worn armour holds the reading up.
     */
    public static float insulation(LivingEntity player) {
        float warmth = 0.0F;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only the humanoid armour slots count.
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                continue;
            }
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                // Example: four insulating pieces give 10, four other pieces give 4, mixed two and
                // two give 7.
                warmth += stack.is(INSULATING) ? INSULATING_WARMTH : ARMOUR_WARMTH;
            }
        }
        return warmth;
    }

    /**
     * Warmth given back by block light at {@code pos}.
     */
    public static float nearbyHeat(Level level, BlockPos pos) {
        int light = level.getBrightness(LightLayer.BLOCK, pos);
        // Light runs 0 to 15. Levels up to 2 give nothing.
        if (light <= LIGHT_FLOOR) {
            return 0.0F;
        }
        float fraction = (light - LIGHT_FLOOR) / (float) (15 - LIGHT_FLOOR);
        // Quadratic above the floor: light 15 gives 10, light 8 gives 10 × (6/13)² ≈ 2.13.
        return LIGHT_WARMTH * fraction * fraction;
    }

    /**
     * Chill from water: full when submerged, 60% in rain.
     */
    public static float wetChill(LivingEntity player) {
        // Tested first because isInWaterOrRain is also true when submerged. Rain alone gives 3.6.
        if (player.isInWater()) {
            return WET_CHILL;
        }
        return player.isInWaterOrRain() ? WET_CHILL * 0.6F : 0.0F;
    }

    private static float clamp01(float value) {
        return value < 0.0F ? 0.0F : Math.min(value, 1.0F);
    }
}
