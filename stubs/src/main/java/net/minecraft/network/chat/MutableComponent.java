// Stand-in for Minecraft's MutableComponent: a Component that can be appended to and restyled in place.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    /**
     * Set by withStyle but never read back here, since this Component has no getStyle as the
     * game's does.
     */
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return withStyle(change.apply(style));
    }

    /** Applies each colour or format in order. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        Style next = style;
        for (ChatFormatting format : formats) {
            next = next.applyFormat(format);
        }
        return withStyle(next);
    }

    @Override
    public String toString() {
        return getString();
    }
}
