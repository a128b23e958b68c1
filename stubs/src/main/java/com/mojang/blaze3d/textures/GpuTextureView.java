// Stand-in for Minecraft's GpuTextureView: the uploaded copy of a texture's pixels, held in memory
// (ARGB ints, row by row) since there is no GPU.
package com.mojang.blaze3d.textures;

public final class GpuTextureView {
    private final String label;
    private final int width;
    private final int height;
    private final int[] pixels;

    public GpuTextureView(String label, int width, int height, int[] pixels) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public String label() {
        return label;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** ARGB pixel at (x, y). */
    public int pixel(int x, int y) {
        return pixels[y * width + x];
    }

    @Override
    public String toString() {
        return label + " (" + width + "x" + height + ")";
    }
}
