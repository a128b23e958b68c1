// Stand-in for Minecraft's LevelResource: a path relative to a world's folder.
package net.minecraft.world.level.storage;

public final class LevelResource {
    /** The world folder itself. */
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
