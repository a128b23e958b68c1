// Launcher (plays the host's part for this mod's stand-in runs): the game class loader. Loads the
// stand-in game's and the mod's classes itself (child first), through Mixin's transformer; all else from the parent.
package host;

import java.io.IOException;
import java.io.InputStream;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    volatile IMixinTransformer transformer; // set by Launch once Mixin made it

    GameClassLoader(ClassLoader parent) { super("game", parent); }

    /** True for the classes this loader defines itself. */
    public static boolean isGameClass(String name) {
        return name.startsWith("net.minecraft.") || name.startsWith("com.mojang.")
                || name.startsWith("net.neoforged.") && !name.startsWith("net.neoforged.bus.")
                || name.startsWith("com.brarora.") || name.startsWith("host.game.");
    }

    /** The untransformed class file, read through the parent; null when there is none. */
    byte[] rawBytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) {
            try { return super.loadClass(name, resolve); }
            catch (ClassNotFoundException e) { /* e.g. a class Mixin generates: fall through to findClass */ }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try { bytes = rawBytes(name); } catch (IOException e) { throw new ClassNotFoundException(name, e); }
        IMixinTransformer t = transformer;
        if (t != null) bytes = t.transformClassBytes(name, name, bytes);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
