// Stand-in for Minecraft's DebugScreenOverlay: the F3 debug screen, shown or hidden.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

    public void toggleOverlay() {
        shown = !shown;
    }
}
