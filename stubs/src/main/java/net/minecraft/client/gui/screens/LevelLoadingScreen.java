// Stand-in for Minecraft's LevelLoadingScreen: shown while a world opens; eases its progress toward
// the server's and closes itself once the tracker says the level is ready.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public class LevelLoadingScreen extends Screen {
    private LevelLoadTracker loadTracker;
    private Reason reason;
    private float smoothedProgress;
    private long lastNarration = -1L;

    public LevelLoadingScreen(LevelLoadTracker loadTracker, Reason reason) {
        super(Component.translatable("connect.joining"));
        this.loadTracker = loadTracker;
        this.reason = reason;
    }

    /** Reuses the open screen for another load (e.g. a dimension change). */
    public void update(LevelLoadTracker loadTracker, Reason reason) {
        this.loadTracker = loadTracker;
        this.reason = reason;
    }

    @Override
    public void tick() {
        super.tick();
        smoothedProgress += (loadTracker.serverProgress() - smoothedProgress) * 0.2F;
        if (loadTracker.isLevelReady()) {
            onClose();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        long now = Util.getMillis();
        if (now - lastNarration > 2000L) {
            lastNarration = now;
            triggerImmediateNarration(true);
        }
        int centreX = width / 2;
        int centreY = height / 2;
        graphics.centeredText(font, title, centreX, centreY - 20, 0xFFFFFFFF);
        if (loadTracker.hasProgress()) {
            int percent = Math.round(smoothedProgress * 100F);
            graphics.fill(centreX - 50, centreY, centreX + 50, centreY + 4, 0xFF404040);
            graphics.fill(centreX - 50, centreY, centreX - 50 + percent, centreY + 4, 0xFF80FF80);
            graphics.centeredText(font, percent + "%", centreX, centreY + 10, 0xFFA0A0A0);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF000000);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Why a level is loading: the view words its messages by it. */
    public enum Reason {
        NETHER_PORTAL, END_PORTAL, OTHER
    }
}
