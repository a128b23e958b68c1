// Stand-in for Minecraft's HoverEvent: what hovering styled text shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    /** Shows a text tooltip. */
    record ShowText(Component value) implements HoverEvent {
    }
}
