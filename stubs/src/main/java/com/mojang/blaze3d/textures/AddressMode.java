// Stand-in for Minecraft's AddressMode: how a sampler treats texture coordinates outside 0..1.
package com.mojang.blaze3d.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE
}
