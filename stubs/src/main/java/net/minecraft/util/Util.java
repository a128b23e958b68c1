// Stand-in for Minecraft's Util: clocks, a background I/O pool, and the platform's "open this" (printed, no browser here).
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger IO_THREADS = new AtomicInteger();
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "IO-Worker-" + IO_THREADS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    /** Milliseconds from a monotonic clock (not the wall clock). */
    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    /** Daemon threads for file work off the game threads. */
    public static ExecutorService ioPool() {
        return IO_POOL;
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX,
        WINDOWS,
        OSX,
        UNKNOWN;

        /** There is no browser or file manager here: the request is printed as {@code [open-uri] <uri>}. */
        public void openUri(String uri) {
            System.out.println("[open-uri] " + uri);
        }
    }
}
