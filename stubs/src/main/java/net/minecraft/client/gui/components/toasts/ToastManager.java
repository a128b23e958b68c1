// Stand-in for Minecraft's ToastManager: shows toasts. With no window, each toast is printed as
// "[toast] title — message".
package net.minecraft.client.gui.components.toasts;

public class ToastManager {
    public void addToast(Toast toast) {
        System.out.println("[toast] " + toast.title().getString() + " \u2014 " + toast.message().getString());
    }
}
