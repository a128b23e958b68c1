// Stand-in for Minecraft's LevelStorageSource: the saves folder, one sub-folder per world.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public boolean levelExists(String levelId) {
        return Files.isDirectory(baseDir.resolve(levelId));
    }

    /** Opens a world folder by name; the folder is created on first use by whoever writes into it. */
    public LevelStorageAccess createAccess(String levelId) throws IOException {
        if (levelId.isEmpty() || levelId.contains("/") || levelId.contains("\\") || levelId.equals("..")) {
            throw new IOException("Invalid world folder name: " + levelId);
        }
        return new LevelStorageAccess(levelId);
    }

    public final class LevelStorageAccess implements AutoCloseable {
        private final Path levelDirectory;

        LevelStorageAccess(String levelId) {
            this.levelDirectory = baseDir.resolve(levelId);
        }

        public Path getLevelPath(LevelResource resource) {
            return levelDirectory.resolve(resource.id());
        }

        /** Deletes the whole world folder, deepest entries first. */
        public void deleteLevel() throws IOException {
            if (!Files.exists(levelDirectory)) {
                return;
            }
            List<Path> entries;
            try (Stream<Path> walk = Files.walk(levelDirectory)) {
                entries = walk.sorted(Comparator.reverseOrder()).toList();
            }
            for (Path entry : entries) {
                Files.delete(entry);
            }
        }

        @Override
        public void close() throws IOException {
        }
    }
}
