// Stand-in for Minecraft's Gui: the in-game HUD. Holds the chat and the HUD layers mods register
// (through RegisterGuiLayersEvent into its GuiLayerManager) and draws those layers each frame.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.ChatComponent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private final GuiLayerManager layers = new GuiLayerManager();

    public ChatComponent getChat() {
        return chat;
    }

    /** The registered HUD layers; RegisterGuiLayersEvent is built on this. */
    public GuiLayerManager getLayers() {
        return layers;
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layers.render(graphics, deltaTracker);
    }
}
