package com.brarora.core.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes two of {@link Biome}'s temperature readings: the full reading and the
 * height-adjusted one.
 */
@Mixin(Biome.class)
public interface BiomeTemperatureInvoker {

    /** The biome's full temperature reading at {@code pos}. */
    @Invoker("getTemperature")
    float genesis$getTemperature(BlockPos pos, int seaLevel);

    /** The biome's height-adjusted temperature at {@code pos}. */
    @Invoker("getHeightAdjustedTemperature")
    float genesis$getHeightAdjustedTemperature(BlockPos pos, int seaLevel);
}
