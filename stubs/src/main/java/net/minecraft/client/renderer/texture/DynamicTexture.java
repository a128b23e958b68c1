// Stand-in for Minecraft's DynamicTexture: a texture made from an image held in memory; upload()
// (run once on construction) makes the texture view at the image's size.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.pixels = image;
        upload();
    }

    public void upload() {
        textureView = new GpuTextureView(label.get(), pixels.getWidth(), pixels.getHeight());
    }
}
