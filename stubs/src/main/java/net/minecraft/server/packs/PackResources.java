// Stand-in for Minecraft's PackResources: an opened resource pack that files can be read from.
package net.minecraft.server.packs;

import java.io.InputStream;

import net.minecraft.server.packs.resources.IoSupplier;

import org.jspecify.annotations.Nullable;

public interface PackResources extends AutoCloseable {
    /** A file at the pack's root, given as path segments, or null when the pack has no such file. */
    @Nullable IoSupplier<InputStream> getRootResource(String... path);

    @Override
    void close();
}
