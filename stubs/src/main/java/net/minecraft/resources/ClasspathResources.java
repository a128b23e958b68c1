// Stand-in helper (no Minecraft counterpart): finds data and asset files on the class path, in place of the game's resource packs.
package net.minecraft.resources;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathResources {
    private ClasspathResources() {
    }

    /**
     * Every {@code <root>/<ns>/<folder>/<path><suffix>} on the class path, keyed by (ns, path).
     * When two class path roots hold the same file, the first one found wins.
     */
    public static Map<Identifier, URL> list(String root, String folder, String suffix) {
        Map<Identifier, URL> found = new LinkedHashMap<>();
        for (Path base : roots(root)) {
            try {
                if (Files.isDirectory(base)) {
                    scanDirectory(base, folder, suffix, found);
                } else {
                    scanJar(base, root, folder, suffix, found);
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[resources] cannot scan " + base + ": " + e);
            }
        }
        return found;
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClasspathResources.class.getClassLoader();
    }

    /**
     * The {@code root} directories and the jars that the loader reports for {@code root}, plus the jars named
     * on java.class.path (a jar packed without directory entries does not answer getResources(root)).
     */
    private static Set<Path> roots(String root) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader().getResources(root);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                String text = url.toString();
                if ("file".equals(url.getProtocol())) {
                    roots.add(Paths.get(url.toURI()));
                } else if ("jar".equals(url.getProtocol()) && text.contains("!/")) {
                    roots.add(Paths.get(URI.create(text.substring("jar:".length(), text.indexOf("!/")))));
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            System.err.println("[resources] cannot list " + root + ": " + e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.endsWith(".jar") && Files.isRegularFile(Paths.get(entry))) {
                roots.add(Paths.get(entry).toAbsolutePath());
            }
        }
        return roots;
    }

    private static void scanDirectory(Path base, String folder, String suffix, Map<Identifier, URL> found) throws IOException {
        List<Path> namespaces;
        try (Stream<Path> children = Files.list(base)) {
            namespaces = children.filter(Files::isDirectory).sorted().toList();
        }
        for (Path ns : namespaces) {
            Path dir = ns.resolve(folder);
            if (!Files.isDirectory(dir)) continue;
            List<Path> files;
            try (Stream<Path> walk = Files.walk(dir)) {
                files = walk.filter(Files::isRegularFile).sorted().toList();
            }
            for (Path file : files) {
                String relative = dir.relativize(file).toString().replace(File.separatorChar, '/');
                add(found, ns.getFileName().toString(), relative, suffix, file.toUri().toURL());
            }
        }
    }

    private static void scanJar(Path jarPath, String root, String folder, String suffix, Map<Identifier, URL> found) throws IOException {
        String prefix = root + "/";
        List<String> names = new ArrayList<>();
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (!entry.isDirectory() && entry.getName().startsWith(prefix)) names.add(entry.getName());
            }
        }
        names.sort(null);
        String jarUri = jarPath.toUri().toString();
        for (String name : names) {
            String rest = name.substring(prefix.length());
            int slash = rest.indexOf('/');
            if (slash <= 0) continue;
            String ns = rest.substring(0, slash);
            String inNs = rest.substring(slash + 1);
            if (!inNs.startsWith(folder + "/")) continue;
            add(found, ns, inNs.substring(folder.length() + 1), suffix, URI.create("jar:" + jarUri + "!/" + name).toURL());
        }
    }

    private static void add(Map<Identifier, URL> found, String ns, String relative, String suffix, URL url) {
        if (!relative.endsWith(suffix)) return;
        String path = relative.substring(0, relative.length() - suffix.length());
        if (!Identifier.isValidNamespace(ns) || !Identifier.isValidPath(path) || path.isEmpty()) return;
        // Keeps the first file for an id, whereas the game's resource manager lets a pack higher
        // in the list override lower ones.
        found.putIfAbsent(Identifier.fromNamespaceAndPath(ns, path), url);
    }
}
