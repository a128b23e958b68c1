// Stand-in for Minecraft's Component: chat/UI text made of contents, a style and sibling components.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import org.jspecify.annotations.Nullable;

public interface Component extends com.mojang.brigadier.Message { // Message: needed by SharedSuggestionProvider tooltips and CommandSyntaxException messages (BRIG)
    ComponentContents getContents();

    List<Component> getSiblings();

    /** The plain English text: this component's own text followed by its siblings'. */
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    static MutableComponent empty() {
        return new MutableComponent(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    /** Shows {@code fallback} when the language has no text for {@code key}. */
    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return new MutableComponent(new TranslatableContents(key, fallback, new Object[0]));
    }
}
