// Stand-in for Minecraft's RenderSystem: only the shared sampler cache (no GPU device here).
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }
}
