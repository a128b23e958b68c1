// Stand-in for NeoForge's RegisterGuiLayersEvent: a mod-bus event filling a GuiLayerManager (which Gui draws) in order.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final GuiLayerManager layers;

    public RegisterGuiLayersEvent(GuiLayerManager layers) {
        this.layers = layers;
    }

    /** Drawn after (over) every layer registered so far. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.add(Integer.MAX_VALUE, id, layer);
    }
}
