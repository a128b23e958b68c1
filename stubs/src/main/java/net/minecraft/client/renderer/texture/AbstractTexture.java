// Stand-in for Minecraft's AbstractTexture: a texture's uploaded view and the sampler it is drawn with.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture {
    protected GpuSampler sampler = RenderSystem.getSamplerCache()
            .getSampler(AddressMode.REPEAT, AddressMode.REPEAT, FilterMode.NEAREST, FilterMode.NEAREST, false);
    protected GpuTextureView textureView;

    public GpuTextureView getTextureView() {
        if (textureView == null) {
            throw new IllegalStateException("Texture does not exist, can't get view before something is uploaded");
        }
        return textureView;
    }

    public GpuSampler getSampler() {
        return sampler;
    }
}
