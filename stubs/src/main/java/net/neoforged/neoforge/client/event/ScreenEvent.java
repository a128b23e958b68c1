// Stand-in for NeoForge's ScreenEvent: Init.Pre/Post around a screen's init (Post may add widgets), Opening before
// Minecraft.setScreen shows a new screen (cancellable, the new screen can be replaced).
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jspecify.annotations.Nullable;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) {
            super(screen);
        }

        /** The screen's current widgets and listeners. */
        public List<GuiEventListener> getListenersList() {
            return List.copyOf(getScreen().children());
        }

        /** Adds a widget to the screen (drawn and clickable when it is renderable). */
        public void addListener(GuiEventListener listener) {
            getScreen().addEventListener(listener);
        }

        public static class Pre extends Init {
            public Pre(Screen screen) {
                super(screen);
            }
        }

        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    /** The screen about to be shown ({@link #getScreen()} is the new one); cancel to keep the current one. */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        private final @Nullable Screen currentScreen;
        private Screen newScreen;

        public Opening(@Nullable Screen currentScreen, Screen newScreen) {
            super(newScreen);
            this.currentScreen = currentScreen;
            this.newScreen = newScreen;
        }

        public @Nullable Screen getCurrentScreen() {
            return currentScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(Screen newScreen) {
            this.newScreen = newScreen;
        }
    }
}
