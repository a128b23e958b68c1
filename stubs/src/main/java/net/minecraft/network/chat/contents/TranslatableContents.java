// Stand-in for Minecraft's TranslatableContents: a language key (with fallback and arguments) resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import org.jspecify.annotations.Nullable;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final @Nullable String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args.clone();
    }

    /**
     * The translation with its placeholders filled: {@code %s} takes the next argument, {@code %2$s}
     * the second, {@code %%} is a percent sign. A placeholder without an argument stays as written.
     */
    @Override
    public String text() {
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder out = new StringBuilder(pattern.length());
        int implicit = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) end++;
            int index;
            int after;
            if (end == i + 1 && pattern.charAt(end) == 's') {
                index = implicit++;
                after = end + 1;
            } else if (end > i + 1 && end - i <= 4 && end + 1 < pattern.length() && pattern.charAt(end) == '$' && pattern.charAt(end + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                after = end + 2;
            } else {
                // Other sequences such as %d stay as text here, while the game rejects them as
                // format errors.
                out.append(c);
                i++;
                continue;
            }
            // A missing argument leaves its placeholder as written and the rest filled; the game
            // treats it as a format error and shows the whole pattern unfilled.
            if (index >= 0 && index < args.length) {
                out.append(argText(args[index]));
            } else {
                out.append(pattern, i, after);
            }
            i = after;
        }
        return out.toString();
    }

    private static String argText(@Nullable Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', fallback=" + fallback + ", args=" + Arrays.toString(args) + "}";
    }
}
