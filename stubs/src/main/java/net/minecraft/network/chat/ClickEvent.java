// Stand-in for Minecraft's ClickEvent: what clicking styled text does.
package net.minecraft.network.chat;

public interface ClickEvent {
    /** Opens a file or folder on the player's machine. */
    record OpenFile(String path) implements ClickEvent {
    }
}
