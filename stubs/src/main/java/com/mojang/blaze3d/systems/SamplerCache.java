// Stand-in for Minecraft's sampler cache: hands out one shared GpuSampler per parameter combination.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.HashMap;
import java.util.Map;

public final class SamplerCache {
    private final Map<GpuSampler, GpuSampler> samplers = new HashMap<>();

    public GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, boolean mipmaps) {
        GpuSampler key = new GpuSampler(u, v, min, mag, mipmaps);
        return samplers.computeIfAbsent(key, k -> k);
    }
}
