// Stand-in for Minecraft's ConfirmScreen: a title, a wrapped message and two buttons; the callback
// gets true for the yes button and false for the no button (or Escape).
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A yes/no screen: init wraps the message to the screen width less 50, then places the button row
 * 20 below the text but no lower than 24 above the bottom; subclasses may override addButtons, and
 * closing the screen answers false.
 */
public class ConfirmScreen extends Screen {
    /** Receives the answer. */
    @FunctionalInterface
    public interface BooleanConsumer {
        void accept(boolean value);
    }

    protected final BooleanConsumer callback;
    private final Component message;
    protected final Component yesButton;
    protected final Component noButton;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void init() {
        lines = font.split(message, width - 50);
        int row = Math.min(messageTop() + lines.size() * font.lineHeight + 20, height - 24);
        addButtons(row);
    }

    protected void addButtons(int y) {
        addRenderableWidget(Button.builder(yesButton, button -> callback.accept(true)).bounds(width / 2 - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(noButton, button -> callback.accept(false)).bounds(width / 2 + 5, y, 150, 20).build());
    }

    private int messageTop() {
        return Math.max(40, (height - 90) / 2);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int top = messageTop();
        graphics.centeredText(font, title, width / 2, top - 20, 0xFFFFFFFF);
        int y = top;
        for (FormattedCharSequence line : lines) {
            graphics.centeredText(font, line, width / 2, y, 0xFFFFFFFF);
            y += font.lineHeight;
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }
}
