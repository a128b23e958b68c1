// Stand-in for Minecraft's SystemToast: a plain title-and-message toast of a given kind.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public record SystemToast(SystemToastId id, Component title, Component message) implements Toast {
    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.addToast(new SystemToast(id, title, message));
    }

    /** The kind of system toast. */
    public static final class SystemToastId {
        public static final SystemToastId WORLD_ACCESS_FAILURE = new SystemToastId();
    }
}
