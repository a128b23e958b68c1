// Stand-in for FML's ModConfig: one registered config of a mod, bound to a TOML file while loaded.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.ModContainer;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfig.class);

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        /** "common", "client", "server" or "startup": the default file name suffix. */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private @Nullable Path file;
    private @Nullable CommentedConfig data;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    /** The file this config is loaded from, or null while it is not loaded. */
    public synchronized @Nullable Path getFullPath() {
        return file;
    }

    /**
     * Reads the TOML file (a missing or unreadable file counts as empty), corrects missing or
     * invalid values to their defaults, writes the file back when that changed anything, and binds
     * the values to the spec.
     */
    public synchronized void load(Path file) {
        UnmodifiableConfig loaded = TomlFormat.newConfig();
        boolean readable = false;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                loaded = new TomlParser().parse(reader);
                readable = true;
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Config file {} could not be read, using defaults: {}", file, e.toString());
            }
        }
        CommentedConfig corrected = spec.correct(loaded);
        this.file = file;
        this.data = corrected;
        spec.acceptConfig(this, corrected);
        if (!readable || !flatten(loaded).equals(flatten(corrected))) {
            save();
        }
    }

    /** Writes the current values to the file; nothing happens while the config is not loaded. */
    public synchronized void save() {
        if (file == null || data == null) {
            return;
        }
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            String text;
            synchronized (data) {
                text = TomlFormat.instance().createWriter().writeToString(data);
            }
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Could not write config file {}", file, e);
        }
    }

    /** Unbinds the file: the spec reads as not loaded again. */
    public synchronized void unload() {
        spec.acceptConfig(null, null);
        data = null;
        file = null;
    }

    private static Map<List<String>, Object> flatten(UnmodifiableConfig config) {
        Map<List<String>, Object> out = new HashMap<>();
        flatten(config, new ArrayList<>(), out);
        return out;
    }

    private static void flatten(UnmodifiableConfig config, List<String> path, Map<List<String>, Object> out) {
        for (Map.Entry<String, Object> entry : new LinkedHashMap<>(config.valueMap()).entrySet()) {
            path.add(entry.getKey());
            if (entry.getValue() instanceof UnmodifiableConfig nested) {
                flatten(nested, path, out);
            } else {
                out.put(List.copyOf(path), entry.getValue());
            }
            path.remove(path.size() - 1);
        }
    }

    @Override
    public String toString() {
        return "ModConfig[" + getModId() + ", " + type + ", " + fileName + "]";
    }
}
