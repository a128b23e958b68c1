package com.brarora.core;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mod as the launcher runs it: host.Launch applies the mixins and host.game.Session boots the mods, the
 * integrated server and the client, once per test JVM (Surefire forks one per test class). Test code stays
 * outside the game class loader and talks to the game through input lines, or through a scenario class
 * that the game loader loads by name.
 */
public final class GameSession {

    private static final Pattern WIDGET = Pattern.compile("widget (\\w+) \\[(-?\\d+),(-?\\d+) (\\d+)x(\\d+)] \"([^\"]*)\"");

    private static GameSession current;

    private final ClassLoader loader;
    private final Object session;

    private GameSession(ClassLoader loader, Object session) {
        this.loader = loader;
        this.session = session;
    }

    /** The running game, booted on first use in a fresh game directory under target/. */
    public static synchronized GameSession get() {
        if (current == null) {
            try {
                Path gameDir = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-games")), "game");
                ClassLoader loader = host.Launch.boot();
                Thread.currentThread().setContextClassLoader(loader);
                Object session = Class.forName("host.game.Session", true, loader)
                        .getMethod("start", Path.class, PrintStream.class)
                        .invoke(null, gameDir.toAbsolutePath(), System.out);
                current = new GameSession(loader, session);
            } catch (ReflectiveOperationException | java.io.IOException e) {
                throw new IllegalStateException("Could not boot the game", unwrap(e));
            }
        }
        return current;
    }

    /** Runs one launcher input line (a command, `tick N`, `screen`, `click X Y` ...) and returns what it printed. */
    @SuppressWarnings("unchecked")
    public String run(String line) {
        return ((Function<String, String>) session).apply(line);
    }

    /** Clicks the middle of the open screen's first widget labelled (or of the type) {@code name}, as a player would; what it printed. */
    public String click(String name) {
        return click(name, 0.5);
    }

    /** The same, {@code across} the widget's width. */
    public String click(String name, double across) {
        String screen = run("screen");
        Matcher widget = WIDGET.matcher(screen);
        while (widget.find()) {
            if (widget.group(6).equals(name) || widget.group(1).equals(name)) {
                return run("click " + (Integer.parseInt(widget.group(2)) + (int) (Integer.parseInt(widget.group(4)) * across)) + " "
                        + (Integer.parseInt(widget.group(3)) + Integer.parseInt(widget.group(5)) / 2));
            }
        }
        throw new AssertionError("No widget " + name + " in\n" + screen);
    }

    /** Ticks until what the ticks and the screen dumps print holds {@code text}, at most 200 ticks; all of it. */
    public String tickUntil(String text) {
        StringBuilder printed = new StringBuilder();
        for (int ticks = 0; ticks < 200 && printed.indexOf(text) < 0; ticks++) {
            printed.append(run("tick 1")).append(run("screen"));
        }
        if (printed.indexOf(text) < 0) {
            throw new AssertionError("No " + text + " in\n" + printed);
        }
        return printed.toString();
    }

    /** Leaves the world (saving it) and opens it again, as a player quitting to the title screen and back. */
    public void reopen() {
        invoke(session, "reopen");
    }

    /** Loads {@code scenario} (a Callable in the test tree) in the game class loader and returns its result. */
    public Object call(String scenario) {
        try {
            Thread.currentThread().setContextClassLoader(loader);
            return ((Callable<?>) Class.forName(scenario, true, loader).getDeclaredConstructor().newInstance()).call();
        } catch (Exception e) {
            throw sneaky(unwrap(e));
        }
    }

    private static Object invoke(Object target, String name) {
        try {
            Method method = target.getClass().getMethod(name);
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw sneaky(unwrap(e));
        }
    }

    private static Throwable unwrap(Throwable e) {
        return e instanceof InvocationTargetException invocation ? invocation.getCause() : e;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable e) throws E {
        throw (E) e;
    }
}
