// Stand-in for Minecraft's PathPackResources: a resource pack whose root is a folder (or the root of a jar's file system).
package net.minecraft.server.packs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jspecify.annotations.Nullable;

public class PathPackResources implements PackResources {
    private final Path root;

    public PathPackResources(Path root) {
        this.root = root;
    }

    @Override
    public @Nullable IoSupplier<InputStream> getRootResource(String... path) {
        Path file = root;
        for (String segment : path) {
            // Segments are single names: no climbing out of the pack.
            if (segment.isEmpty() || segment.equals("..") || segment.contains("/") || segment.contains("\\")) {
                return null;
            }
            file = file.resolve(segment);
        }
        return Files.isRegularFile(file) ? IoSupplier.create(file) : null;
    }

    @Override
    public void close() {
    }

    /** Opens packs rooted at one path. */
    public record PathResourcesSupplier(Path root) implements Pack.ResourcesSupplier {
        @Override
        public PackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(root);
        }
    }
}
