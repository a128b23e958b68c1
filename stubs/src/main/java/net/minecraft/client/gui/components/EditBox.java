// Stand-in for Minecraft's EditBox: a single-line text field. While focused it takes typed
// characters and editing keys (Backspace, Delete, arrows, Home, End, Ctrl+A); every change of the
// value is passed to the responder. Shows the hint while empty and unfocused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private final int maxLength = 32;
    private int cursor;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    /**
     * Replaces the whole text (cut to the maximum length) and puts the cursor at its end; the
     * responder hears of it even when the text is the same.
     */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** Inserts at the cursor, as far as the maximum length allows. */
    private void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String inserted = text.length() > room ? text.substring(0, room) : text;
        String next = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
        changed(next);
    }

    private void changed(String next) {
        cursor = Math.min(cursor, next.length());
        if (next.equals(value)) {
            return;
        }
        value = next;
        if (responder != null) {
            responder.accept(next);
        }
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || Character.isISOControl(event.codepoint())) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    int at = cursor - 1;
                    cursor = at;
                    changed(value.substring(0, at) + value.substring(at + 1));
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    changed(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            case GLFW.GLFW_KEY_A -> {
                if (!event.hasControlDown()) {
                    return false;
                }
                cursor = value.length();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the end of the text. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        cursor = value.length();
    }

    /** A bordered field with the text (or the hint) and, while focused, a cursor mark. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && !isFocused() && hint != null) {
            graphics.text(font, font.plainSubstrByWidth(hint.getString(), width - 8), x + 4, textY, 0xFF707070, false);
            return;
        }
        String shown = font.plainSubstrByWidth(value, width - 8);
        graphics.text(font, shown, x + 4, textY, active ? 0xFFE0E0E0 : 0xFF707070, true);
        if (isFocused()) {
            int cursorX = x + 4 + font.width(value.substring(0, Math.min(cursor, shown.length())));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(getMessage());
        output.add(Component.literal(value));
    }
}
