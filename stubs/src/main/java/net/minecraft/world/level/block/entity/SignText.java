// Stand-in for Minecraft's SignText: the four lines of one side of a sign; immutable, setMessage returns a changed copy.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

public final class SignText {
    public static final int LINES = 4;

    private final Component[] messages;

    public SignText() {
        this.messages = new Component[LINES];
        Arrays.fill(messages, Component.empty());
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    public SignText setMessage(int line, Component message) {
        Component[] copy = messages.clone();
        copy[line] = message;
        return new SignText(copy);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("SignText[");
        for (int i = 0; i < LINES; i++) {
            text.append(i == 0 ? "" : " | ").append(messages[i].getString());
        }
        return text.append(']').toString();
    }
}
