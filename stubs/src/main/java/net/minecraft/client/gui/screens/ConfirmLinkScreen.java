// Stand-in for Minecraft's ConfirmLinkScreen: asks before opening a web link, showing the URL; the
// callback gets true for "Open", false for "Cancel". "Copy to Clipboard" hands the URL to the
// keyboard handler (there is no OS clipboard) and answers false.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
    private final String url;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(callback,
                Component.translatable(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"),
                Component.literal(url),
                Component.translatable("chat.link.open"),
                Component.translatable("gui.cancel"));
        this.url = url;
    }

    @Override
    protected void addButtons(int y) {
        addRenderableWidget(Button.builder(yesButton, button -> callback.accept(true)).bounds(width / 2 - 155, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("chat.copy"), button -> {
            minecraft.keyboardHandler.setClipboard(url);
            callback.accept(false);
        }).bounds(width / 2 - 50, y, 100, 20).build());
        addRenderableWidget(Button.builder(noButton, button -> callback.accept(false)).bounds(width / 2 + 55, y, 100, 20).build());
    }
}
