/*
 * Feeds client level-load progress into the static state of GenesisLoadingView. Constructing a new
 * tracker resets that state. Each start or update call reports its stage and chunk counts before
 * the tracker's own code runs.
 */
package com.brarora.core.mixin.client;

import com.brarora.core.client.loading.GenesisLoadingView;

import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.server.level.progress.LevelLoadListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelLoadTracker.class)
public abstract class LevelLoadTrackerMixin {

    @Inject(method = "<init>(J)V", at = @At("TAIL"))
    private void genesisCore$fresh(final long closeDelayMs, CallbackInfo ci) {
        GenesisLoadingView.reset();
    }

    @Inject(method = "start", at = @At("HEAD"))
    private void genesisCore$start(final LevelLoadListener.Stage stage, final int totalChunks, CallbackInfo ci) {
        // A stage that is just starting is reported as zero chunks done out of its total.
        GenesisLoadingView.report(stage, 0, totalChunks);
    }

    @Inject(method = "update", at = @At("HEAD"))
    private void genesisCore$update(
        final LevelLoadListener.Stage stage, final int currentChunks, final int totalChunks, CallbackInfo ci) {
        GenesisLoadingView.report(stage, currentChunks, totalChunks);
    }
}
