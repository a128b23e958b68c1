// Stand-in for Minecraft's KeyboardHandler: only the clipboard, held in memory (no OS clipboard).
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text;
    }
}
