// Stand-in for Minecraft's PauseScreen: the in-game menu (Back to Game, Options, Save and Quit to
// Title); pauses a singleplayer game while open.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) {
            return;
        }
        int top = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> minecraft.setScreen(null))
                .bounds(width / 2 - 102, top + 16, 204, 20).build());
        // No vanilla options screen exists in this stand-in; the button is the menu's anchor only.
        addRenderableWidget(Button.builder(Component.translatable("menu.options"), button -> {
        }).bounds(width / 2 - 102, top + 88, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"),
                button -> minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE))
                .bounds(width / 2 - 102, top + 112, 204, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (showPauseMenu) {
            graphics.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return showPauseMenu;
    }
}
