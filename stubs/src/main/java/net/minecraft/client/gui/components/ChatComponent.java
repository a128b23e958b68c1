// Stand-in for Minecraft's ChatComponent: the chat log. Every message is kept and printed to
// System.out as one plain-text line.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
        System.out.println(message.getString());
    }

    /** Every message received, oldest first. */
    public List<Component> getMessages() {
        return List.copyOf(messages);
    }
}
