// Stand-in for NeoForge's GuiLayerManager: the HUD layers mods registered, bottom to top; Gui draws them in order.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class GuiLayerManager {
    public record NamedLayer(Identifier name, GuiLayer layer) {
    }

    private final List<NamedLayer> layers = new ArrayList<>();

    /** The layers, bottom first. */
    public synchronized List<NamedLayer> getLayers() {
        return List.copyOf(layers);
    }

    /** Draws every layer, bottom first. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (NamedLayer layer : getLayers()) {
            layer.layer().render(graphics, deltaTracker);
        }
    }

    /** Inserts at {@code index} (clamped), replacing a layer registered earlier under the same name. */
    public synchronized void add(int index, Identifier name, GuiLayer layer) {
        layers.removeIf(l -> l.name().equals(name));
        layers.add(Math.max(0, Math.min(index, layers.size())), new NamedLayer(name, layer));
    }
}
