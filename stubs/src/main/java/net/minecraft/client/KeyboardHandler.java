// Stand-in for Minecraft's KeyboardHandler: only the clipboard, and there is no OS clipboard to set.
package net.minecraft.client;

public class KeyboardHandler {
    public void setClipboard(String text) {
    }
}
