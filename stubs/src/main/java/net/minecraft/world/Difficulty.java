// Stand-in for Minecraft's Difficulty: the four difficulty settings a world can have.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
