// Stand-in for Minecraft's StringWidget: a text label centred in its box; it takes no input.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * An inactive label centred in its box, cut to fit and ending in "..." when it is wider than the
 * box.
 */
public class StringWidget extends AbstractWidget {
    private final Font font;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
        this.active = false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        String text = getMessage().getString();
        if (font.width(text) > width) {
            text = font.plainSubstrByWidth(text, width - font.width("...")) + "...";
        }
        int x = getX() + (width - font.width(text)) / 2;
        graphics.text(font, text, x, getY() + (height - font.lineHeight) / 2, 0xFFFFFFFF, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(getMessage());
    }
}
