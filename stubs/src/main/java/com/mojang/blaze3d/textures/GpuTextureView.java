// Stand-in for Minecraft's GpuTextureView: the uploaded texture's label and size (there is no GPU).
package com.mojang.blaze3d.textures;

public final class GpuTextureView {
    private final String label;
    private final int width;
    private final int height;

    public GpuTextureView(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String label() {
        return label;
    }

    @Override
    public String toString() {
        return label + " (" + width + "x" + height + ")";
    }
}
