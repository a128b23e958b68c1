/*
 * Passes the profiler that Minecraft constructs through FrameSections.frameProfiler and uses
 * whatever that returns as the game's profiler. With require = 0, a missing constructProfiler
 * target is tolerated.
 */
package com.brarora.core.mixin.client;

import com.brarora.core.client.perf.FrameSections;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Minecraft;
import net.minecraft.util.profiling.ProfilerFiller;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Minecraft.class)
public abstract class MinecraftProfilerMixin {

    @ModifyReturnValue(method = "constructProfiler", at = @At("RETURN"), require = 0)
    private ProfilerFiller genesis$frameSections(final ProfilerFiller made) {
        return FrameSections.frameProfiler(made);
    }
}
