// Stand-in for Minecraft's TitleScreen: the main menu. Singleplayer opens (or first creates) the
// world "world"; Options has no screen behind it here; Quit Game stops the client.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    /** The folder the Singleplayer button plays in. */
    static final String DEFAULT_WORLD = "world";

    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        int top = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"),
                button -> minecraft.createWorldOpenFlows().openOrCreateWorld(DEFAULT_WORLD, this))
                .bounds(width / 2 - 100, top, 200, 20).build());
        // No vanilla options screen exists in this stand-in; the button is the menu's anchor only.
        addRenderableWidget(Button.builder(Component.translatable("menu.options"), button -> {
        }).bounds(width / 2 - 100, top + 72 + 12, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), button -> minecraft.stop())
                .bounds(width / 2 + 2, top + 72 + 12, 98, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, "MINECRAFT", width / 2, 30, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
