// Stand-in for Minecraft's PackSource: where a resource pack comes from.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource BUILT_IN = () -> "built_in";

    String name();
}
