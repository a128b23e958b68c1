// Stand-in for Minecraft's Pack: here only its ResourcesSupplier, which opens a pack's resources.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;

public class Pack {
    private Pack() {
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }
}
