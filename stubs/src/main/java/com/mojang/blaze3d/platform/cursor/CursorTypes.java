// Stand-in for Minecraft's CursorTypes: the cursor shapes a screen may request for the frame.
package com.mojang.blaze3d.platform.cursor;

public final class CursorTypes {
    public static final CursorType POINTING_HAND = new CursorType("pointing_hand");
    public static final CursorType NOT_ALLOWED = new CursorType("not_allowed");
    public static final CursorType RESIZE_EW = new CursorType("resize_ew");

    private CursorTypes() {
    }
}
