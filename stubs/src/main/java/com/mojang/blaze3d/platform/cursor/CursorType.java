// Stand-in for Minecraft's CursorType: a named mouse cursor shape (there is no window here to show it).
package com.mojang.blaze3d.platform.cursor;

public record CursorType(String name) {
    @Override
    public String toString() {
        return name;
    }
}
