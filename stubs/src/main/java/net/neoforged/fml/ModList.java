// Stand-in for FML's ModList: every mod named by a META-INF/neoforge.mods.toml on the class path, plus the
// containers the launcher built for them.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static final String MANIFEST = "META-INF/neoforge.mods.toml";
    private static volatile ModList instance;

    private final Map<String, IModInfo> mods;
    private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();

    private ModList(Map<String, IModInfo> mods) {
        this.mods = mods;
    }

    /** The mod list, read from the class path (context class loader, else this class's) on first use. */
    public static ModList get() {
        ModList list = instance;
        if (list == null) {
            synchronized (ModList.class) {
                list = instance;
                if (list == null) {
                    instance = list = new ModList(scan());
                }
            }
        }
        return list;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId) || containers.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** Every mod read from the manifests, in class path order. */
    public List<IModInfo> getMods() {
        return List.copyOf(mods.values());
    }

    /** Called by ModContainer's constructor; a container for the same mod id replaces the old one. */
    public void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    private static Map<String, IModInfo> scan() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModList.class.getClassLoader();
        }
        Map<String, IModInfo> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(loader.getResources(MANIFEST))) {
                for (IModInfo info : read(url)) {
                    // A mod id seen again in a later manifest is dropped silently; FML reports
                    // duplicate mods as a loading error.
                    found.putIfAbsent(info.getModId(), info);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("reading " + MANIFEST, e);
        }
        return Collections.unmodifiableMap(found);
    }

    private static List<IModInfo> read(URL url) throws IOException {
        CommentedConfig toml;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(reader);
        }
        String text = url.toString();
        URI root;
        try {
            root = new URI(text.substring(0, text.length() - MANIFEST.length()));
        } catch (URISyntaxException e) {
            throw new IOException("bad class path root " + text, e);
        }
        List<String> mixins = new ArrayList<>();
        for (Object table : toml.<List<?>>getOrElse("mixins", List.of())) {
            if (table instanceof UnmodifiableConfig mixin && mixin.get("config") instanceof String config) {
                mixins.add(config);
            }
        }
        String fileLogo = toml.get("logoFile") instanceof String s ? s : null;
        List<IModInfo> out = new ArrayList<>();
        for (Object table : toml.<List<?>>getOrElse("mods", List.of())) {
            // Tables without a string modId are skipped here, where FML rejects the manifest since
            // modId is required.
            if (!(table instanceof UnmodifiableConfig mod) || !(mod.get("modId") instanceof String modId)) {
                continue;
            }
            String logo = mod.get("logoFile") instanceof String s ? s : fileLogo;
            // Values are used as written, so placeholders such as ${file.jarVersion}, which FML
            // fills in from the jar, stay unexpanded.
            out.add(new ModInfo(modId,
                    mod.getOrElse("displayName", modId),
                    String.valueOf(mod.getOrElse("version", "1")),
                    mod.getOrElse("description", "").strip(),
                    logo, mixins, root));
        }
        return out;
    }
}
