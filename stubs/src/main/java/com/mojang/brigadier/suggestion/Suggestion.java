// Stand-in for Brigadier's Suggestion: a completion text replacing a span of the input, with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    /** The same completion widened to {@code wider}, taking the surrounding command text into its text. */
    Suggestion expand(String command, StringRange wider) {
        if (wider.equals(range)) {
            return this;
        }
        String expanded = command.substring(wider.start(), range.start()) + text
                + command.substring(range.end(), wider.end());
        return new Suggestion(wider, expanded, tooltip);
    }

    @Override
    public String toString() {
        return text + "@" + range.start() + ".." + range.end();
    }
}
