/*
 * Wraps LevelRenderer.update(Camera) with FrameTelemetry.chunksBegin() at entry and chunksEnd() at
 * exit, so the time spent in that update can be measured. Both injections use require = 0, so a
 * missing target does not fail mixin application.
 */
package com.brarora.core.mixin.client;

import com.brarora.core.client.perf.FrameTelemetry;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererUpdateTimingMixin {

    @Inject(method = "update(Lnet/minecraft/client/Camera;)V", at = @At("HEAD"), require = 0)
    private void genesis$chunksBegin(final Camera camera, final CallbackInfo callback) {
        FrameTelemetry.chunksBegin();
    }

    /**
     * RETURN injects before every return instruction, so chunksEnd pairs with chunksBegin on each
     * normal exit path.
     */
    @Inject(method = "update(Lnet/minecraft/client/Camera;)V", at = @At("RETURN"), require = 0)
    private void genesis$chunksEnd(final Camera camera, final CallbackInfo callback) {
        FrameTelemetry.chunksEnd();
    }
}
