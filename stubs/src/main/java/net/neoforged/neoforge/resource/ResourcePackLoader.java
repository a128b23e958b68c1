// Stand-in for NeoForge's ResourcePackLoader: each mod's resource pack is the class path root (folder or jar) that holds
// its META-INF/neoforge.mods.toml.
package net.neoforged.neoforge.resource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ResourcePackLoader {
    private ResourcePackLoader() {
    }

    /** Opens the mod's own resources, or empty when no such mod is on the class path. */
    public static Optional<Pack.ResourcesSupplier> getPackFor(String modId) {
        for (IModInfo info : ModList.get().getMods()) {
            if (info.getModId().equals(modId)) {
                return Optional.of(new PathPackResources.PathResourcesSupplier(rootPath(info.getRoot())));
            }
        }
        return Optional.empty();
    }

    private static Path rootPath(URI root) {
        if (!"jar".equals(root.getScheme())) {
            return Path.of(root);
        }
        FileSystem jar;
        try {
            jar = FileSystems.newFileSystem(root, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            jar = FileSystems.getFileSystem(root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return jar.getPath("/");
    }
}
