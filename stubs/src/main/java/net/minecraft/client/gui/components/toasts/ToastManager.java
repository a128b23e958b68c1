// Stand-in for Minecraft's ToastManager: shows toasts. With no window, each toast is kept and
// printed as "[toast] title — message".
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<Toast> shown = new ArrayList<>();

    public void addToast(Toast toast) {
        shown.add(toast);
        System.out.println("[toast] " + toast.title().getString() + " \u2014 " + toast.message().getString());
    }

    /** Every toast shown so far, oldest first. */
    public List<Toast> shown() {
        return List.copyOf(shown);
    }
}
