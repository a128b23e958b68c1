// Stand-in for Minecraft's DyeColor: the sixteen dye colours, numbered 0 (white) to 15 (black).
package net.minecraft.world.item;

public enum DyeColor {
    WHITE,
    ORANGE,
    MAGENTA,
    LIGHT_BLUE,
    YELLOW,
    LIME,
    PINK,
    GRAY,
    LIGHT_GRAY,
    CYAN,
    PURPLE,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK;

    private static final DyeColor[] BY_ID = values();

    /** The colour with that number; numbers outside 0-15 give white. */
    public static DyeColor byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : WHITE;
    }
}
