// Stand-in for Minecraft's ChatComponent: the chat log. Every message is printed to System.out as
// one plain-text line.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void addMessage(Component message) {
        System.out.println(message.getString());
    }
}
