/*
 * Every call to Biome.getTemperature(BlockPos, int) returns the value from
 * GenesisClimate.adjustBiomeTemperature for that biome, in place of vanilla's result.
 */
package com.brarora.core.mixin;

import com.brarora.core.climate.GenesisClimate;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Folds the season's climate offset into vanilla's per-biome temperature.
 */
@Mixin(Biome.class)
public abstract class BiomeTemperatureMixin {

    @ModifyReturnValue(method = "getTemperature(Lnet/minecraft/core/BlockPos;I)F", at = @At("RETURN"))
    private float genesis$seasonalTemperature(final float vanilla) {
        // The cast through Object lets the mixin pass the Biome instance it is merged into.
        return GenesisClimate.adjustBiomeTemperature((Biome) (Object) this, vanilla);
    }
}
