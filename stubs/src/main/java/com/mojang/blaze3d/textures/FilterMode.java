// Stand-in for Minecraft's FilterMode: nearest or linear texture filtering.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
