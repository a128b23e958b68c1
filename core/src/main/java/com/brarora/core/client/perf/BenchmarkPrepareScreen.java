package com.brarora.core.client.perf;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The preparation screen: one centred card, a step counter with a bar that
 * counts the whole preparation, and a single way out.
 *
 * <p>The card uses the shared panel and bar from {@link PerfTheme}.
 */
final class BenchmarkPrepareScreen extends Screen {

    private static final String KEY = "gui.genesis_core.benchmark.world.";

    private static final int CARD_WIDTH = 300;
    private static final int CARD_HEIGHT = 96;

    private final BenchmarkPreparation preparation;

    BenchmarkPrepareScreen(BenchmarkPreparation preparation) {
        super(Component.translatable(KEY + "preparing"));
        this.preparation = preparation;
    }

    @Override
    protected void init() {
        // Recomputed on every init, so a resize keeps the button centred on the card.
        var left = (width - CARD_WIDTH) / 2;
        var top = (height - CARD_HEIGHT) / 2;

        // A 100-wide button centred on the card, 8 px above its bottom edge.
        addRenderableWidget(Button.builder(Component.translatable(KEY + "cancel"),
                        // Abandons the preparation.
                        button -> BenchmarkWorld.leave())
                .bounds(left + CARD_WIDTH / 2 - 50, top + CARD_HEIGHT - 26, 100, 18)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Must match the arithmetic in init, or the card and its button drift apart.
        var left = (width - CARD_WIDTH) / 2;
        var top = (height - CARD_HEIGHT) / 2;

        // Dim everything behind the card.
        graphics.fill(0, 0, width, height, 0xE0080A10);
        PerfTheme.panel(graphics, left, top, CARD_WIDTH, CARD_HEIGHT);
        graphics.centeredText(font, title, left + CARD_WIDTH / 2, top + 10, PerfTheme.ACCENT);

        var step = preparation.step();
        // Clamped so a step past DONE still counts as DONE.
        var reached = Math.min(step.ordinal(), BenchmarkPreparation.Step.DONE.ordinal());
        // The counter says which step we are on out of how many; once DONE it stays on the last.
        var line = Component.translatable(KEY + "step",
                Math.min(reached + 1, BenchmarkPreparation.Step.DONE.ordinal()),
                BenchmarkPreparation.Step.DONE.ordinal(),
                Component.translatable(KEY + "step." + step.id()));
        graphics.centeredText(font, line, left + CARD_WIDTH / 2, top + 28, PerfTheme.TEXT);

        // The bar counts the whole preparation, not the current step.
        var progress = (reached + preparation.progress()) / BenchmarkPreparation.Step.DONE.ordinal();
        PerfTheme.bar(graphics, left + 14, top + 44, CARD_WIDTH - 28, 6,
                progress, PerfTheme.ACCENT);

        graphics.centeredText(font, Component.translatable(KEY + "hint"),
                left + CARD_WIDTH / 2, top + 56, PerfTheme.MUTED);

        // Called last so the cancel button draws over the card.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the preparation goes on.
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc is ignored; leaving goes only through the cancel button.
        return false;
    }
}
