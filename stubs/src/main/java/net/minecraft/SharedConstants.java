// Stand-in for Minecraft's SharedConstants: the game version this stand-in reports.
package net.minecraft;

public final class SharedConstants {
    private static final Version CURRENT = new Version("stand-in");

    private SharedConstants() {
    }

    public static Version getCurrentVersion() {
        return CURRENT;
    }

    /** The game version's name (stands in for WorldVersion). */
    public record Version(String name) {
    }
}
