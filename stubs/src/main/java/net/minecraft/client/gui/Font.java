// Stand-in for Minecraft's Font: measures and wraps text with a fixed per-character width table
// (most glyphs 6 px including the 1 px gap, narrow ones less), line height 9. No glyphs are drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /** Advance of one code point, in GUI pixels. */
    public int width(int codePoint) {
        return switch (codePoint) {
            case '!', '|', '.', ',', ':', ';', '\'', 'i' -> 2;
            case 'l', '`' -> 3;
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'f', 'k', '<', '>', '"', '(', ')', '*', '{', '}' -> 5;
            case '@', '~' -> 7;
            case '\n', '\r' -> 0;
            default -> 6;
        };
    }

    public int width(String text) {
        int total = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            total += width(codePoint);
            i += Character.charCount(codePoint);
        }
        return total;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest prefix of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int used = 0;
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            int advance = width(codePoint);
            if (used + advance > maxWidth) {
                break;
            }
            used += advance;
            i += Character.charCount(codePoint);
        }
        return text.substring(0, i);
    }

    /**
     * Word-wraps {@code text} into lines no wider than {@code maxWidth}: breaks at spaces and line
     * breaks, and cuts a single word that is wider than a whole line.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                String rest = word;
                while (width(rest) > maxWidth && maxWidth > 0) {
                    String head = plainSubstrByWidth(rest, maxWidth);
                    if (head.isEmpty()) {
                        head = rest.substring(0, Character.charCount(rest.codePointAt(0)));
                    }
                    lines.add(new Line(head));
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /** One wrapped line of plain text. */
    public record Line(String value) implements FormattedCharSequence {
        /** The plain text of a sequence this font produced. */
        public static String text(FormattedCharSequence sequence) {
            return sequence instanceof Line line ? line.value() : String.valueOf(sequence);
        }
    }
}
