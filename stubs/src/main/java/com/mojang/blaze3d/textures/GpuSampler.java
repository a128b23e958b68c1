// Stand-in for Minecraft's GpuSampler: the sampling parameters a blit uses (no GPU object behind it).
package com.mojang.blaze3d.textures;

public record GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter,
                         FilterMode magFilter, boolean useMipmaps) {
}
