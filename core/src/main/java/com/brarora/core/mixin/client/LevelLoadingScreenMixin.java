/*
 * Replaces the level-loading screen's render and tick with a per-screen GenesisLoadingView, then
 * cancels the vanilla bodies. Before cancelling, each injection reproduces the vanilla work the
 * screen still relies on: the Screen super calls, periodic narration, progress smoothing and
 * closing. The view reads the shadowed reason, tracker and smoothed progress on every render and
 * tick. It is restarted whenever the screen is handed a new tracker.
 */
package com.brarora.core.mixin.client;

import com.brarora.core.client.loading.GenesisLoadingView;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelLoadingScreen.class)
public abstract class LevelLoadingScreenMixin extends Screen {

    @Shadow
    private LevelLoadTracker loadTracker;

    @Shadow
    private LevelLoadingScreen.Reason reason;

    @Shadow
    private float smoothedProgress;

    @Shadow
    private long lastNarration;

    @Unique
    private final GenesisLoadingView genesisCore$view = new GenesisLoadingView();

    protected LevelLoadingScreenMixin(final Component title) {
        super(title);
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void genesisCore$render(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick, CallbackInfo ci) {
        // The vanilla body is cancelled below, so the base Screen rendering has to be invoked here
        // explicitly.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        final long now = Util.getMillis();

        // Re-narrates at most once every 2000 ms, measured from the last narration time stored on
        // the screen.
        if (now - this.lastNarration > 2000L) {
            this.lastNarration = now;
            this.triggerImmediateNarration(true);
        }

        this.genesisCore$view.reason(this.reason);
        this.genesisCore$view.draw(graphics, this.font, this.width, this.height, this.loadTracker.hasProgress(), this.smoothedProgress);

        ci.cancel();
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void genesisCore$background(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick, CallbackInfo ci) {
        // While the view is revealing, the vanilla background is skipped so the world behind shows
        // through; otherwise it draws as usual.
        if (this.genesisCore$view.revealing()) {
            ci.cancel();
        }
    }

    @Inject(method = "update", at = @At("TAIL"))
    private void genesisCore$restart(final LevelLoadTracker tracker, final LevelLoadingScreen.Reason why, CallbackInfo ci) {
        // Runs after update has swapped in the new tracker and reason, so the view starts its
        // sequence over for them.
        this.genesisCore$view.restart();
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void genesisCore$tick(CallbackInfo ci) {
        super.tick();

        // Eases the displayed progress 20% of the way toward the server value each tick, e.g. 0.5
        // toward 1.0 gives 0.6, then 0.68.
        this.smoothedProgress = this.smoothedProgress + (this.loadTracker.serverProgress() - this.smoothedProgress) * 0.2F;

        this.genesisCore$view.reason(this.reason);
        this.genesisCore$view.tick();

        // The && short-circuits, so fadeOut() is only called once the level is ready, and the
        // screen closes only when it returns true.
        if (this.loadTracker.isLevelReady() && this.genesisCore$view.fadeOut()) {
            this.onClose();
        }

        // Cancelling keeps the vanilla tick from smoothing progress a second time or closing the
        // screen on its own schedule.
        ci.cancel();
    }
}
