// Stand-in for Minecraft's LightLayer: the two kinds of light a level answers for (see Level.getBrightness).
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
