// Launcher (plays the host's part for this mod's stand-in runs): entry point. Boots Mixin, then runs
// host.game.Session inside the game class loader: args[0] = game directory (default target/genesis-run).
package host;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Throwable {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "target/genesis-run").toAbsolutePath();
        ClassLoader loader = Launch.boot();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("host.game.Session", true, loader)
                    .getMethod("main", Path.class, InputStream.class, PrintStream.class)
                    .invoke(null, gameDir, System.in, System.out);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
