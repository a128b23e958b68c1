// Stand-in for Minecraft's ARGB: packing of 0xAARRGGBB colours.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    /** The RGB of {@code rgb} with the given alpha (0-255) on top. */
    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }
}
